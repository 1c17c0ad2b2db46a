/*
 * Robolectric tests of the main screen that first sign in through openMainScreen, then check the
 * top banner, the side-menu navigation, the bottom notification bar and the rating dialog. A
 * MyBddParam built in setUp on the app's local database lets the tests seed and read the stored
 * connection and launch count that the activity also uses. Building another GestionActivity on
 * that same store stands for a later launch of the app. shown settles pending work before it reads
 * the fragment in the main container, and animate advances the looper clock so the bar's animated
 * visibility has reached its final value.
 */
package com.torberex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torberex.app.ConnexionActivity;
import com.torberex.app.GestionActivity;
import com.torberex.app.HomePageFragment;
import com.torberex.app.MoreCreditFragment;
import com.torberex.app.NotificationsFragment;
import com.torberex.app.ParametresFragment;
import com.torberex.app.ProfileFragment;
import com.torberex.app.R;
import com.torberex.app.RankingFragment;
import com.torberex.app.SearchFragment;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.utils.ConstApp;
import com.torberex.utils.MyBdd;
import com.torberex.utils.MyBddParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's banner, side menu, bottom notification bar and rating popup. */
@RunWith(RobolectricTestRunner.class)
public class GestionActivityTest extends AppHarness {

	/**
	 * Handle on the stored parameters, rebuilt before each test; it reads and writes the same rows
	 * as the activity under test.
	 */
	MyBddParam bp;

	@Before
	public void setUp() throws Exception {
		// Built on the application context, so it reaches the database the activity opens, not a
		// separate copy.
		bp = new MyBddParam(new MyBdd(RuntimeEnvironment.getApplication()).getLink());
	}

	private static Fragment shown(GestionActivity g) {
		// Settling first applies the fragment transaction a click queued; without it
		// findFragmentById could still return the previous screen.
		AppHarness.settle();
		return g.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main);
	}

	/** Runs the main looper's clock on, so the bar's height animations end. */
	private static void animate() {
		// One second of looper time is assumed to be longer than any of the bar's height
		// animations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void bannerShowsTheStoredUserThenTheServersAndRevokedTokenSignsOut() {
		InfosUser alice = serverUser(server, "alice");
		// A nonzero count is a precondition here, since with zero the badge assertions below would
		// not test the "+n" form.
		assertTrue(alice.getTotalNotif() > 0);

		GestionActivity gestion = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		// The name is awaited because the banner may fill in after the screen appears.
		AppHarness.waitFor(() -> text(gestion, R.id.textView_nom).equals("Alice"));
		assertEquals("+" + alice.getTotalNotif(), text(gestion, R.id.tv_nb_notif));
		assertEquals(View.VISIBLE, gestion.findViewById(R.id.tv_nb_notif).getVisibility());
		assertEquals(alice.getPOINTS_RESTANT() + " credits", text(gestion, R.id.tv_credit_top));

		// Overwrites the stored token so the next launch starts with a connection the server
		// refuses.
		bp.setInfosConnexion(new InfosConnexion(ConstApp.TYPE_CONNECT.MANUAL, "alice@stub.test", "revoked"));
		GestionActivity revoked = Robolectric.buildActivity(GestionActivity.class).setup().get();
		// The stored user's name is already shown before the server's refusal arrives and closes
		// the activity.
		assertEquals("Alice", text(revoked, R.id.textView_nom));
		AppHarness.waitFor(revoked::isFinishing);
		// The refused token also removes the stored connection, so the next launch has to show the
		// login form.
		assertFalse(bp.hasConnexion());
	}

	@Test
	public void sideMenuEntriesOpenTheirScreensAndSignOutReturnsToTheForm() {
		GestionActivity gestion = AppHarness.openMainScreen("bruno@stub.test", "bruno-pass", null);
		// Entries and expected screens are paired by index; the last pair is home, so the loop
		// ends back on the home page.
		int[] entries = {R.id.tv_profile, R.id.tv_search_user, R.id.tv_ranking, R.id.tv_notifications,
				R.id.tv_more_credit, R.id.tv_settings, R.id.tv_home};
		Class<?>[] screens = {ProfileFragment.class, SearchFragment.class, RankingFragment.class, NotificationsFragment.class,
				MoreCreditFragment.class, ParametresFragment.class, HomePageFragment.class};
		for (int i = 0; i < entries.length; i++) {
			// The menu is opened again before every entry, so each screen is reached through the
			// menu rather than from the previous screen.
			gestion.findViewById(R.id.imageView_bt_menu).performClick();
			gestion.findViewById(entries[i]).performClick();
			assertEquals(screens[i], shown(gestion).getClass());
		}
		gestion.findViewById(R.id.tv_deconnection).performClick();
		// Sign-out finishes the activity at once, so no waitFor is needed.
		assertTrue(gestion.isFinishing());
		assertFalse(bp.hasConnexion());
		ConnexionActivity launcher = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
		assertNotNull(launcher.findViewById(R.id.et_identifiant));
		// With no stored connection the launcher stays on its form and starts no other activity.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void bottomBarShowsNotificationsClosesAndOpensTheNotifications() {
		GestionActivity gestion = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		animate();
		View bar = gestion.findViewById(R.id.rl_bar_bas_notif);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The count comes from the stored user, the same record the bar reads.
		assertEquals("+" + bp.getInfosUser().getTotalNotif(), text(gestion, R.id.tv_bar_bas_notif_nb_notif));
		gestion.findViewById(R.id.iv_bar_bas_notif_close).performClick();
		animate();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(HomePageFragment.class, shown(gestion).getClass());

		// A fresh launch on the same stored state shows the bar again, so closing it only lasted
		// for the previous instance.
		GestionActivity again = Robolectric.buildActivity(GestionActivity.class).setup().get();
		AppHarness.settle();
		animate();
		assertEquals(View.VISIBLE, again.findViewById(R.id.rl_bar_bas_notif).getVisibility());
		again.findViewById(R.id.tv_bar_bas_notif_nb_notif).performClick();
		assertEquals(NotificationsFragment.class, shown(again).getClass());
		animate();
		assertEquals(View.GONE, again.findViewById(R.id.rl_bar_bas_notif).getVisibility());
	}

	@Test
	public void ratingPopupOnLaunchFiveNotSixAndNotAgainAfterYes() {
		// Seeding 4 makes the sign-in below the fifth launch, the one that shows the popup.
		bp.setParam(MyBddParam.NB_LAUNCH, "4");
		GestionActivity launch5 = AppHarness.openMainScreen("carla@stub.test", "carla-pass", null);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());

		Robolectric.buildActivity(GestionActivity.class).setup();
		assertEquals(6, bp.getNbLaunch());
		// The latest dialog is still the same object, so the sixth launch opened no new popup.
		assertSame(popup, ShadowDialog.getLatestDialog());

		popup.findViewById(R.id.rating_button_yes).performClick();
		Intent store = shadowOf(launch5).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.torberex.app", store.getDataString());
		assertFalse(popup.isShowing());

		// Seeding 19 makes the next launch the twentieth; after Yes was pressed it also opens no
		// new dialog.
		bp.setParam(MyBddParam.NB_LAUNCH, "19");
		Robolectric.buildActivity(GestionActivity.class).setup();
		assertEquals(20, bp.getNbLaunch());
		assertSame(popup, ShadowDialog.getLatestDialog());
	}
}
