/*
 * Binds the list of one notification panel to a ListViewNotifs adapter for CHALLENGE
 * notifications. The adapter also receives the panel's "nothing" text and progress bar. update
 * reloads that adapter, which is public so callers can reach it directly.
 */
package com.torberex.app.include;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.adapter.ListViewNotifs;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;

public class NotifChallenge {
    ListView lv;
    public ListViewNotifs lvn;

    public NotifChallenge(GestionActivity mGestionActivity, View include) {
        MyFonts.setFontForAll(include, mGestionActivity.getMyFonts().getLatoReg());
        lv = (ListView) include.findViewById(R.id.listview);
        lvn = new ListViewNotifs(mGestionActivity, ListViewNotifs.enumTypeNotif.CHALLENGE, (TextView) include.findViewById(R.id.tv_nothing), (ProgressBar) include.findViewById(R.id.progressBarLoading));
        lv.setAdapter(lvn);
    }

    public void update() {
        // Reloading is left entirely to the adapter.
        lvn.reload();
    }
}
