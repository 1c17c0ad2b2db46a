/*
 * Signs in as bruno, whose record on the test server has friend, challenge and results news, and
 * checks that the banner and the three notification tabs show these counts. Opening a tab, either
 * on its own as the first tab with news or by a tap, zeroes that count on the server and in the
 * banner. Tapping a row's header opens the linked screen: a friend request leads to a profile and
 * a result to a match. The small helpers read a tab's label, tap the row holding given words and
 * fetch the fragment now shown in the main area.
 */
package com.torberex;

import android.view.View;
import android.widget.ListView;

import com.torberex.app.BetMatchFragment;
import com.torberex.app.GestionActivity;
import com.torberex.app.ProfileFragment;
import com.torberex.app.R;
import com.torberex.objet.InfosUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppHarness {


	/**
	 * Reads bruno's record from the server again on every call, so the waitFor conditions below
	 * see counts as they change.
	 */
	InfosUser bruno() {
		return serverUser(server, "bruno");
	}

	/**
	 * The label's line breaks become spaces, so a label drawn on two lines still compares as, say,
	 * "Bet (2)".
	 */
	static String tab(GestionActivity g, int onglet) {
		return AppHarness.screenText(g.findViewById(onglet)).replace('\n', ' ').trim();
	}

	/** Taps the head of the tab's row whose text holds the words. */
	static void tapRow(GestionActivity g, int page, String words) {
		ListView lv = (ListView) g.findViewById(page).findViewById(R.id.listview);
		// A one-slot array lets the lambda hand back the row it found, since a lambda can only
		// capture effectively final locals.
		View[] row = new View[1];
		AppHarness.waitFor(() -> {
			for (int i = 0; i < lv.getChildCount(); i++)
				if (AppHarness.screenText(lv.getChildAt(i)).contains(words)) row[0] = lv.getChildAt(i);
			return row[0] != null;
		});
		// The click goes to the row's rl_entete header, not to the row itself.
		row[0].findViewById(R.id.rl_entete).performClick();
		AppHarness.settle();
	}

	static Object screen(GestionActivity g) {
		return g.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main);
	}

	@Test
	public void tabsShowCountsOpeningOneResetsItAndRowsOpenProfileOrMatch() {
		InfosUser start = bruno();
		int f = start.NB_NOTIF_FRIEND, c = start.NB_NOTIF_CHALLENGE, r = start.NB_NOTIF_RESULTS;
		// All three counts must be above zero, or the order in which tabs open by themselves would
		// go untested.
		assertTrue(f > 0 && c > 0 && r > 0);
		GestionActivity g = AppHarness.openMainScreen("bruno@stub.test", "bruno-pass", null);
		// The banner shows the sum: with f=2, c=1 and r=3 it reads "+6".
		assertEquals("+" + (f + c + r), text(g, R.id.tv_nb_notif));

		ProfileTest.menu(g, R.id.tv_notifications);
		assertEquals("Friendship (" + f + ")|Bet (" + c + ")|Results (" + r + ")", tab(g, R.id.include_onglet_nt_friend) + "|"
				+ tab(g, R.id.include_onglet_nt_challenge) + "|" + tab(g, R.id.include_onglet_nt_results));
		// the friend tab, the first with news, opens and is reset on the server and the banner
		AppHarness.waitFor(() -> bruno().NB_NOTIF_FRIEND == 0 && text(g, R.id.tv_nb_notif).equals("+" + (c + r)));
		// tapping the open tab reloads it: its old rows go at once
		ListView friendRows = (ListView) g.findViewById(R.id.include_nt_friend).findViewById(R.id.listview);
		AppHarness.waitFor(() -> friendRows.getChildCount() > 0);
		assertEquals(0, rowsWhileLoading(g.findViewById(R.id.include_onglet_nt_friend), friendRows));
		tapRow(g, R.id.include_nt_friend, "Joao sent you a friend request");
		assertTrue(screen(g) instanceof ProfileFragment);
		ProfileTest.waitLoaded(g);
		assertEquals("Joao, ", text(g, R.id.tv_pseudo));

		// now the challenge tab is the first with news
		ProfileTest.menu(g, R.id.tv_notifications);
		assertEquals(View.VISIBLE, g.findViewById(R.id.include_onglet_nt_challenge).findViewById(R.id.triangle).getVisibility());
		AppHarness.waitFor(() -> bruno().NB_NOTIF_CHALLENGE == 0 && text(g, R.id.tv_nb_notif).equals("+" + r));
		g.findViewById(R.id.include_onglet_nt_results).performClick();
		// Once the last count is zero, the banner is hidden instead of showing "+0".
		AppHarness.waitFor(() -> bruno().NB_NOTIF_RESULTS == 0 && g.findViewById(R.id.tv_nb_notif).getVisibility() == View.INVISIBLE);
		tapRow(g, R.id.include_nt_results, "Paris vs Marseille");
		assertTrue(screen(g) instanceof BetMatchFragment);
		AppHarness.waitFor(() -> AppHarness.screenText(g.findViewById(R.id.include_fragment_main)).contains("Marseille"));
	}
}
