/*
 * Fragment for betting on one match, built from the match and competition JSON in its arguments.
 * Two included panels, the bet editor and the challenger list, share the screen and are switched
 * by setting one panel's width to zero. On creation it fetches the match's betting state. The
 * reply refreshes the editor and, while the match is neither final nor past its date, loads
 * accepted friends as candidate challengers; otherwise it lists the challengers already on the
 * bet. Picking a challenger appends that user to the bet and resends the bet if one already
 * exists, and the back key returns from the challenger panel to the editor.
 */
package com.torberex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obtalin.ravenesslibrary.divers.MyDate;
import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.adapter.ListViewListChallenger;
import com.torberex.app.include.BandeauLigue;
import com.torberex.app.include.BetMatchEdit;
import com.torberex.objet.Competition;
import com.torberex.objet.Friends;
import com.torberex.objet.InfosUser;
import com.torberex.objet.Match;
import com.torberex.utils.ConstApp;
import com.torberex.utils.MyBdd;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperDoBet;
import com.torberex.wrapper.WrapperGetListFriendAccepted;
import com.torberex.wrapper.WrapperGetMatchBetting;

import java.util.Arrays;

public class BetMatchFragment extends Fragment {

    public BetMatchFragment(){ }

    View rootView, vEdit, vChallenger;
    BetMatchEdit bme;
    public WrapperDoBet wdb;
    public MyBddParam _bddParam;
    WsApi api;

    WrapperGetMatchBetting wgmb;
    public Match match;

    ListViewListChallenger lvlc;
    ListView lvListChallenger;

    WrapperGetListFriendAccepted wglfa;

    /**
     * Tracks which panel is showing; onBackPressed uses it to decide whether to consume the back
     * key.
     */
    public enum page { EDIT, CHALLENGER };
    page pageActive = page.EDIT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Match tmpMatch = new Gson().fromJson(getArguments().getString(ConstApp.BUNDLE.MATCH_JSON), Match.class);

        // The view is built once and kept across onCreateView calls. It is rebuilt only when none
        // exists yet or when the arguments name a different match ID from the one held.
        if (rootView == null || (match != null && !match.ID.equals(tmpMatch.ID))) {

            rootView = inflater.inflate(R.layout.fragment_bet_match, container, false);
            MyFonts.setFontForAll(rootView, getGestionActivity().getMyFonts().getLatoReg());

            Competition compet = new Gson().fromJson(getArguments().getString(ConstApp.BUNDLE.COMPETITION_JSON), Competition.class);

            match = new Gson().fromJson(getArguments().getString(ConstApp.BUNDLE.MATCH_JSON), Match.class);

            _bddParam = new MyBddParam(new MyBdd(getActivity()).getLink());
            api = new WsApi(getActivity());

            vEdit = rootView.findViewById(R.id.include_bet_match_edit);
            vChallenger = rootView.findViewById(R.id.include_bet_match_challenger);

            new BandeauLigue(rootView.findViewById(R.id.include_bandeau_ligue), tmpMatch, compet, _bddParam, api);

            lvListChallenger = (ListView) vChallenger.findViewById(R.id.listview);
            lvlc = new ListViewListChallenger(this, (ProgressBar)vChallenger.findViewById(R.id.progressBarLoading));
            lvListChallenger.setAdapter(lvlc);

            lvlc.SetOnClickListListener(new ListViewListChallenger.OnClickListListener() {
                @Override
                public void AddChallenger(InfosUser u) {
                    // The array grows by one per pick: two challengers become three, with the new
                    // user last.
                    match.BET.CHALLENGED = append(match.BET.CHALLENGED, u);

                    // Without an existing bet, the challenger is only kept on the match object.
                    // With one, the whole match is sent again with the new list.
                    if (match.BET.HAS_BET){
                        wdb.execute(match, true);
                    }
                }
            });

            afficheEdit();

            wdb = new WrapperDoBet(_bddParam, api);

            bme = new BetMatchEdit(this, getGestionActivity(), vEdit, getGestionActivity().getMyFonts());

            wgmb = new WrapperGetMatchBetting(_bddParam, api);
            wgmb.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {
                @Override
                public void OnGetData(Object data) {
                    // The fetched match replaces the one parsed from the arguments, so the editor
                    // and the challenger list work from the server's version.
                    match = (Match) data;
                    bme.update();
                    // A match that is still open gets the friend list as candidates, while a
                    // finished or past match shows only its recorded challengers.
                    if (!match.ETAT.equals(ConstApp.ETAT_MATCH.FINAL) && !MyDate.isDatePassed(match.DATE)) {
                        wglfa.execute(null);
                    }
                    else {
                        lvlc.updateData(Arrays.asList(match.BET.CHALLENGED));
                    }
                }

                @Override
                public void OnError(String error, int code) {
                    // On failure, the message is shown as a toast and the editor's loading
                    // indicator is closed; no challenger list is loaded.
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    bme.closeProgressLoading();
                }
            });

            wgmb.execute(match.ID);

            wglfa = new WrapperGetListFriendAccepted(_bddParam, api);
            wglfa.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {
                @Override
                public void OnGetData(Object data) {
                    lvlc.updateData(Arrays.asList(((Friends)data).FRIENDS));
                }

                @Override
                public void OnError(String error, int code) {
                    // Without the friends, only the existing challengers are listed, as for a closed
                    // match.
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    lvlc.updateData(Arrays.asList(match.BET.CHALLENGED));
                }
            });
        }

        return rootView;
    }

    /**
     * Returns a new array one element longer, with the element last. arr must not be null, and an
     * empty array gives a one-element array.
     */
    static <T> T[] append(T[] arr, T element) {
        final int N = arr.length;
        arr = Arrays.copyOf(arr, N + 1);
        arr[N] = element;
        return arr;
    }

    public boolean onBackPressed () {

        boolean res = false;

        // Before the view exists nothing is switched, and false is returned.
        if (getView() != null) {
            if (pageActive == page.CHALLENGER) {
                afficheEdit();
                bme.update();
                // True tells the caller the back key was handled here. From the edit panel the
                // method returns false, so normal back handling applies.
                res = true;
            }
        }
        return res;
    }

    public void afficheChallenger () {

        if (getView() != null) {

            pageActive = page.CHALLENGER;

            // Giving the edit panel zero width and the challenger panel full width shows only the
            // challenger panel. Passing the changed params back through setLayoutParams requests a
            // new layout.
            vEdit.getLayoutParams().width = 0;
            vChallenger.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            vEdit.setLayoutParams(vEdit.getLayoutParams());
            vChallenger.setLayoutParams(vChallenger.getLayoutParams());

            vEdit.invalidate();
            vChallenger.invalidate();
        }
    }

    public void afficheEdit () {

        if (getView() != null) {

            pageActive = page.EDIT;

            // The reverse of afficheChallenger: the editor takes the full width and the challenger
            // panel collapses.
            vEdit.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            vChallenger.getLayoutParams().width = 0;
            vEdit.setLayoutParams(vEdit.getLayoutParams());
            vChallenger.setLayoutParams(vChallenger.getLayoutParams());

            vEdit.invalidate();
            vChallenger.invalidate();
        }
    }

    public GestionActivity getGestionActivity() {
        return (GestionActivity)getActivity();
    }

}
