/*
 * Binds the list of the friend notification panel to a ListViewNotifs adapter of type FRIEND. The
 * panel's "nothing" text and progress bar are handed to the adapter. update asks the adapter,
 * which stays public, to reload.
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

public class NotifFriend {
    ListView lv;
    public ListViewNotifs lvn;

    public NotifFriend(GestionActivity mGestionActivity, View include) {
        MyFonts.setFontForAll(include, mGestionActivity.getMyFonts().getLatoReg());
        lv = (ListView) include.findViewById(R.id.listview);
        lvn = new ListViewNotifs(mGestionActivity, ListViewNotifs.enumTypeNotif.FRIEND, (TextView) include.findViewById(R.id.tv_nothing), (ProgressBar) include.findViewById(R.id.progressBarLoading));
        lv.setAdapter(lvn);
    }

    public void update() {
        // Reloading is left entirely to the adapter.
        lvn.reload();
    }
}
