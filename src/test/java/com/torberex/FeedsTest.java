package com.torberex;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torberex.adapter.ListViewEvents;
import com.torberex.app.BetMatchFragment;
import com.torberex.app.GestionActivity;
import com.torberex.app.ProfileFragment;
import com.torberex.app.R;
import com.torberex.objet.CountDown;
import com.torberex.objet.Event;
import com.torberex.utils.WsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Everyone's feed on the home page, a match's on the bet screen, a user's on the profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class FeedsTest extends AppHarness {


	@Test
	public void feedsListNewestFirstAndPageInAsTheListScrolls() throws Exception {
		GestionActivity g = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		g.findViewById(R.id.include_onglet_hp_feeds).performClick();
		RecyclerView home = (RecyclerView) g.findViewById(R.id.hp_feeds_listview);
		ListViewEvents events = (ListViewEvents) home.getAdapter();
		AppHarness.waitFor(() -> events.getItemCount() == 10 && home.getChildCount() > 0);
		assertTrue(firstRow(home).startsWith("B\nJake bet on Miami vs Dallas\n"));
		assertTrue(firstRow(home).endsWith(" minutes ago\n"));

		// A page that fails, the network gone, comes when the last row shows again (bound anew,
		// as after a longer scroll).
		home.setItemViewCacheSize(0);
		AppHarness.offline(g._api, () -> home.scrollToPosition(9));
		home.scrollToPosition(0);
		AppHarness.settle();
		home.scrollToPosition(9);
		AppHarness.waitFor(() -> events.getItemCount() == 20);
		Event second = new WsApi(g).getEvents(g._bddParam.getInfosConnexion(), "2").EVENTS[0], shown = events.getData().get(10);
		assertEquals(second.TYPE + " " + second.USER.ID + " " + second.MATCH.ID, shown.TYPE + " " + shown.USER.ID + " " + shown.MATCH.ID);
		for (int i = 1; i < 20; i++)
			assertTrue(seconds(events.getData().get(i - 1).COUNTDOWN) <= seconds(events.getData().get(i).COUNTDOWN));

		// A bet row's header opens the match, with that match's feed.
		home.scrollToPosition(0);
		AppHarness.settle();
		home.getChildAt(0).findViewById(R.id.rl_entete).performClick();
		AppHarness.settle();
		Fragment bet = g.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main);
		assertTrue(bet instanceof BetMatchFragment);
		RecyclerView match = (RecyclerView) bet.getView().findViewById(R.id.list_view);
		AppHarness.waitFor(() -> match.getChildCount() > 0);
		assertTrue(firstRow(match).startsWith("B\nJake bet on Miami vs Dallas\n"));

		// A row's picture opens its player's profile, with the player's own feed.
		g.onBackPressed();
		AppHarness.settle();
		home.getChildAt(1).findViewById(R.id.imageView_picture_profil).performClick();
		AppHarness.settle();
		Fragment profile = g.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main);
		assertTrue(profile instanceof ProfileFragment);
		RecyclerView own = (RecyclerView) profile.getView().findViewById(R.id.list_view_feeds);
		AppHarness.waitFor(() -> own.getChildCount() > 0);
		assertTrue(firstRow(own).startsWith("B\nbet on Monaco vs Paris\n"));
		assertEquals(9, ((ListViewEvents) own.getAdapter()).getItemCount());

		// A row that scrolling hands from one event to another opens what the new one opens:
		// Giulia's bet (0) its match from the text, her friendship (7) nothing from its time.
		ListViewEvents giulia = (ListViewEvents) own.getAdapter();
		ListViewEvents.ViewHolder row = (ListViewEvents.ViewHolder) own.getChildViewHolder(own.getChildAt(0));
		giulia.onBindViewHolder(row, 7);
		giulia.onBindViewHolder(row, 0);
		tap(row.itemView, R.id.tv_text_info);
		assertTrue(NotificationsTest.screen(g) instanceof BetMatchFragment);
		g.onBackPressed();
		AppHarness.settle();
		giulia.onBindViewHolder(row, 7);
		tap(row.itemView, R.id.tv_duree);
		assertTrue(NotificationsTest.screen(g) instanceof ProfileFragment);
	}

	/** A tap on a part of the row as touch delivers it: to the innermost clickable view holding it. */
	static void tap(View row, int part) {
		View v = row.findViewById(part);
		while (!v.isClickable() && v != row) v = (View) v.getParent();
		v.performClick();
		AppHarness.settle();
	}

	static String firstRow(RecyclerView list) {
		return AppHarness.screenText(list.getChildAt(0));
	}

	static int seconds(CountDown c) {
		return ((c.getDAYS() * 24 + c.getHOURS()) * 60 + c.getMIN()) * 60 + c.getSEC();
	}
}
