/*
 * Shows the user's rank and three ranking panels (this month, all time, friends), of which only
 * one is visible at a time. onCreateView builds the view once and wires the tab headers and swipe
 * gestures. Both paths end in updateOnglets, which reads the shared ongletActif field to show the
 * chosen panel and highlight its tab. Clicking the tab that is already active calls that panel's
 * update instead of switching. The root view is kept across view destruction and detached from its
 * parent in onDestroyView, so the same view can be returned again.
 */
package com.torberex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.obtalin.ravenesslibrary.divers.MyGesture;
import com.torberex.app.include.OngletHp;
import com.torberex.app.include.RankingAllTime;
import com.torberex.app.include.RankingFriends;
import com.torberex.app.include.RankingThisMonth;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBddParam;

/**
 * 3 onglets du classement sont à créer/gérer ici : le classement en cours, général, et amis
 **/
public class RankingFragment extends Fragment {

    /**
     * Current tab. It is null until onCreateView sets it, and while it is null updateOnglets would
     * hide all three panels.
     */
    private onglet ongletActif;

    /**
     * Declaration order matches the swipe cycle: swiping left moves THIS_MONTH, ALL_TIME, FRIENDS,
     * then wraps to THIS_MONTH.
     */
    public enum onglet {THIS_MONTH, ALL_TIME, FRIENDS}

