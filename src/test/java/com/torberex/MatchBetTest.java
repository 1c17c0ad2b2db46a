/*
 * Robolectric tests of a competition's match list, the bet screen and its challenger list, each
 * reached through the same taps a user would make: openLigue1 opens the match list, openBet taps a
 * row's button, and betScreen waits until the match data has loaded. openBetById instead calls
 * afficheBetMatch with only an id. betElsewhere places a bet with a separate WsApi and its own
 * token, which changes the server's state behind the app's back. info, credits and notifsChallenge
 * read the server's user record through Gson to check what a tap caused. row scrolls a ListView
 * before returning a child, because a ListView only holds views for the rows it shows.
 */
package com.torberex;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torberex.app.BetMatchFragment;
import com.torberex.app.GestionActivity;
import com.torberex.app.ListeMatchFragment;
import com.torberex.app.MoreCreditFragment;
import com.torberex.app.R;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.objet.Match;
import com.torberex.utils.WsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A competition's matches, betting on a match, challenging friends on a bet; and the
 * rules they rest on (match button by date and bet, stake and possible-win arithmetic).
 * Ligue 1 (competition 1) rows, by date: 0=101 .. 11=112; Alice won on 101, lost on 102, has a
 * pending bet on 105 (started), none on 103, 104, 106-112.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchBetTest extends AppHarness {


	@Test
	public void competitionMatchesPageInAndListWhoBet() throws Exception {
		GestionActivity g = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		View lm = openLigue1(g);
		assertEquals("Ligue 1", text(lm, R.id.tv_ligue));
		assertEquals("Football", text(lm, R.id.tv_sport));
		assertNotNull(((android.widget.ImageView) lm.findViewById(R.id.iv_drapeau)).getDrawable());

		ListView games = list(lm, R.id.include_lm_games);
		// The first page holds 10 matches; the second page brings the total to 12.
		assertEquals(10, games.getCount());
		View first = row(games, 0);
		// Date must be non-empty and the time must be in HH:MM form.
		assertTrue(text(first, R.id.date).length() > 0 && text(first, R.id.heure).matches("\\d\\d:\\d\\d"));
		// 101 ended 2-1, Alice bet 1-0: won and lost letters for both, gains on the button
		assertTrue(AppHarness.screenText(first).endsWith("Paris\nW\nW\nMarseille\nL\nL\n105\n"));
		// A page that fails, the network gone, comes when the last row shows again.
		Field api = ListeMatchFragment.class.getDeclaredField("api");
		api.setAccessible(true);
		WsApi screenApi = (WsApi) api.get(NotificationsTest.screen(g));
		AppHarness.lastRowOffline(screenApi, games);
		row(games, 9);
		AppHarness.waitFor(() -> games.getCount() == 12);
		// After the second page arrives, showing the new last row leaves the count at 12, so no
		// further page is loaded.
		row(games, 11);
		AppHarness.settle();
		assertEquals(12, games.getCount());

		lm.findViewById(R.id.include_onglet_lm_friends).performClick();
		ListView friends = list(lm, R.id.include_lm_friends);
		AppHarness.waitFor(() -> AppHarness.screenText(friends).equals("Bruno, Belgium\nCarla, Spain\nMarie, France\n"));

		lm.findViewById(R.id.include_onglet_lm_players).performClick();
		ListView players = list(lm, R.id.include_lm_players);
		AppHarness.waitFor(() -> players.getCount() == 10);
		// The players tab pages through the activity's shared api, so g._api is used here.
		AppHarness.lastRowOffline(g._api, players);
		row(players, 9);
		AppHarness.waitFor(() -> players.getCount() == 11);
		assertTrue(AppHarness.screenText(row(players, 10)).startsWith("Paula"));
		View dieter = row(players, 2);
		assertEquals("Dieter, Germany\nAdd as friend\n", AppHarness.screenText(dieter));
		dieter.findViewById(R.id.bt_add_friend).performClick();
		AppHarness.settle();
		// The row is fetched again after the tap because the list may have rebound its views; a
		// grey background marks a request that has been sent.
		assertEquals(R.drawable.bt_gris, shadowOf(row(players, 2).findViewById(R.id.bt_add_friend).getBackground()).getCreatedFromResId());
		// The server's public record for user 4 confirms that the request was stored, not only
		// that the button changed.
		InfosUser seen = new WsApi(g).getUserInfoPublic(g._bddParam.getInfosConnexion(), "4");
		assertTrue(seen.SENT_REQUEST_FRIEND);
	}

	@Test
	public void matchButtonFollowsDateAndBet() throws Exception {
		// A 30-credit bet on 107 (row 6), placed before the list loads, is what makes that row
		// show Edit.
		betElsewhere("alice", "107", 30);
		GestionActivity g = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		ListView games = list(openLigue1(g), R.id.include_lm_games);
		assertButton(row(games, 0), "105", R.drawable.bt_vert);   // past, won: gains
		assertButton(row(games, 1), "30", R.drawable.bt_rouge);   // past, lost: stake
		assertEquals(View.INVISIBLE, row(games, 2).findViewById(R.id.bt_action).getVisibility()); // past, no bet
		assertButton(row(games, 4), "40", R.drawable.bt_bleu);    // started, pending: stake
		assertButton(row(games, 5), "Bet", R.drawable.bt_bleu);   // coming, no bet
		assertButton(row(games, 6), "Edit", R.drawable.bt_gris);  // coming, bet
	}

	@Test
	public void betOnAMatchThenSeeItWonAndRunOutOfCredit() throws Exception {
		GestionActivity g = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		// Credits are read from the server before betting, so the assertions depend on the
		// difference, not on a seeded value.
		int credits = credits("alice");
		View lm = openLigue1(g);
		View bet = openBet(g, lm, 5); // 106 Monaco - Paris, Paris at 1.80
		// The stake is the 20 minimum plus the progress: 20 + 30 = 50, and 50 x 1.80 = 90 is the
		// possible win.
		seekBar(bet).setProgress(30);
		bet.findViewById(R.id.bt_team2_win).performClick();
		assertEquals("50", text(bet, R.id.tv_val_bet));
		assertEquals("Possible win: 90 credits", text(bet, R.id.tv_possible_win));
		bet.findViewById(R.id.bt_validation).performClick();
		String banner = (credits - 50) + " credits";
		// The banner is awaited because it updates only after the server has accepted the bet.
		AppHarness.waitFor(() -> text(g.findViewById(R.id.include_bandeau_haut), R.id.tv_credit_top).equals(banner));
		assertEquals(credits - 50, credits("alice"));

		// A 0-2 score makes Paris, the team2 side she backed, the winner, so the row's button
		// shows the 90 won.
		server.endMatch("106", 0, 2);
		g.onBackPressed();
		AppHarness.waitFor(() -> "90".equals(text(row(list(lm, R.id.include_lm_games), 5), R.id.bt_action)));
		bet = openBet(g, lm, 5);
		assertEquals(View.VISIBLE, bet.findViewById(R.id.include_bet_match_edit_elt_bas_won).getVisibility());
		assertEquals("You won 90 credits", text(bet, R.id.tv_value_won));

		// This leaves 50 credits on the server while the app still holds the older total, so the
		// bet screen allows a stake it cannot pay.
		betElsewhere("alice", "109", credits("alice") - 50);
		g.onBackPressed();
		bet = openBet(g, lm, 6); // 107, stake 100 with 50 credits left on the server
		// 20 + 80 gives a stake of 100, above the 50 left, so the server refuses the bet and a
		// warning dialog opens.
		seekBar(bet).setProgress(80);
		bet.findViewById(R.id.bt_team1_win).performClick();
		bet.findViewById(R.id.bt_validation).performClick();
		AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(AppHarness.screenText(warning.getWindow().getDecorView()).startsWith("Not enough credit"));
		// Yes on the warning leads to the screen for buying more credit.
		warning.findViewById(R.id.button_yes).performClick();
		AppHarness.settle();
		assertTrue(g.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main) instanceof MoreCreditFragment);
	}

	@Test
	public void stakeAndPossibleWinFollowSeekBarOddsAndChallengers() throws Exception {
		betElsewhere("alice", "109", 400); // 655 credits left, so 400 is above the 30 % cap
		GestionActivity g = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		// opened as a push notification opens a match: by its id only
		View bet = openBetById(g, "109");
		// The existing 400 stake is shown as it is, even though a new stake could not be set that
		// high.
		assertEquals("400", text(bet, R.id.tv_val_bet));
		assertEquals("Possible win: 600 credits", text(bet, R.id.tv_possible_win)); // 400 x 1.50

		bet = openBetById(g, "110"); // Marseille 1.90, draw 3.30
		// 30 % of 655 is 196.5, cut to 196; the seek bar counts from the 20 minimum, so its max is
		// 176.
		assertEquals(196 - 20, seekBar(bet).getMax()); // 30 % of 655, from the 20 minimum
		// Progress 5 gives 20 + 5 = 25 credits.
		seekBar(bet).setProgress(5);
		bet.findViewById(R.id.bt_team1_win).performClick();
		assertEquals("25", text(bet, R.id.tv_val_bet));
		assertEquals("Possible win: 47 credits", text(bet, R.id.tv_possible_win)); // 47.5 cut
		bet.findViewById(R.id.bt_null_win).performClick();
		// A draw at 3.30 gives 25 x 3.30 = 82.5, cut to 82.
		assertEquals("Possible win: 82 credits", text(bet, R.id.tv_possible_win));
		bet.findViewById(R.id.bt_challenge_now).performClick();
		ListView challengers = list(bet, R.id.include_bet_match_challenger);
		AppHarness.waitFor(() -> challengers.getCount() == 4);
		// Challenging Carla (row 1) adds 10 to the possible win: 82 + 10 = 92.
		row(challengers, 1).findViewById(R.id.bt_challenge).performClick();
		g.onBackPressed();
		assertEquals("Possible win: 92 credits", text(bet, R.id.tv_possible_win)); // + 10 a challenger
		assertEquals("Odds 3.30 x stake 25 + 10 x 1 friends challenged", text(bet, R.id.tv_detail_win));
	}

	@Test
	public void challengeAFriendOnAPlacedBetAndInviteOne() throws Exception {
		GestionActivity g = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		int credits = credits("alice");
		// The seek bar is left alone, so the stake is the 20 minimum, which is the drop awaited
		// next.
		View bet = openBet(g, openLigue1(g), 7); // 108
		bet.findViewById(R.id.bt_null_win).performClick();
		bet.findViewById(R.id.bt_validation).performClick();
		AppHarness.waitFor(() -> credits("alice") == credits - 20);

		bet.findViewById(R.id.bt_challenge_now).performClick();
		ListView challengers = list(bet, R.id.include_bet_match_challenger);
		AppHarness.waitFor(() -> challengers.getCount() == 4);
		assertEquals("Bruno, Belgium\nChallenge\n", AppHarness.screenText(row(challengers, 0)));
		assertEquals("Carla, Spain\nChallenge\n", AppHarness.screenText(row(challengers, 1)));
		assertEquals("Marie, France\nChallenge\n", AppHarness.screenText(row(challengers, 2)));
		int before = notifsChallenge("bruno");
		row(challengers, 0).findViewById(R.id.bt_challenge).performClick();
		// The server's challenge counter for Bruno is awaited because the request completes
		// asynchronously.
		AppHarness.waitFor(() -> notifsChallenge("bruno") == before + 1);
		assertEquals(R.drawable.bt_gris, shadowOf(row(challengers, 0).findViewById(R.id.bt_challenge).getBackground()).getCreatedFromResId());

		// Row 3, after the three friends, is the invite entry; tapping its header starts a text
		// share whose link ends with her referral parameter.
		row(challengers, 3).findViewById(R.id.rl_entete).performClick();
		Intent share = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("&referrer=cp%3DALICE01"));
	}

	/* ---------------- the way a user gets there ---------------- */

	/** Home page, Coming tab (open at start): taps Bet on Ligue 1 and waits for its first page of matches. */
	static View openLigue1(GestionActivity g) {
		// Row 0 of the Coming list is the Football header, so at least two rows are awaited and
		// row 1 is taken as Ligue 1.
		ListView competitions = list(g.findViewById(R.id.include_fragment_main), R.id.include_hp_coming);
		AppHarness.waitFor(() -> competitions.getCount() > 1);
		View ligue1 = row(competitions, 1);
		assertEquals("Ligue 1", text(ligue1, R.id.tv_ligue));
		ligue1.findViewById(R.id.bt_bet).performClick();
		AppHarness.waitFor(() -> g.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main) instanceof ListeMatchFragment);
		View lm = g.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main).getView();
		// The match list shows before its first page has loaded, so its rows are awaited
		// separately.
		AppHarness.waitFor(() -> list(lm, R.id.include_lm_games).getCount() > 0);
		return lm;
	}

	/** Taps the button of a row of the Games tab and waits for the bet screen to have the match. */
	static View openBet(GestionActivity g, View lm, int position) {
		row(list(lm, R.id.include_lm_games), position).findViewById(R.id.bt_action).performClick();
		return betScreen(g);
	}

	static View openBetById(GestionActivity g, String id) {
		Match m = new Match();
		m.ID = id;
		// Only the id is set, as a push notification would give it; the bet screen has to fetch
		// the rest of the match itself.
		g.afficheBetMatch(m, null);
		return betScreen(g);
	}

	static View betScreen(GestionActivity g) {
		// A non-empty team1 name is the sign that the match data, not only the fragment, has
		// arrived.
		AppHarness.waitFor(() -> {
			Object f = g.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main);
			return f instanceof BetMatchFragment && ((BetMatchFragment) f).getView() != null
					&& text(((BetMatchFragment) f).getView(), R.id.tv_team1).length() > 0;
		});
		return g.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main).getView();
	}

	static ListView list(View root, int include) {
		// Each tab's include holds its own list under the same listview id, so the include id
		// picks the tab.
		return (ListView) root.findViewById(include).findViewById(R.id.listview);
	}

	/** Scrolls the list to a row and returns the row's view. */
	static View row(ListView lv, int position) {
		// The count is awaited first so that a row on a later page has been loaded before any
		// scrolling.
		AppHarness.waitFor(() -> lv.getCount() > position);
		lv.setSelection(position);
		AppHarness.waitFor(() -> lv.getFirstVisiblePosition() <= position && position <= lv.getLastVisiblePosition());
		// Child indexes count from the first visible row, so the position is offset by it.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static SeekBar seekBar(View bet) {
		return (SeekBar) bet.findViewById(R.id.seekBar_val_bet);
	}

	static void assertButton(View row, String text, int background) {
		View bt = row.findViewById(R.id.bt_action);
		assertEquals(View.VISIBLE, bt.getVisibility());
		assertEquals(text, text(row, R.id.bt_action));
		// getCreatedFromResId tells which drawable resource set the background, identifying the
		// button's colour.
		assertEquals(background, shadowOf(bt.getBackground()).getCreatedFromResId());
	}

	/* ---------------- the same players on another device, and the server's side ---------------- */

	static void betElsewhere(String who, String idMatch, int mise) throws Exception {
		WsApi api = new WsApi(RuntimeEnvironment.getApplication());
		// A fresh sign-in gives this second device its own token, separate from the app's stored
		// connection.
		String token = api.getMyToken("MANUAL", who + "@stub.test", who + "-pass", "", "", "", false).getMY_ACCESS_TOKEN();
		InfosConnexion info = new InfosConnexion("MANUAL", who + "@stub.test", token);
		// The match is fetched from the server so that doBet receives a complete Match, not one
		// holding only an id.
		Match m = api.getMatchBetting(info, idMatch);
		m.BET.setMise(String.valueOf(mise));
		// A local score of 1 gives the bet a prediction as well as a stake.
		m.BET.SCORE_LOCAL = 1;
		api.doBet(info, m);
	}

	InfosUser info(String who) {
		// The server's user record is parsed directly, so no state the app holds is involved.
		return new Gson().fromJson(server.userInfo(who + "@stub.test"), InfosUser.class);
	}

	int credits(String who) {
		// POINTS_RESTANT is stored as a string, so it is parsed here; a non-numeric value would
		// throw NumberFormatException.
		return Integer.parseInt(info(who).getPOINTS_RESTANT());
	}

	int notifsChallenge(String who) {
		return info(who).NB_NOTIF_CHALLENGE;
	}
}
