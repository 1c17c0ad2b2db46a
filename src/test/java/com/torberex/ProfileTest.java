package com.torberex;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.torberex.adapter.ListViewUserFriends;
import com.torberex.app.GestionActivity;
import com.torberex.app.ParametresFragment;
import com.torberex.app.R;
import com.torberex.objet.InfosUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough for the profile's header and four friends
public class ProfileTest extends AppHarness {


	static void menu(GestionActivity g, int entry) {
		g.findViewById(R.id.imageView_bt_menu).performClick();
		g.findViewById(entry).performClick();
		AppHarness.settle();
	}

	/** Side menu, Search, the text, then a tap on the one row's pseudo: that player's profile. */
	static void openProfileBySearch(GestionActivity g, String text) {
		menu(g, R.id.tv_search_user);
		((EditText) g.findViewById(R.id.et_search)).setText(text);
		g.findViewById(R.id.bt_search).performClick();
		final ListView lv = (ListView) g.findViewById(R.id.listview);
		AppHarness.waitFor(() -> lv.getChildCount() == 1);
		lv.getChildAt(0).findViewById(R.id.tv_pseudo_pays).performClick();
		waitLoaded(g);
	}

	/** The big progress bar goes when the player's public record has come in. */
	static void waitLoaded(GestionActivity g) {
		AppHarness.waitFor(() -> g.findViewById(R.id.progressBarLoadingBig).getVisibility() != View.VISIBLE);
	}

	static Button button(GestionActivity g) {
		return (Button) g.findViewById(R.id.bt_add_friend);
	}

	/** A friends-tab row's button: shown or hidden, and whether a tap sends anything. */
	static String state(RecyclerView.ViewHolder row) {
		View b = row.itemView.findViewById(R.id.bt_add_friend);
		return (b.getVisibility() == View.VISIBLE ? "shown" : "hidden") + (b.hasOnClickListeners() ? " tap" : "");
	}

	static int panel(GestionActivity g) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the panel's height animation
		return g.findViewById(R.id.profile_elt_accept_reject_friend).getVisibility();
	}

	@Test
	public void playerProfileShowsStatsAndFriendshipGoesAddAcceptRemove() {
		GestionActivity alice = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		openProfileBySearch(alice, "jak");
		InfosUser jake = serverUser(server, "jake");
		assertEquals("Jake, |United States", text(alice, R.id.tv_pseudo) + "|" + text(alice, R.id.tv_pays));
		assertEquals(R.mipmap.drapeau_us, shadowOf(((ImageView) alice.findViewById(R.id.iv_drapeau)).getDrawable()).getCreatedFromResId());
		String shown = "";
		for (int id : new int[] {R.id.rank_value, R.id.points_value, R.id.points_net_value, R.id.bets_value, R.id.won_value, R.id.lost_value})
			shown += text(alice, id) + " ";
		assertEquals(jake.getRank() + " " + jake.getPOINTS() + " " + jake.getPointsNet() + " " + jake.getNbBets() + " " + jake.getNbWon() + " " + jake.getNbLose() + " ", shown);
		assertEquals("BASKETBALL\n 66%\nFOOTBALL\n 33%\n", AppHarness.screenText(alice.findViewById(R.id.ll_tags_sport)));

		// Jake asked Alice and she declines; she asks Eleni, who accepts, then removes her
		alice.findViewById(R.id.bt_decline).performClick();
		AppHarness.waitFor(() -> button(alice).hasOnClickListeners()); // the server's answer: no request left
		assertEquals(View.GONE, panel(alice));
		openProfileBySearch(alice, "elen");
		int asked = serverUser(server, "eleni").NB_NOTIF_FRIEND;
		button(alice).performClick();
		assertEquals("Add as friend grey", button(alice).getText() + (button(alice).hasOnClickListeners() ? "" : " grey"));
		AppHarness.waitFor(() -> serverUser(server, "eleni").NB_NOTIF_FRIEND == asked + 1);
		menu(alice, R.id.tv_deconnection);

		GestionActivity eleni = AppHarness.openMainScreen("eleni@stub.test", "eleni-pass", null);
		openProfileBySearch(eleni, "alic");
		assertEquals(View.VISIBLE, panel(eleni));
		assertEquals("Alice added you as a friend", text(eleni, R.id.tv_text_add_friend));
		eleni.findViewById(R.id.bt_accept).performClick();
		AppHarness.waitFor(() -> "Remove".equals(button(eleni).getText().toString()));
		assertEquals("4", serverUser(server, "alice").NB_AMIS);

		eleni.findViewById(R.id.include_onglet_lm_friends).performClick();
		RecyclerView friends = (RecyclerView) eleni.findViewById(R.id.list_view_friends);
		AppHarness.waitFor(() -> friends.getChildCount() == 4);
		assertEquals("Bruno, Belgium\nCarla, Spain\nEleni, Greece\nMarie, France\n", AppHarness.screenText(friends).replace("Add as friend\n", ""));
		// Rows that scrolling hands to another friend follow that friend's flags: her own row's
		// holder shows Marie's button; once she asks Bruno, Carla's holder shows his without a tap.
		friends.getChildAt(0).findViewById(R.id.bt_add_friend).performClick();
		AppHarness.settle();
		ListViewUserFriends a = (ListViewUserFriends) friends.getAdapter();
		ListViewUserFriends.ViewHolder own = (ListViewUserFriends.ViewHolder) friends.getChildViewHolder(friends.getChildAt(2));
		ListViewUserFriends.ViewHolder carla = (ListViewUserFriends.ViewHolder) friends.getChildViewHolder(friends.getChildAt(1));
		a.onBindViewHolder(own, 3);
		a.onBindViewHolder(carla, 0);
		assertEquals("shown tap|shown", state(own) + "|" + state(carla));

		button(eleni).performClick();
		AppHarness.waitFor(() -> "3".equals(serverUser(server, "alice").NB_AMIS));
		assertEquals("Add as friend", button(eleni).getText().toString());
	}

	/** The button and the request panel follow the viewer's friendship flags; one's own profile's button edits. */
	@Test
	public void friendButtonFollowsTheFriendshipFlags() {
		GestionActivity alice = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		// Dieter: none, Jake asked Alice, Bruno: friend, Alice asked Sven, Alice herself
		int[] ids = {4, 8, 2, 7, 1};
		String[] states = {"Add as friend white tap", "Add as friend grey panel", "Remove white tap", "Add as friend grey", "Edit profile white tap"};
		for (int i = 0; i < ids.length; i++) {
			InfosUser u = new InfosUser();
			u.ID = ids[i];
			alice.afficheProfile(u);
			waitLoaded(alice);
			Button b = button(alice);
			assertEquals(states[i], b.getText() + (shadowOf(b.getBackground()).getCreatedFromResId() == R.drawable.bt_gris ? " grey" : " white")
					+ (b.hasOnClickListeners() ? " tap" : "") + (panel(alice) == View.VISIBLE ? " panel" : ""));
		}
		button(alice).performClick();
		AppHarness.settle();
		assertTrue(alice.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main) instanceof ParametresFragment);
	}

	/** A profile closed before its public record comes: the late answer draws nothing and throws nothing. */
	@Test
	public void aProfileClosedBeforeItsRecordComesTakesTheAnswerQuietly() {
		GestionActivity alice = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		synchronized (server) {
			menu(alice, R.id.tv_profile);
			alice.onBackPressed();
		}
		AppHarness.settle();
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			assertNotEquals(l.msg, "POST_EXECUTE", l.tag);
	}
}
