/*
 * Wires the home page feed: sets the regular Lato font on the included view, puts a ListViewEvents
 * adapter with the section's progress bar into its RecyclerView, and refreshes the list through
 * update, which calls the adapter's reload.
 */
package com.torberex.app.include;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.adapter.ListViewEvents;
import com.torberex.app.HomePageFragment;
import com.torberex.app.R;

public class PageHpFeeds {
	
	public ListViewEvents lve;
	RecyclerView lv;
	
	public PageHpFeeds(HomePageFragment mHomePageFragment, View include) {
		MyFonts.setFontForAll(include, mHomePageFragment.getGestionActivity().getMyFonts().getLatoReg()); 
		
		
		lv = (RecyclerView) include.findViewById(R.id.hp_feeds_listview);
		lve = new ListViewEvents(mHomePageFragment.getGestionActivity(),null,null, (ProgressBar)include.findViewById(R.id.progressBarLoading));
		lv.setAdapter(lve);
		
		// Lets the RecyclerView skip resizing itself when the adapter's contents change.
		lv.setHasFixedSize(true);
		lv.setLayoutManager(new LinearLayoutManager(mHomePageFragment.getActivity()));
	}

	public void update() {
		lve.reload();
		
	}

}
