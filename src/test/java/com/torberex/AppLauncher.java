package com.torberex;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torberex.app.ConnexionActivity;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the launcher does (Robolectric's part only) and prints what its screen
 * shows: mvn test -Dtest=AppLauncher [-Dtorberex.api.url=http://127.0.0.1:8080/api/]
 * With -Didentifier=... -Dsecret=... it fills the form, taps "Sign in" and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() {
		ConnexionActivity activity = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
		AppHarness.settle();
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		System.out.print(AppHarness.screenText(activity));
		if (System.getProperty("identifier") == null) return;

		((EditText) activity.findViewById(R.id.et_identifiant)).setText(System.getProperty("identifier"));
		((EditText) activity.findViewById(R.id.et_secret)).setText(System.getProperty("secret", ""));
		activity.findViewById(R.id.bt_connexion).performClick();
		final Intent[] next = new Intent[1];
		AppHarness.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
				|| ((TextView) activity.findViewById(R.id.tv_error)).length() > 0);
		if (next[0] == null) {
			System.out.print(AppHarness.screenText(activity));
			return;
		}
		GestionActivity gestion = Robolectric.buildActivity(GestionActivity.class, next[0]).setup().get();
		AppHarness.settle();
		System.out.println("=== " + gestion.getClass().getSimpleName() + " ===");
		System.out.print(AppHarness.screenText(gestion));
	}
}
