/*
 * One end-to-end scenario against the in-process web-service stub. It creates an account with a
 * stored referer code, checks the stored session and the sponsor recorded on the server, signs
 * out, fails a sign-in with a wrong secret, and signs in again.
 */
package com.torberex;

import android.widget.EditText;
import android.widget.TextView;

import com.torberex.app.ConnexionActivity;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;
import com.torberex.utils.MyBdd;
import com.torberex.utils.MyBddParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create an account, sign out, a wrong secret, sign in again. */
@RunWith(RobolectricTestRunner.class)
public class ConnexionTest extends AppHarness {


	@Test
	public void createAccountSignOutWrongSecretSignInAgain() {
		// Opens the same app database the activities use, so settings written here reach
		// ConnexionActivity and the app's writes can be read back through bp.
		MyBddParam bp = new MyBddParam(new MyBdd(RuntimeEnvironment.getApplication()).getLink());
		// Must be stored before the form is sent, because connexion reads getRefererCodeParrain
		// when it requests the token.
		bp.setRefererCodeParrain("ALICE01");

		GestionActivity gestion = AppHarness.openMainScreen("zoe@stub.test", "zoe-pass", "Zoe");
		assertTrue(bp.hasConnexion());
		assertEquals("zoe@stub.test", bp.getInfosConnexion().getIdOAuth());
		// isNew reflects the server's flag from the create-account path.
		assertTrue(bp.isNew());
		assertTrue(server.userInfo("zoe@stub.test").contains("\"NOM_PARRAIN\":\"Alice\""));
		assertTrue(AppHarness.screenText(gestion).contains("Zoe"));

		// Signing out must finish the main screen and clear the stored session.
		gestion.findViewById(R.id.tv_deconnection).performClick();
		assertTrue(gestion.isFinishing());
		assertFalse(bp.hasConnexion());

		// Built fresh now that no session is stored, so it stays on the form instead of starting
		// GestionActivity.
		ConnexionActivity form = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
		((EditText) form.findViewById(R.id.et_identifiant)).setText("zoe@stub.test");
		((EditText) form.findViewById(R.id.et_secret)).setText("not-her-pass");
		form.findViewById(R.id.bt_connexion).performClick();
		final TextView error = (TextView) form.findViewById(R.id.tv_error);
		AppHarness.waitFor(() -> error.length() > 0);
		assertEquals("Wrong identifier or secret", error.getText().toString());
		// A failed sign-in starts no activity and stores no session.
		assertNull(shadowOf(form).getNextStartedActivity());
		assertFalse(bp.hasConnexion());

		gestion = AppHarness.openMainScreen("zoe@stub.test", "zoe-pass", null);
		// Signing in to an existing account reports it as not new.
		assertFalse(bp.isNew());
		assertFalse(gestion.isFinishing());
		assertTrue(AppHarness.screenText(gestion).contains("Zoe"));
	}
}
