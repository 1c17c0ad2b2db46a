/*
 * Home-page page that lists matches. A ListViewListMatch adapter, built from the host fragment's
 * activity, fonts, _bddParam and _api, starts with an empty list, and update reloads it. When the
 * adapter reports a Bet on a match, the bet screen for that match is opened through the
 * GestionActivity.
 */
package com.torberex.app.include;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.adapter.ListViewListMatch;
import com.torberex.app.HomePageFragment;
import com.torberex.app.R;
import com.torberex.objet.Match;

import java.util.ArrayList;

public class PageHpBets {
    public ListViewListMatch lvc;
    ListView lv;

    public PageHpBets(final HomePageFragment mHomePageFragment, View include) {
        MyFonts.setFontForAll(include, mHomePageFragment.getGestionActivity().getMyFonts().getLatoReg());
        lv = (ListView) include.findViewById(R.id.listview);
        lvc = new ListViewListMatch(mHomePageFragment.getActivity(), new ArrayList<Match>(), mHomePageFragment.getGestionActivity().getMyFonts(),
                mHomePageFragment.getGestionActivity()._bddParam, mHomePageFragment.getGestionActivity()._api, "",
                (ProgressBar) include.findViewById(R.id.progressBarLoading), (TextView) include.findViewById(R.id.tv_nothing));
        lv.setClickable(true);
        lv.setAdapter(lvc);
        lvc.SetOnClickListMatchListener(new ListViewListMatch.OnClickListMatchListener() {
            @Override
            public void Bet(Match m) {
                // The second argument of afficheBetMatch is passed as null.
                mHomePageFragment.getGestionActivity().afficheBetMatch(m, null);
            }
        });
    }

    public void update() {
        lvc.reload();
    }
}
