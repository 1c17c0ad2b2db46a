package com.torberex;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torberex.app.GestionActivity;
import com.torberex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchRankingTest extends AppHarness {


	/** Scrolls the list to its end, as a user does, until no further page comes. */
	static void scrollToEnd(ListView lv) {
		int before;
		do {
			before = lv.getAdapter().getCount();
			lv.setSelection(before - 1);
			AppHarness.settle();
		} while (lv.getAdapter().getCount() > before);
	}

	@Test
	public void searchFindsByPartOfAPseudoPagesInMoreAndAddsAFriend() {
		// a new player makes eleven pseudos with an "a": a page of ten and one more
		GestionActivity zara = AppHarness.openMainScreen("zara@stub.test", "zara-pass", "Zara");
		ProfileTest.menu(zara, R.id.tv_search_user);
		((EditText) zara.findViewById(R.id.et_search)).setText("A");
		zara.findViewById(R.id.bt_search).performClick();
		ListView lv = (ListView) zara.findViewById(R.id.listview);
		AppHarness.waitFor(() -> lv.getAdapter().getCount() == 10);
		assertEquals("Alice, France\nAdd as friend\n", AppHarness.screenText(lv.getChildAt(0)));
		assertEquals(View.INVISIBLE, zara.findViewById(R.id.ll_prf).getVisibility());
		// a page that fails, the network gone, comes when the last row shows again
		AppHarness.lastRowOffline(zara._api, lv);
		scrollToEnd(lv);
		assertEquals(11, lv.getAdapter().getCount());
		assertTrue(AppHarness.screenText(lv).endsWith("Paula, Italy\nAdd as friend\nZara, United States\n"));

		int before = serverUser(server, "paula").NB_NOTIF_FRIEND;
		lv.getChildAt(lv.getChildCount() - 2).findViewById(R.id.bt_add_friend).performClick();
		AppHarness.waitFor(() -> serverUser(server, "paula").NB_NOTIF_FRIEND == before + 1);

		((EditText) zara.findViewById(R.id.et_search)).setText("nobody here");
		zara.findViewById(R.id.bt_search).performClick();
		AppHarness.waitFor(() -> zara.findViewById(R.id.ll_prf).getVisibility() == View.VISIBLE);
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void rankingTabsListPlayersInOrderWithTheOwnRank() {
		GestionActivity alice = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		ProfileTest.menu(alice, R.id.tv_ranking);
		assertEquals("Rank #" + serverUser(server, "alice").RANK, text(alice, R.id.tv_text_rank));

		int[] tabs = {R.id.include_onglet_rk_this_month, R.id.include_onglet_rk_all_time, R.id.include_onglet_rk_friends};
		int[] pages = {R.id.include_rk_this_month, R.id.include_rk_all_time, R.id.include_rk_friends};
		int[] sizes = {14, 14, 4};
		for (int t = 0; t < tabs.length; t++) {
			alice.findViewById(tabs[t]).performClick();
			ListView lv = (ListView) alice.findViewById(pages[t]).findViewById(R.id.listview);
			AppHarness.waitFor(() -> lv.getAdapter().getCount() > 0);
			if (t == 0) {
				// tapping the open tab reloads it, its old rows going at once; a page that fails
				// comes when the last row shows again
				AppHarness.waitFor(() -> lv.getChildCount() > 0);
				assertEquals(0, rowsWhileLoading(alice.findViewById(tabs[t]), lv));
				AppHarness.waitFor(() -> lv.getAdapter().getCount() == 10);
				AppHarness.lastRowOffline(alice._api, lv);
			}
			scrollToEnd(lv);
			assertEquals(sizes[t], lv.getAdapter().getCount());
			long previous = Long.MAX_VALUE;
			TreeSet<String> pseudos = new TreeSet<>();
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				// each row as the list draws it: number, pseudo and country, credits
				String[] cells = AppHarness.screenText(lv.getAdapter().getView(i, null, lv)).split("\n");
				assertEquals(String.valueOf(i + 1), cells[0]);
				long credits = Long.parseLong(cells[2].replace(" credits", ""));
				assertTrue(credits <= previous);
				previous = credits;
				pseudos.add(cells[1].split(",")[0]);
			}
			if (t == 2) assertEquals("[Alice, Bruno, Carla, Marie]", pseudos.toString());
		}
	}
}