    MyBddParam _bddParam;
    OngletHp ongletThisMonth, ongletAllTime, ongletFriends;
    RankingThisMonth rkThisMonth;
    RankingAllTime rkAllTime;
    RankingFriends rkFriends;
    View _rootView, viewThisMonth, viewAllTime, viewFriends;
    TextView tv_text_rank;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call. Later calls reuse it and only run the
        // activity's _wiu task.
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.fragment_ranking, container, false);
            MyFonts.setFontForAll(_rootView, getGestionActivity().getMyFonts().getLatoReg());

            _bddParam = getGestionActivity()._bddParam;

            // This must be found before initOnglets, because its final update(u) writes the rank
            // into this view.
            tv_text_rank = (TextView) _rootView.findViewById(R.id.tv_text_rank);

            // The panel views must exist before the tabs are wired, since the tab click listeners
            // call updateOnglets, which resizes these views.
            viewThisMonth = _rootView.findViewById(R.id.include_rk_this_month);
            viewAllTime = _rootView.findViewById(R.id.include_rk_all_time);
            viewFriends = _rootView.findViewById(R.id.include_rk_friends);

            initOnglets(_rootView);

            rkThisMonth = new RankingThisMonth(getGestionActivity(), viewThisMonth);
            rkAllTime = new RankingAllTime(getGestionActivity(), viewAllTime);
            rkFriends = new RankingFriends(getGestionActivity(), viewFriends);

            // Attached to the root view below, so each swipe changes ongletActif and then
            // refreshes the tabs.
            MyGesture mgNavigation = new MyGesture(getActivity()) {
                @Override
                public void onSwipeLeft() {
                    // Swipe left steps forward; from FRIENDS it wraps back, so FRIENDS becomes
                    // THIS_MONTH.
                    if (ongletActif == onglet.THIS_MONTH) {
                        ongletActif = onglet.ALL_TIME;
                    } else if (ongletActif == onglet.ALL_TIME) {
                        ongletActif = onglet.FRIENDS;
                    } else if (ongletActif == onglet.FRIENDS) {
                        ongletActif = onglet.THIS_MONTH;
                    }
                    updateOnglets();
                }

                @Override
                public void onSwipeRight() {
                    // Swipe right steps backward; from THIS_MONTH it wraps to FRIENDS.
                    if (ongletActif == onglet.FRIENDS) {
                        ongletActif = onglet.ALL_TIME;
                    } else if (ongletActif == onglet.ALL_TIME) {
                        ongletActif = onglet.THIS_MONTH;
                    } else if (ongletActif == onglet.THIS_MONTH) {
                        ongletActif = onglet.FRIENDS;
                    }
                    updateOnglets();
                }
            };

            _rootView.setOnTouchListener(mgNavigation);

            // Default tab on first creation only. It is not reset when the cached view is reused,
            // so the last chosen tab stays.
            ongletActif = onglet.THIS_MONTH;
            updateOnglets();
        } else {
            getGestionActivity()._wiu.execute();
        }
        return _rootView;
    }

    @Override
    public void onDestroyView() {
        // A view can have only one parent. Removing the cached root here lets the next
        // onCreateView return it without Android refusing a child that already has a parent.
        if (_rootView.getParent() != null)
            ((ViewGroup) _rootView.getParent()).removeView(_rootView);
        super.onDestroyView();
    }

    public void initOnglets(View rootView) {
        // User info is read once here and used only for the rank text at the end of this method.
        InfosUser u = _bddParam.getInfosUser();

        ongletThisMonth = new OngletHp(rootView.findViewById(R.id.include_onglet_rk_this_month), getActivity().getResources(), getGestionActivity().getMyFonts());
        ongletAllTime = new OngletHp(rootView.findViewById(R.id.include_onglet_rk_all_time), getActivity().getResources(), getGestionActivity().getMyFonts());
        ongletFriends = new OngletHp(rootView.findViewById(R.id.include_onglet_rk_friends), getActivity().getResources(), getGestionActivity().getMyFonts());


        ongletThisMonth.titre.setText(this.getActivity().getString(R.string.this_month));
        ongletAllTime.titre.setText(this.getActivity().getString(R.string.all_time));
        ongletFriends.titre.setText(this.getActivity().getString(R.string.friends));

        // The parenthesis labels are left empty on all three tabs.
        ongletThisMonth.titre_parenthese.setText("");
        ongletAllTime.titre_parenthese.setText("");
        ongletFriends.titre_parenthese.setText("");

        ongletThisMonth.onglet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the active tab refreshes that ranking. A tap on any other tab
                // just switches to it.
                if (ongletActif == onglet.THIS_MONTH)
                    rkThisMonth.update();
                ongletActif = onglet.THIS_MONTH;
                updateOnglets();
            }
        });
        ongletAllTime.onglet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ongletActif == onglet.ALL_TIME)
                    rkAllTime.update();
                ongletActif = onglet.ALL_TIME;
                updateOnglets();
            }
        });
        ongletFriends.onglet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ongletActif == onglet.FRIENDS)
                    rkFriends.update();
                ongletActif = onglet.FRIENDS;
                updateOnglets();
            }
        });
        update(u);
    }

    public void updateOnglets() {
        // Each panel gets height MATCH_PARENT when active and 0 otherwise, so all three stay
        // inflated but only one takes space. For example, with ALL_TIME active, the this-month and
        // friends panels get 0.
        if (ongletActif == onglet.THIS_MONTH) {
            ongletThisMonth.active();
            viewThisMonth.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            ongletThisMonth.desactive();
            viewThisMonth.getLayoutParams().height = 0;
        }
        // Handing the modified params back through setLayoutParams makes the new height take
        // effect on the next layout pass.
        viewThisMonth.setLayoutParams(viewThisMonth.getLayoutParams());
        viewThisMonth.invalidate();
        if (ongletActif == onglet.ALL_TIME) {
            ongletAllTime.active();
            viewAllTime.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            ongletAllTime.desactive();
            viewAllTime.getLayoutParams().height = 0;
        }
        viewAllTime.setLayoutParams(viewAllTime.getLayoutParams());
        viewAllTime.invalidate();
        if (ongletActif == onglet.FRIENDS) {
            ongletFriends.active();
            viewFriends.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            ongletFriends.desactive();
            viewFriends.getLayoutParams().height = 0;
        }
        viewFriends.setLayoutParams(viewFriends.getLayoutParams());
        viewFriends.invalidate();

    }

    public void update(InfosUser u) {
        // RANK is turned into text and used as the argument of the rank_th format string, whose
        // result is parsed as HTML. For example, a rank of 12 puts "12" into that string.
        tv_text_rank.setText(Html.fromHtml(getString(R.string.rank_th, String.valueOf(u.RANK))));
    }

    public GestionActivity getGestionActivity() {
        // Assumes the host is a GestionActivity; the cast fails for any other activity.
        return (GestionActivity) this.getActivity();
    }
}
