/*
 * Binds the current-month ranking tab. A ListViewRanking built for
 * RankingFragment.onglet.THIS_MONTH, given the tab's progress bar, becomes the ListView adapter
 * after the regular Lato font is applied. update calls that adapter's reload.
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

public class RankingThisMonth {

	
	ListView lv;
	
	public ListViewRanking lvr;

	public RankingThisMonth(GestionActivity mGestionActivity, View include) {
		MyFonts.setFontForAll(include, mGestionActivity.getMyFonts().getLatoReg());
		lv = (ListView) include.findViewById(R.id.listview);
		
		lvr = new ListViewRanking(mGestionActivity,RankingFragment.onglet.THIS_MONTH, (ProgressBar)include.findViewById(R.id.progressBarLoading));
		lv.setAdapter(lvr);
	}
	
	public void update(){
		lvr.reload();
	}
}
