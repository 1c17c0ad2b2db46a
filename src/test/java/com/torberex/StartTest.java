/*
 * Checks where the app lands at launch. With no stored session, ConnexionActivity shows the
 * sign-in form and starts nothing. With a session written to the local database beforehand, it
 * forwards to GestionActivity, which opens on the home page and keeps the session.
 */
package com.torberex;

import com.torberex.app.ConnexionActivity;
import com.torberex.app.GestionActivity;
import com.torberex.app.HomePageFragment;
import com.torberex.app.R;
import com.torberex.objet.InfosConnexion;
import com.torberex.utils.MyBdd;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {


	@Test
	public void launcherShowsTheSignInForm() {
		ConnexionActivity activity = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
		AppHarness.settle();
		assertNotNull(activity.findViewById(R.id.et_identifiant));
		assertNotNull(activity.findViewById(R.id.spinner_pays));
		// Without a stored session the launcher starts no other activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void storedSessionOpensTheMainScreenWithTheHomePage() throws Exception {
		// Storing a session before the launcher is built stands for a sign-in on a previous run.
		MyBddParam bp = new MyBddParam(new MyBdd(RuntimeEnvironment.getApplication()).getLink());
		// A real token is fetched from the web service with a MANUAL sign-in, so the stored
		// session is one the server accepts.
		String token = new WsApi(RuntimeEnvironment.getApplication())
				.getMyToken("MANUAL", "alice@stub.test", "alice-pass", "", "", "", false).getMY_ACCESS_TOKEN();
		bp.setInfosConnexion(new InfosConnexion("MANUAL", "alice@stub.test", token));

		ConnexionActivity activity = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GestionActivity.class.getName(), started.getComponent().getClassName());

		// GestionActivity is built from the exact intent the launcher sent.
		GestionActivity gestion = Robolectric.buildActivity(GestionActivity.class, started).setup().get();
		AppHarness.settle();
		assertTrue(gestion.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main) instanceof HomePageFragment);
		assertFalse(gestion.isFinishing());
		// The session is still stored after the main screen has opened.
		assertTrue(bp.hasConnexion());
	}
}
