/*
 * Checks that the cp parameter of an install-referrer broadcast is stored as the sponsor code and
 * used when the next account is created. The first test sends the broadcast through the app, then
 * signs up a new player. It checks on the server that this player is linked to the sponsor. The
 * second test calls the receiver directly and reads the code back from the local parameter store
 * after each call, so each call sees what earlier ones stored.
 */
package com.torberex.utils;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torberex.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InstallRefererTest extends AppHarness {

	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void referrerSponsorCodeLinksTheNextCreatedAccountToItsSponsor() {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=friend&cp=ALICE01"));
		AppHarness.settle();
		assertEquals("ALICE01", bddParam().getRefererCodeParrain());

		AppHarness.openMainScreen("zoe@stub.test", "zoe-pass", "Zoe");
		JsonObject zoe = JsonParser.parseString(server.userInfo("zoe@stub.test")).getAsJsonObject();
		assertTrue(zoe.get("HAS_PARRAIN").getAsBoolean());
		assertEquals("Alice", zoe.get("NOM_PARRAIN").getAsString());
	}

	@Test
	public void referrerParsingKeepsTheCpValue() {
		assertEquals("BRUNO02", receive("utm_source=google&cp=BRUNO02&utm_medium=cpc"));
		// The value is URL-decoded: %2B becomes a plus sign and %20 a space.
		assertEquals("AB+C D", receive("utm_source=x&cp=AB%2BC%20D"));
		assertEquals("CARLA03", receive("utm_campaign&cp=CARLA03"));
		// A referrer with no cp leaves the code from the previous call in place, so this line
		// relies on the call just above it.
		assertEquals("CARLA03", receive("utm_source=google&utm_medium=cpc"));
	}

	private String receive(String referrer) {
		new InstallReferer().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		return bddParam().getRefererCodeParrain();
	}

	private MyBddParam bddParam() {
		return new MyBddParam(new MyBdd(app).getLink());
	}
}
