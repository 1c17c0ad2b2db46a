/*
 * Delivers push messages as the push service does: a RECEIVE broadcast whose extras carry TYPE and
 * details. The receiver starts GcmIntentService, which the test runs itself, and the notification
 * it posts is checked for title and text. A GestionActivity is then built from the intent saved in
 * that notification and must show a profile or a match. A second test rotates such an activity and
 * checks that the back stack survives.
 */
package com.torberex.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.torberex.AppHarness;
import com.torberex.app.BetMatchFragment;
import com.torberex.app.GestionActivity;
import com.torberex.app.HomePageFragment;
import com.torberex.app.ProfileFragment;
import com.torberex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends AppHarness {

	/**
	 * One application object serves for broadcasts, services and notifications.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void eachPushTypeNotifiesAndOpensTheProfileOrTheMatch() {
		AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);

		// TYPE 0, 2 and 4 carry a player ID and open a profile; TYPE 1 and 3 carry a match ID and
		// teams and open the match.
		open(push("Jake sent you a friend request", "TYPE", "0", "PSEUDO", "Jake", "ID", "8"), ProfileFragment.class, "Jake");
		open(push("Jake challenged you to bet on Football: Paris vs Marseille", "TYPE", "1", "PSEUDO", "Jake", "ID", "101",
				"TEAM1", "Paris", "TEAM2", "Marseille", "TYPE_SPORT", "FOOTBALL"), BetMatchFragment.class, "Marseille");
		open(push("Jake accepted your friend request", "TYPE", "2", "PSEUDO", "Jake", "ID", "8"), ProfileFragment.class, "Jake");
		open(push("You won 340 credits on Football: Lyon vs Monaco", "TYPE", "3", "ID", "102", "HAS_WON", "true", "GAINS", "340",
				"LIGUE", "Ligue 1", "TYPE_SPORT", "FOOTBALL", "TEAM1", "Lyon", "TEAM2", "Monaco"), BetMatchFragment.class, "Monaco");
		open(push("You have a new godchild: Jake", "TYPE", "4", "PSEUDO", "Jake", "ID", "8"), ProfileFragment.class, "Jake");
	}

	/** The phone turned on an opened profile: the same two screens, then back leads home and out. */
	@Test
	public void aTurnedScreenKeepsTheOpenedProfileAndItsWayBack() {
		AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		Notification n = push("Jake sent you a friend request", "TYPE", "0", "PSEUDO", "Jake", "ID", "8");
		// The intent inside the notification's PendingIntent is used to start the activity, just
		// as tapping the notification would.
		ActivityController<GestionActivity> c = Robolectric.buildActivity(GestionActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		AppHarness.settle();
		// recreate destroys the activity and builds it again with its saved state, as when the
		// phone turns.
		GestionActivity g = c.recreate().get();
		AppHarness.settle();
		// Home and the profile on top give two entries.
		assertEquals(2, g.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(g.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main) instanceof ProfileFragment);
		g.onBackPressed();
		AppHarness.settle();
		assertTrue(g.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main) instanceof HomePageFragment);
		assertFalse(g.isFinishing());
		g.onBackPressed();
		// With home as the only screen, back finishes the activity.
		assertTrue(g.isFinishing());
	}

	/** Delivers the message as the push service does, runs the service the receiver started, returns its notification. */
	private Notification push(String expectedText, String... extras) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications from earlier pushes are cleared, so the count of 1 below refers only to
		// this message.
		manager.cancelAll();
		ShadowNotificationManager nm = shadowOf(manager);
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.torberex.app");
		// Extras come in key and value pairs; an odd count would throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(message);
		AppHarness.settle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric records a started service without running it, so the test builds the service
		// and calls handleIntent itself.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

		assertEquals(1, nm.size());
		Notification n = nm.getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(expectedText, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		return n;
	}

	private void open(Notification n, Class<? extends Fragment> shown, String text) {
		final GestionActivity g = Robolectric.buildActivity(GestionActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		// The waitFor passes once the text appears anywhere in the activity.
		AppHarness.waitFor(() -> AppHarness.screenText(g).contains(text));
		Fragment f = g.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main);
		// On failure, the message names the fragment actually shown.
		assertTrue(f.getClass().getSimpleName(), shown.isInstance(f));
	}
}
