package com.torberex;

import com.torberex.app.ConnexionActivity;
import com.torberex.app.GestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

		GestionActivity gestion = AppHarness.submitForm(activity, System.getProperty("identifier"), System.getProperty("secret", ""), null);
		if (gestion == null) {
			System.out.print(AppHarness.screenText(activity));
			return;
		}
		System.out.println("=== " + gestion.getClass().getSimpleName() + " ===");
		System.out.print(AppHarness.screenText(gestion));
	}
}
