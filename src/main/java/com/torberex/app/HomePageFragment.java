/*
 * Builds the home screen, which shows three info blocks for credit, rank and friends, plus three
 * tabbed pages of which only one is shown at a time. The inflated view is cached in _rootView, so
 * it is built on the first onCreateView only, and later calls just re-run GestionActivity's user
 * fetch. The active tab lives in ongletActif and can change by tapping a tab or swiping;
 * updateOnglets then gives the chosen page full height and collapses the other two to zero. User
 * data reaches the blocks through update, which GestionActivity calls via updateViaUser once this
 * fragment is attached.
 */
package com.torberex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.obtalin.ravenesslibrary.divers.MyGesture;
import com.torberex.adapter.ListViewCompetition;
import com.torberex.app.include.BlockInfoHp;
import com.torberex.app.include.OngletHp;
import com.torberex.app.include.PageHpBets;
import com.torberex.app.include.PageHpComing;
import com.torberex.app.include.PageHpFeeds;
import com.torberex.objet.Competition;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBddParam;

public class HomePageFragment extends Fragment {

    /**
     * Reused across view recreations, so the pages, listeners and their state survive a trip
     * through the back stack.
     */
    View _rootView ;
    MyBddParam _bddParam ;


    BlockInfoHp blockCredit ;
    BlockInfoHp blockRank ;
    BlockInfoHp blockFriend;

    OngletHp ongletComing ;
    OngletHp ongletFeeds ;
    OngletHp ongletBets ;

    private  onglet ongletActif ;

    View viewComing ;
    View viewFeeds ;
    View viewBets ;

    PageHpFeeds hpFeeds ;
    PageHpComing hpComing ;
    PageHpBets hpBets ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cached-view path is taken after a back navigation. Instead of rebuilding, it
        // refetches user info, and the fetch callback refreshes this fragment through
        // updateViaUser.
        if(_rootView == null){

            _rootView = inflater.inflate(R.layout.home_page, container, false);
            MyFonts.setFontForAll(_rootView, getGestionActivity().getMyFonts().getLatoReg());
            _bddParam = getGestionActivity()._bddParam ;

            initBlocks(_rootView);
            initOnglets(_rootView);

            viewComing = _rootView.findViewById(R.id.include_hp_coming);
            viewFeeds = _rootView.findViewById(R.id.include_hp_feeds);
            viewBets= _rootView.findViewById(R.id.include_hp_bets);

            hpBets = new PageHpBets(this, viewBets) ;
            hpFeeds = new PageHpFeeds(this, viewFeeds) ;
            // Tapping a competition in the upcoming list opens its match list through the host
            // activity.
            hpComing = new PageHpComing(getActivity(), viewComing, _bddParam, getGestionActivity().getMyFonts()) ;
            hpComing.lvc.SetOnClickListCompetitionListener(new ListViewCompetition.OnClickListCompetitionListener() {
                @Override
                public void Bet(Competition c) {
                    getGestionActivity().afficheListeMatch(c);
                }
            });

            ongletActif = onglet.COMING ;
            updateOnglets();

            // Fills the blocks from locally stored user data; the network result arrives later
            // through GestionActivity.
            update(_bddParam.getInfosUser());


            // Swipes cycle through the tabs. A left swipe goes COMING to FEEDS to BETS and back to
            // COMING, and a right swipe runs the reverse way.
            MyGesture mgNavigation = new MyGesture(getActivity()) {
                @Override
                public void onSwipeRight() {
                    if (ongletActif == HomePageFragment.onglet.BETS)
                        ongletActif = HomePageFragment.onglet.FEEDS;
                    else if (ongletActif == HomePageFragment.onglet.FEEDS)
                        ongletActif = HomePageFragment.onglet.COMING;
                    else if (ongletActif == HomePageFragment.onglet.COMING)
                        ongletActif = HomePageFragment.onglet.BETS;

                    updateOnglets();
                }

                @Override
                public void onSwipeLeft() {
                    if (ongletActif == HomePageFragment.onglet.COMING)
                        ongletActif = HomePageFragment.onglet.FEEDS;
                    else if (ongletActif == HomePageFragment.onglet.FEEDS)
                        ongletActif = HomePageFragment.onglet.BETS;
                    else if (ongletActif == HomePageFragment.onglet.BETS)
                        ongletActif = HomePageFragment.onglet.COMING;

                    updateOnglets();
                }
            };

            // The listener is attached to the root and to each page, so a swipe is detected
            // wherever it starts on screen.
            _rootView.setOnTouchListener(mgNavigation);

            viewComing.setOnTouchListener(mgNavigation);
            viewFeeds.setOnTouchListener(mgNavigation);
            viewBets.setOnTouchListener(mgNavigation);

        }
        else{

            getGestionActivity()._wiu.execute();
        }




