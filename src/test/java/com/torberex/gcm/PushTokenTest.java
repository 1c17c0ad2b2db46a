/*
 * Checks that the app sends its push token to the server and sends it again after the token
 * changes. After signing in through the harness, the token from InstanceID must appear as
 * GCM_REGISTER_ID in the server's user info. The stored instance ID is then cleared, and the
 * listener service is started. After that, the new token must replace the old one. Each waitFor
 * condition rereads the server through serverToken every time it is evaluated.
 */
package com.torberex.gcm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonParser;
import com.torberex.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest extends AppHarness {


	@Test
	public void tokenIsSentAfterTheUserInfoAndAgainOnRefresh() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		final String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM");
		AppHarness.waitFor(() -> serverToken().equals(token));

		// The instance ID is reset: a new token, and the system starts the listener service.
		app.getSharedPreferences("instance_id", Context.MODE_PRIVATE).edit().clear().commit();
		final String refreshed = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM");
		// The new token must differ from the first one, or the second wait could pass on the token
		// the server already holds.
		assertNotEquals(token, refreshed);
		// Plays the system's refresh: the listener service is created and given one start command
		// with flags 0 and start ID 1, and nothing else here would resend the token.
		Robolectric.buildService(GcmInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
				.create().startCommand(0, 1);
		AppHarness.waitFor(() -> serverToken().equals(refreshed));
	}

	private String serverToken() {
		// Parses the signed-in player's info JSON from the harness's server and reads its
		// GCM_REGISTER_ID field as a string.
		return JsonParser.parseString(server.userInfo("alice@stub.test")).getAsJsonObject().get("GCM_REGISTER_ID").getAsString();
	}
}
