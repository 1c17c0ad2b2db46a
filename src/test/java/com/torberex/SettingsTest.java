/*
 * Covers the settings screens for alice, who is signed in again before each test. It saves pseudo,
 * email and country, and checks that these reach both the server and the locally stored user
 * record. Saving runs as a chain that stops at the first field with an error. It also deletes the
 * account after confirming the dialog and sets each notification checkbox, including several taps
 * made while the test thread holds the server object's lock. Last, it checks that the invite
 * button shares the sponsor code.
 */
package com.torberex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.objet.Pays;
import com.torberex.utils.WsApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHarness {

	/**
	 * A fresh main screen is opened by setUp before each test.
	 */
	GestionActivity g;

	@Before
	public void setUp() throws Exception {
		g = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
	}

	/** Pseudo|email|country as the server holds them, or as the settings store holds them. */
	String onServer() {
		// The record is read from the server anew on each call.
		return line(serverUser(server, "alice"));
	}

	static String line(InfosUser u) {
		return u.getPseudoFull() + "|" + u.EMAIL + "|" + u.CODE_PAYS;
	}

	/** Fills the personal form (the country picked from the spinner's list) and taps Save. */
	void save(String pseudo, String email, String codePays) {
		((EditText) g.findViewById(R.id.et_pseudo)).setText(pseudo);
		((EditText) g.findViewById(R.id.et_email)).setText(email);
		Spinner spinner = (Spinner) g.findViewById(R.id.spinner_pays);
		// The loop selects each position whose code matches; if no code matches, the spinner keeps
		// its current choice.
		for (int i = 0; i < spinner.getCount(); i++)
			if (((Pays) spinner.getItemAtPosition(i)).CODE.equals(codePays)) spinner.setSelection(i);
		g.findViewById(R.id.bt_validation).performClick();
	}

	/** An error line's text while it is open (height not 0). */
	String errorLine(int id) {
		TextView tv = (TextView) g.findViewById(id);
		// Error lines are closed by a height of 0, not by visibility, so a closed line gives "".
		return tv.getLayoutParams().height == 0 ? "" : tv.getText().toString();
	}

	@Test
	public void personalSettingsSavePseudoEmailAndCountry() {
		ProfileTest.menu(g, R.id.tv_settings);
		save("Alicia", "alicia@example.org", "IT");
		// The stored country is waited for because it is the last step of the chain; the earlier
		// fields are checked after it.
		AppHarness.waitFor(() -> line(g._bddParam.getInfosUser()).endsWith("|IT"));
		assertEquals("Alicia|alicia@example.org|IT", onServer());
		assertEquals("Alicia|alicia@example.org|IT", line(g._bddParam.getInfosUser()));
		assertEquals("Alicia", text(g, R.id.textView_nom));
	}

	/** Pseudo, then email, then country: an error shows on its line and stops what follows. */
	@Test
	public void anErrorStopsTheChainOfSaves() {
		ProfileTest.menu(g, R.id.tv_settings);
		save("", "new@example.org", "IT");
		AppHarness.waitFor(() -> !errorLine(R.id.tv_error_pseudo).isEmpty());
		// Letting remaining work run after the error shows means the server check below proves the
		// later saves never happened.
		AppHarness.settle();
		assertEquals("The pseudo cannot be empty", errorLine(R.id.tv_error_pseudo));
		assertEquals("Alice|alice@stub.test|FR", onServer());

		save("Alicia", "not an address", "IT");
		AppHarness.waitFor(() -> !errorLine(R.id.tv_error_email).isEmpty());
		AppHarness.settle();
		assertEquals("|This is not a valid email address", errorLine(R.id.tv_error_pseudo) + "|" + errorLine(R.id.tv_error_email));
		// The pseudo was saved because it comes first; the email error stopped both the email and
		// the country.
		assertEquals("Alicia|alice@stub.test|FR", onServer());
	}

	@Test
	public void deleteAccountAsksThenSignsOutAndTheSessionIsGone() throws Exception {
		InfosConnexion session = g._bddParam.getInfosConnexion();
		ProfileTest.menu(g, R.id.tv_settings);
		g.findViewById(R.id.tv_delete_account).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Are you sure?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog ends the main activity.
		AppHarness.waitFor(() -> g.isFinishing());
		assertFalse(g._bddParam.hasConnexion());
		assertNull(server.userInfo("alice@stub.test"));
		ExceptionBase refused = null;
		try {
			// The token saved before the deletion is sent straight to the web service; if no
			// ExceptionBase came, refused would stay null and the check below would fail.
			new WsApi(g).getUserInfo(session);
		} catch (ExceptionBase e) {
			refused = e;
		}
		assertEquals(10403, refused.codeCustom); // the old session no longer works
	}

	@Test
	public void eachNotificationBoxSendsItsSettingAndReopeningShowsTheStoredValues() {
		ProfileTest.menu(g, R.id.tv_settings);
		g.findViewById(R.id.include_onglet_p_settings).performClick();
		int[] boxes = {R.id.cb_add_me_as_friend, R.id.cb_accept_friend_request, R.id.cb_challenge_me, R.id.cb_lost_bet, R.id.cb_won_bet};
		// all on at first; each tap turns one off, then the second and fourth go back on
		int[] taps = {0, 1, 2, 3, 4, 1, 3};
		// after[i] gives the five server flags in box order after tap i; for example, tap index 1
		// turns "00000" into "01000".
		String[] after = {"01111", "00111", "00011", "00001", "00000", "01000", "01010"};
		for (int i = 0; i < taps.length; i++) {
			// Copied into a local so the lambda can capture it.
			String expected = after[i];
			g.findViewById(boxes[taps[i]]).performClick();
			AppHarness.waitFor(() -> {
				InfosUser u = serverUser(server, "alice");
				// The flags are listed in the same order as the boxes array.
				boolean[] f = {u.NOTIF_FRIEND_REQUEST, u.NOTIF_FRIEND_ACCEPTED, u.NOTIF_CHALLENGE, u.NOTIF_BET_LOST, u.NOTIF_BET_WON};
				String s = "";
				for (boolean b : f) s += b ? "1" : "0";
				return s.equals(expected);
			});
		}
		AppHarness.settle();
		ProfileTest.menu(g, R.id.tv_home);
		// Leaving for home and opening settings again shows what the screen reads back, not what
		// was last tapped.
		ProfileTest.menu(g, R.id.tv_settings);
		String shown = "";
		for (int b : boxes) shown += ((CheckBox) g.findViewById(b)).isChecked() ? "1" : "0";
		assertEquals("01010", shown);

		// three taps while the web service is still busy with the first: each setting is sent
		synchronized (server) {
			// These taps happen while this thread holds the server object's monitor.
			for (int i = 0; i < 3; i++) g.findViewById(boxes[i]).performClick();
		}
		AppHarness.waitFor(() -> {
			InfosUser u = serverUser(server, "alice");
			// Starting from "01010", the three taps turn the first three flags into on, off and
			// on.
			return u.NOTIF_FRIEND_REQUEST && !u.NOTIF_FRIEND_ACCEPTED && u.NOTIF_CHALLENGE;
		});
	}

	@Test
	public void inviteAFriendSharesTheSponsorCode() {
		ProfileTest.menu(g, R.id.tv_more_credit);
		g.findViewById(R.id.bt_invite_friend).performClick();
		Intent share = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// "%3D" is the URL encoding of "=", so the link carries cp=ALICE01.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("&referrer=cp%3DALICE01"));
	}
}