        return _rootView;
    }

    @Override
    public void onDestroyView() {

        // A View can have only one parent, so the cached root is detached here to allow the next
        // onCreateView to return it into a new container.
        if (_rootView.getParent() != null) {
            ((ViewGroup) _rootView.getParent()).removeView(_rootView);
        }
        super.onDestroyView();
    }

    public void initOnglets(View rootView){
        ongletComing = new OngletHp(rootView.findViewById(R.id.include_onglet_hp_coming), getActivity().getResources(), getGestionActivity().getMyFonts()) ;
        ongletFeeds = new OngletHp(rootView.findViewById(R.id.include_onglet_hp_feeds), getActivity().getResources(), getGestionActivity().getMyFonts()) ;
        ongletBets = new OngletHp(rootView.findViewById(R.id.include_onglet_hp_bets), getActivity().getResources(), getGestionActivity().getMyFonts()) ;

        ongletComing.titre.setText(getActivity().getString(R.string.coming));
        ongletFeeds.titre.setText(getActivity().getString(R.string.feeds));
        ongletBets.titre.setText(getActivity().getString(R.string.bets));


        ongletComing.titre_parenthese.setText("");
        ongletFeeds.titre_parenthese.setText("");
        ongletBets.titre_parenthese.setText("");

        // Tapping the tab that is already active refreshes that page's content; tapping another
        // tab just switches to it.
        ongletComing.onglet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ongletActif ==  HomePageFragment.onglet.COMING)
                    hpComing.update();

                ongletActif = HomePageFragment.onglet.COMING;
                updateOnglets();
            }
        });

        ongletFeeds.onglet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ongletActif ==  HomePageFragment.onglet.FEEDS)
                    hpFeeds.update();

                ongletActif = HomePageFragment.onglet.FEEDS;
                updateOnglets();
            }
        });

        ongletBets.onglet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ongletActif ==  HomePageFragment.onglet.BETS)
                    hpBets.update();

                ongletActif = HomePageFragment.onglet.BETS;
                updateOnglets();
            }
        });
    }

    public void initBlocks(View rootView){
        blockCredit = new BlockInfoHp(rootView.findViewById(R.id.include_block_info_credit), getActivity().getResources(), getGestionActivity().getMyFonts()) ;
        blockRank = new BlockInfoHp(rootView.findViewById(R.id.include_block_info_rank), getActivity().getResources(), getGestionActivity().getMyFonts()) ;
        blockFriend = new BlockInfoHp(rootView.findViewById(R.id.include_block_info_friend), getActivity().getResources(), getGestionActivity().getMyFonts()) ;

        blockCredit.titre.setText(getActivity().getString(R.string.credit_dollars));
        blockRank.titre.setText(getActivity().getString(R.string.rank));
        blockFriend.titre.setText(getActivity().getString(R.string.friends));
    }

    /**
     * Exactly one page gets MATCH_PARENT height and the other two get 0. For example, with FEEDS
     * active, COMING and BETS collapse while FEEDS fills the space. setLayoutParams is needed to
     * apply the height changed in place.
     */
    public void updateOnglets(){
        if(ongletActif ==  HomePageFragment.onglet.COMING) {
            ongletComing.active();
            viewComing.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        else {
            ongletComing.desactive();
            viewComing.getLayoutParams().height = 0;
        }
        viewComing.setLayoutParams(viewComing.getLayoutParams());
        viewComing.invalidate();

        if(ongletActif ==  HomePageFragment.onglet.FEEDS) {
            ongletFeeds.active();
            viewFeeds.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        else {
            ongletFeeds.desactive();
            viewFeeds.getLayoutParams().height = 0;
        }
        viewFeeds.setLayoutParams(viewFeeds.getLayoutParams());
        viewFeeds.invalidate();

        if(ongletActif ==  HomePageFragment.onglet.BETS) {
            ongletBets.active();
            viewBets.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        else {
            ongletBets.desactive();
            viewBets.getLayoutParams().height = 0;
        }
        viewBets.setLayoutParams(viewBets.getLayoutParams());
        viewBets.invalidate();

    }

    public void update(InfosUser u){
        // blockCredit is null until the view has been built, so calls from GestionActivity that
        // arrive earlier are ignored.
        if(blockCredit != null){

            blockCredit.evoGreen();
            blockRank.evoRed();
            blockFriend.evoGris();

            blockCredit.value.setText(u.getPOINTS_RESTANT());

            blockRank.value.setText(u.getRank());
            blockFriend.value.setText(u.getNB_AMIS());

            // A positive value gets a "+" prefix and, for points only, a "%" suffix, so 5 shows
            // "+5%". A negative value prints PERF_POINT_HIER as it stands, with "%" added. Zero
            // shows "=". The rank and friend blocks below follow the same rule without the "%".
            if(u.getIntPerfPoint()  > 0)
                blockCredit.evolution.setText("+" + u.PERF_POINT_HIER + "%");
            else if(u.getIntPerfPoint() < 0)
                blockCredit.evolution.setText(u.PERF_POINT_HIER + "%");
            else
                blockCredit.evolution.setText("=");

            if(u.getIntPerfRank()  > 0)
                blockRank.evolution.setText("+" + u.PERF_RANK_HIER);
            else if(u.getIntPerfRank() < 0)
                blockRank.evolution.setText(u.PERF_RANK_HIER);
            else
                blockRank.evolution.setText("=");

            if(u.getIntPerfNbAmis()  > 0)
                blockFriend.evolution.setText("+" + u.PERF_NB_AMIS_HIER);
            else if(u.getIntPerfNbAmis() < 0)
                blockFriend.evolution.setText( u.PERF_NB_AMIS_HIER);
            else
                blockFriend.evolution.setText("=");


            // Colours follow the same sign as the text: green above zero, red below and grey at
            // zero.
            setColorTextFromEvo(blockCredit.evolution, u.getIntPerfPoint());
            setColorTextFromEvo(blockRank.evolution , u.getIntPerfRank());
            setColorTextFromEvo(blockFriend.evolution, u.getIntPerfNbAmis());


        }
    }

    private void setColorTextFromEvo(TextView tv, int value){
        if(tv != null)
            if(value > 0)
                tv.setTextColor(getResources().getColor(R.color.hp_evo_green));
            else if(value < 0)
                tv.setTextColor(getResources().getColor(R.color.hp_evo_red));
            else
                tv.setTextColor(getResources().getColor(R.color.hp_evo_gris));
    }




    /**
     * The cast assumes this fragment is always hosted by GestionActivity; blocks, pages and
     * callbacks all go through it.
     */
    public GestionActivity getGestionActivity(){
        return (GestionActivity) getActivity();
    }

    /**
     * Tab identifiers, used by updateOnglets and the swipe handlers to decide which page is shown.
     */
    public static enum onglet{
        COMING, FEEDS, BETS
    }
}
