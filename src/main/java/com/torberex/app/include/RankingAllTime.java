/*
 * Binds the all-time ranking tab. It applies the regular Lato font and attaches a ListViewRanking
 * built for RankingFragment.onglet.ALL_TIME, with the tab's loading progress bar, to the tab's
 * ListView. update refreshes the list through the adapter's reload.
 */
package com.torberex.app.include;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.adapter.ListViewRanking;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;
import com.torberex.app.RankingFragment;

public class RankingAllTime {

	
	ListView lv;
	
	public ListViewRanking lvr;

	public RankingAllTime(GestionActivity mGestionActivity, View include) {
		MyFonts.setFontForAll(include, mGestionActivity.getMyFonts().getLatoReg());
		lv = (ListView) include.findViewById(R.id.listview);
		
		lvr = new ListViewRanking(mGestionActivity,RankingFragment.onglet.ALL_TIME, (ProgressBar)include.findViewById(R.id.progressBarLoading));
		lv.setAdapter(lvr);
	}
	
	public void update(){
		lvr.reload();
	}
}
