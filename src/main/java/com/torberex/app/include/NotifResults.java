/*
 * Binds the list of the results notification panel to a ListViewNotifs adapter of type RESULTS.
 * The panel's "nothing" text and progress bar go to the adapter. Calling update makes the public
 * adapter reload.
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

public class NotifResults {
    public ListViewNotifs lvn;
    ListView lv;

    public NotifResults(GestionActivity mGestionActivity, View include) {
        MyFonts.setFontForAll(include, mGestionActivity.getMyFonts().getLatoReg());
        lv = (ListView) include.findViewById(R.id.listview);
        lvn = new ListViewNotifs(mGestionActivity, ListViewNotifs.enumTypeNotif.RESULTS, (TextView) include.findViewById(R.id.tv_nothing), (ProgressBar) include.findViewById(R.id.progressBarLoading));
        lv.setAdapter(lvn);
    }

    public void update() {
        // Reloading is left entirely to the adapter.
        lvn.reload();
    }
}
