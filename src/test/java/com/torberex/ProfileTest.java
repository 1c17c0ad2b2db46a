package com.torberex;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torberex.app.GestionActivity;
import com.torberex.app.ParametresFragment;
import com.torberex.app.R;
import com.torberex.objet.InfosUser;
import com.torberex.stub.WebServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough for the profile's header and four rows
public class ProfileTest {

	WebServiceStub server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void menu(GestionActivity g, int entry) {
		g.findViewById(R.id.imageView_bt_menu).performClick();
		g.findViewById(entry).performClick();
		AppHarness.settle();
	}

	/** Side menu, Search, the text, then a tap on the first row's pseudo: that player's profile. */
	static void openProfileBySearch(final GestionActivity g, String text) {
		menu(g, R.id.tv_search_user);
		((EditText) g.findViewById(R.id.et_search)).setText(text);
		g.findViewById(R.id.bt_search).performClick();
		final ListView lv = (ListView) g.findViewById(R.id.listview);
		AppHarness.waitFor(() -> lv.getChildCount() == 1);
		lv.getChildAt(0).findViewById(R.id.tv_pseudo_pays).performClick();
		waitLoaded(g);
	}

	/** The big progress bar goes when the player's public record has come in. */
	static void waitLoaded(final GestionActivity g) {
		AppHarness.waitFor(() -> g.findViewById(R.id.progressBarLoadingBig).getVisibility() != View.VISIBLE);
	}

	static Button button(GestionActivity g) {
		return (Button) g.findViewById(R.id.bt_add_friend);
	}

	static String text(GestionActivity g, int id) {
		return ((TextView) g.findViewById(id)).getText().toString();
	}

	static View panel(GestionActivity g) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the panel's height animation
		return g.findViewById(R.id.profile_elt_accept_reject_friend);
	}

	InfosUser serverUser(String name) {
		return new Gson().fromJson(server.userInfo(name + "@stub.test"), InfosUser.class);
	}

	@Test
	public void playerProfileShowsStatsAndFriendshipGoesAddAcceptRemove() {
		final GestionActivity alice = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		openProfileBySearch(alice, "jak");
		InfosUser jake = serverUser("jake");
		assertEquals("Jake, ", text(alice, R.id.tv_pseudo));
		assertEquals("United States", text(alice, R.id.tv_pays));
		assertEquals(R.mipmap.drapeau_us, shadowOf(((android.widget.ImageView) alice.findViewById(R.id.iv_drapeau)).getDrawable()).getCreatedFromResId());
		assertEquals(jake.getRank(), text(alice, R.id.rank_value));
		assertEquals(jake.getPOINTS(), text(alice, R.id.points_value));
		assertEquals(jake.getPointsNet(), text(alice, R.id.points_net_value));
		assertEquals(jake.getNbBets(), text(alice, R.id.bets_value));
		assertEquals(jake.getNbWon() + "/" + jake.getNbLose(), text(alice, R.id.won_value) + "/" + text(alice, R.id.lost_value));
		assertEquals("BASKETBALL\n 66%\nFOOTBALL\n 33%\n", AppHarness.screenText(alice.findViewById(R.id.ll_tags_sport)));

		// Jake asked Alice: she declines; then she asks Eleni, who accepts; then Eleni removes her
		alice.findViewById(R.id.bt_decline).performClick();
		AppHarness.waitFor(() -> button(alice).hasOnClickListeners());
		assertEquals(View.GONE, panel(alice).getVisibility());

		openProfileBySearch(alice, "elen");
		button(alice).performClick();
		AppHarness.waitFor(() -> !button(alice).hasOnClickListeners());
		menu(alice, R.id.tv_deconnection);

		final GestionActivity eleni = AppHarness.openMainScreen("eleni@stub.test", "eleni-pass", null);
		openProfileBySearch(eleni, "alic");
		assertEquals(View.VISIBLE, panel(eleni).getVisibility());
		assertEquals("Alice added you as a friend", text(eleni, R.id.tv_text_add_friend));
		eleni.findViewById(R.id.bt_accept).performClick();
		AppHarness.waitFor(() -> "Remove".equals(button(eleni).getText().toString()));
		assertEquals("4", serverUser("alice").NB_AMIS);

		eleni.findViewById(R.id.include_onglet_lm_friends).performClick();
		final RecyclerView friends = (RecyclerView) eleni.findViewById(R.id.list_view_friends);
		AppHarness.waitFor(() -> friends.getChildCount() == 4);
		assertEquals("Bruno, Belgium\nCarla, Spain\nEleni, Greece\nMarie, France\n",
				AppHarness.screenText(friends).replace("Add as friend\n", ""));

		button(eleni).performClick();
		AppHarness.waitFor(() -> "3".equals(serverUser("alice").NB_AMIS));
		assertEquals("Add as friend", button(eleni).getText().toString());
	}

	/** The button and the request panel follow the viewer's friendship flags; on one's own profile it edits. */
	@Test
	public void friendButtonFollowsTheFriendshipFlags() {
		final GestionActivity alice = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		// id: Dieter none, Jake asked Alice, Bruno friend, Sven asked by Alice, Alice herself
		int[] ids = {4, 8, 2, 7, 1};
		String[] texts = {"Add as friend", "Add as friend", "Remove", "Add as friend", "Edit profile"};
		int[] backgrounds = {R.drawable.bt_blanc, R.drawable.bt_gris, R.drawable.bt_blanc, R.drawable.bt_gris, R.drawable.bt_blanc};
		boolean[] tappable = {true, false, true, false, true};
		int[] panels = {View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE};
		for (int i = 0; i < ids.length; i++) {
			final InfosUser u = new InfosUser();
			u.ID = ids[i];
			alice.afficheProfile(u);
			waitLoaded(alice);
			String c = "profile " + ids[i];
			assertEquals(c, texts[i], button(alice).getText().toString());
			assertEquals(c, backgrounds[i], shadowOf(button(alice).getBackground()).getCreatedFromResId());
			assertEquals(c, tappable[i], button(alice).hasOnClickListeners());
			assertEquals(c, panels[i], panel(alice).getVisibility());
		}
		button(alice).performClick();
		AppHarness.settle();
		assertTrue(alice.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main) instanceof ParametresFragment);
	}
}
