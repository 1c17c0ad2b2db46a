/*
 * Home-page page that lists competitions through a ListViewCompetition adapter. Unlike the other
 * pages, it requests data already in the constructor through updateData, and update requests it
 * again.
 */
package com.torberex.app.include;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.adapter.ListViewCompetition;
import com.torberex.app.R;
import com.torberex.utils.MyBddParam;

public class PageHpComing {
    public ListViewCompetition lvc;
    MyFonts mf;
    ListView lv;

    public PageHpComing(Context mContext, View include, MyBddParam _bddParam, MyFonts mf) {
        MyFonts.setFontForAll(include, mf.getLatoReg());
        this.mf = mf;
        lv = (ListView) include.findViewById(R.id.listview);
        lvc = new ListViewCompetition(mContext, _bddParam, mf, (ProgressBar) include.findViewById(R.id.progressBarLoading));
        lv.setClickable(true);
        lv.setAdapter(lvc);
        lvc.updateData();
        // Removes the dividers between rows.
        lv.setDivider(null);
        lv.setDividerHeight(0);
    }

    public void update() {
        lvc.updateData();
    }
}
