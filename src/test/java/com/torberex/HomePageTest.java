/*
 * Robolectric tests of the home page: the values in its three info blocks, switching between its
 * three tab pages by tapping and swiping, reloading the open page when its tab is tapped again,
 * refreshing the blocks after a return from another screen, and folding sport headers in the
 * Coming list. openPage finds the visible page by height, since hidden pages stay in the layout
 * with no height. swipe sends synthetic motion events straight into a view's touch listener.
 * block, assertEvolution and row read text and colours from the inflated views.
 */
package com.torberex;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torberex.app.GestionActivity;
import com.torberex.app.ListeMatchFragment;
import com.torberex.app.R;
import com.torberex.objet.InfosUser;
import com.torberex.objet.Match;
import com.torberex.utils.WsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's blocks and tabs, and its coming competitions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HomePageTest extends AppHarness {


	@Test
	public void blocksShowTheDaysChangeAndTabsSwitchByTapAndSwipe() throws Exception {
		GestionActivity g = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		View home = g.findViewById(R.id.include_fragment_main);
		// These numbers are Alice's seeded server values at sign-in.
		assertEquals("1055", block(home, R.id.include_block_info_credit, R.id.value).getText().toString());
		assertEquals("7", block(home, R.id.include_block_info_rank, R.id.value).getText().toString());
		assertEquals("3", block(home, R.id.include_block_info_friend, R.id.value).getText().toString());
		// Coming is the page that is open when the home page first shows.
		assertEquals("Coming", openPage(home));

		g.findViewById(R.id.include_onglet_hp_feeds).performClick();
		assertEquals("Feeds", openPage(home));
		// A left swipe (-300) moves Feeds to Bets and Bets to Coming; the right swipes (+300)
		// below step back through the same order.
		swipe(home.findViewById(R.id.include_hp_feeds), -300);
		assertEquals("Bets", openPage(home));
		swipe(home.findViewById(R.id.include_hp_bets), -300);
		assertEquals("Coming", openPage(home));
		swipe(home.findViewById(R.id.include_hp_coming), 300);
		assertEquals("Bets", openPage(home));
		swipe(home.findViewById(R.id.include_hp_bets), 300);
		assertEquals("Feeds", openPage(home));

		// Today Alice stakes 500 credits and wins her bet on match 105: credits down, rank up.
		Match m = new Match();
		m.ID = "107";
		m.BET.setMise("500");
		// The bet goes through the app's own WsApi with the stored connection, so the server
		// records it as if it had been placed from this device.
		new WsApi(g).doBet(g._bddParam.getInfosConnexion(), m);
		// Match 105 is settled 2-0 on the server, which makes Alice's pending bet on it a win.
		server.endMatch("105", 2, 0);

		// Tapping the open tab reloads its page, newest first; the old rows go at once.
		final RecyclerView feeds = (RecyclerView) home.findViewById(R.id.hp_feeds_listview);
		// Zero rows right after the tap shows that the old rows were cleared before the reloaded
		// page came back.
		assertEquals(0, rowsWhileLoading(g.findViewById(R.id.include_onglet_hp_feeds), feeds));
		AppHarness.waitFor(() -> feeds.getAdapter().getItemCount() > 0);
		AppHarness.settle();
		assertTrue(AppHarness.screenText(feeds.getChildAt(1)).startsWith("W\nAlice won 90 credits on Marseille vs Lyon"));
		// Her own bet row leaves her name out only when the feed knew her before it was built.
		assertTrue(AppHarness.screenText(feeds.getChildAt(2)).matches("B\n(Alice )?bet on Nice vs Rennes\n[\\s\\S]*"));

		// Coming back to the home page refreshes its blocks from the server.
		g.findViewById(R.id.tv_ranking).performClick();
		AppHarness.settle();
		g.onBackPressed();
		// The blocks refresh asynchronously after the back press, so the test waits until the rank
		// value becomes 2.
		AppHarness.waitFor(() -> "2".equals(block(home, R.id.include_block_info_rank, R.id.value).getText().toString()));
		InfosUser u = serverUser(server, "alice");
		// A negative credit evolution and a positive rank evolution are preconditions for the red
		// and green colours asserted next.
		assertTrue(u.getIntPerfPoint() < 0 && u.getIntPerfRank() > 0);
		// The credit change is shown with its own sign and a percent sign, the rank change gets an
		// explicit plus sign, and an unchanged friend count shows "=" in grey.
		assertEvolution(home, R.id.include_block_info_credit, u.PERF_POINT_HIER + "%", R.color.hp_evo_red);
		assertEvolution(home, R.id.include_block_info_rank, "+" + u.PERF_RANK_HIER, R.color.hp_evo_green);
		assertEvolution(home, R.id.include_block_info_friend, "=", R.color.hp_evo_gris);
		assertEquals(u.getPOINTS_RESTANT(), block(home, R.id.include_block_info_credit, R.id.value).getText().toString());
	}

	@Test
	public void betsTabOfANewAccountDropsItsNoMatchLineWhenAReloadBringsHerBet() throws Exception {
		// A fresh account with no bets, so the Bets tab starts with its empty-state line.
		GestionActivity g = AppHarness.openMainScreen("yara@stub.test", "yara-pass", "Yara");
		View bets = g.findViewById(R.id.include_hp_bets);
		g.findViewById(R.id.include_onglet_hp_bets).performClick();
		AppHarness.settle();
		TextView nothing = (TextView) bets.findViewById(R.id.tv_nothing);
		assertEquals("No Match found", nothing.getText().toString());
		assertEquals(View.VISIBLE, nothing.getVisibility());

		Match m = new Match();
		m.ID = "107";
		m.BET.setMise("50");
		new WsApi(g).doBet(g._bddParam.getInfosConnexion(), m);
		// Tapping the open tab reloads it: her bet's row shows and the line is hidden again.
		final ListView list = (ListView) bets.findViewById(R.id.listview);
		g.findViewById(R.id.include_onglet_hp_bets).performClick();
		AppHarness.waitFor(() -> list.getChildCount() > 0);
		// The empty line is made INVISIBLE, not GONE, once rows arrive.
		assertEquals(View.INVISIBLE, nothing.getVisibility());
		assertEquals(0, rowsWhileLoading(g.findViewById(R.id.include_onglet_hp_bets), list));
	}

	@Test
	public void sportHeadersFoldTheirCompetitionsAndBetOpensTheMatches() {
		GestionActivity g = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		ListView list = (ListView) g.findViewById(R.id.include_hp_coming).findViewById(R.id.listview);
		// Sport headers read "name|n events|"; the trailing bar comes from the text's final
		// newline. Football's four competitions are rows 1 to 4, and Basketball at row 5 heads NBA
		// at row 6.
		assertEquals("Football|4 events|", row(list, 0));
		assertTrue(row(list, 1).startsWith("Bet|Ligue 1|"));
		assertTrue(row(list, 4).startsWith("Bet|Bundesliga|"));
		assertEquals("Basketball|1 events|", row(list, 5));

		list.getChildAt(0).findViewById(R.id.iv_depliant).performClick();
		AppHarness.settle();
		// Folding gives the child rows zero height rather than removing them, which is why NBA
		// keeps position 6.
		for (int i = 1; i <= 4; i++) assertEquals(0, list.getChildAt(i).getHeight());
		assertTrue(row(list, 6).startsWith("Bet|NBA|"));
		assertTrue(list.getChildAt(6).getHeight() > 0);

		list.getChildAt(0).findViewById(R.id.iv_depliant).performClick();
		AppHarness.settle();
		for (int i = 1; i <= 4; i++) assertTrue(list.getChildAt(i).getHeight() > 0);

		// Row 2 is a Football competition; its Bet button opens the match list, which names
		// LaLiga.
		list.getChildAt(2).findViewById(R.id.bt_bet).performClick();
		AppHarness.settle();
		assertTrue(g.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main) instanceof ListeMatchFragment);
		assertTrue(AppHarness.screenText(g.findViewById(R.id.include_fragment_main)).contains("LaLiga"));
	}

	static TextView block(View home, int block, int text) {
		// The block is looked up first because all three blocks share the same inner ids.
		return (TextView) home.findViewById(block).findViewById(text);
	}

	static void assertEvolution(View home, int block, String text, int colour) {
		TextView tv = block(home, block, R.id.evolution);
		assertEquals(text, tv.getText().toString());
		// The resource colour is compared with the text colour the view actually uses.
		assertEquals(home.getResources().getColor(colour), tv.getCurrentTextColor());
	}

	/** The home page tab whose page is shown (the others have no height). */
	static String openPage(View home) {
		// Heights are only valid after layout, so pending work is settled first.
		AppHarness.settle();
		String s = "";
		// The names are concatenated rather than returned early, so two visible pages would show
		// up as, for example, "ComingFeeds".
		if (home.findViewById(R.id.include_hp_coming).getHeight() > 0) s += "Coming";
		if (home.findViewById(R.id.include_hp_feeds).getHeight() > 0) s += "Feeds";
		if (home.findViewById(R.id.include_hp_bets).getHeight() > 0) s += "Bets";
		return s;
	}

	/** A horizontal fling through the view's touch listener: dx < 0 to the left. */
	static void swipe(View v, float dx) {
		// Down, move and up share one down time and are spaced 20 ms apart; y stays at 100.
		long t = SystemClock.uptimeMillis();
		// The listener is called directly, so only the view's own touch handling decides the
		// gesture, with no parent interception.
		View.OnTouchListener l = shadowOf(v).getOnTouchListener();
		l.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		l.onTouch(v, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 100, 0));
		// For dx = -300 the x values run 200, 50, -100, a leftward move of 300 pixels.
		l.onTouch(v, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200 + dx, 100, 0));
	}

	static String row(ListView list, int i) {
		// Newlines become bars so that a whole row can be compared as one line.
		return AppHarness.screenText(list.getChildAt(i)).replace('\n', '|');
	}
}
