package com.torberex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obtalin.ravenesslibrary.divers.VolleySingleton;
import com.torberex.app.ConnexionActivity;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;
import com.torberex.objet.InfosUser;
import com.torberex.utils.WsApi;

import com.torberex.stub.WebServiceStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the web-service replacement started in-process for each test and WsApi
 * pointed at it, the main looper run until the app's background work has come back, and what a
 * screen shows.
 */
public abstract class AppHarness {

	protected WebServiceStub server;

	@Before
	public void startServer() throws Exception {
		// Each test is a fresh app process: the app-wide image loader of an earlier one, with
		// answers its looper never delivered, is not kept.
		Field volley = VolleySingleton.class.getDeclaredField("mInstance");
		volley.setAccessible(true);
		volley.set(null, null);
		server = WebServiceStub.start(0);
		System.setProperty("torberex.api.url", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Signs in through the launcher's form as a user does ("Sign in", or "Create account" with a
	 * pseudo) and opens the main screen it starts, with its first answers in.
	 */
	public static GestionActivity openMainScreen(String identifier, String secret, String pseudoForCreation) {
		return submitForm(Robolectric.buildActivity(ConnexionActivity.class).setup().get(), identifier, secret, pseudoForCreation);
	}

	/** Fills and sends the form; the main screen it opens, or null when the form shows an error. */
	public static GestionActivity submitForm(final ConnexionActivity connexion, String identifier, String secret, String pseudoForCreation) {
		((EditText) connexion.findViewById(R.id.et_identifiant)).setText(identifier);
		((EditText) connexion.findViewById(R.id.et_secret)).setText(secret);
		if (pseudoForCreation != null) {
			((EditText) connexion.findViewById(R.id.et_pseudo)).setText(pseudoForCreation);
			connexion.findViewById(R.id.bt_create_account).performClick();
		} else {
			connexion.findViewById(R.id.bt_connexion).performClick();
		}
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(connexion).getNextStartedActivity()) != null
				|| ((TextView) connexion.findViewById(R.id.tv_error)).length() > 0);
		if (next[0] == null) return null;
		final GestionActivity gestion = Robolectric.buildActivity(GestionActivity.class, next[0]).setup().get();
		waitFor(() -> gestion._bddParam.getInfosUser().ID != 0);
		settle();
		return gestion;
	}

	/**
	 * Runs the main looper, its clock following, until the condition holds (AsyncTasks and Volley
	 * work on real threads; ImageLoader hands its answers on after 100 ms).
	 */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (condition.call()) return;
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets pending background work finish for half a second, running the looper and its clock. */
	public static void settle() {
		final long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Lets the list's pending pages come in, taps v while the web service has not answered yet (it
	 * answers one request at a time) and returns how many rows the list shows meanwhile.
	 */
	public int rowsWhileLoading(View v, ViewGroup list) {
		settle();
		synchronized (server) {
			v.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return list.getChildCount();
		}
	}

	/** Runs r with the web service out of reach through api, as when the network drops. */
	public static void offline(WsApi api, Runnable r) {
		try {
			Field url = WsApi.class.getDeclaredField("URL_BASE");
			url.setAccessible(true);
			Object online = url.get(api);
			url.set(api, "http://127.0.0.1:1/api/"); // nothing listens on port 1
			r.run();
			settle();
			url.set(api, online);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The list's last row shown while the web service is out of reach, then its top again. */
	public static void lastRowOffline(WsApi api, ListView lv) {
		offline(api, () -> lv.setSelection(lv.getCount() - 1));
		lv.setSelection(0);
		settle();
	}

	public static String text(GestionActivity g, int id) {
		return ((TextView) g.findViewById(id)).getText().toString();
	}

	/** The player as the server has it now. */
	public static InfosUser serverUser(WebServiceStub server, String name) {
		return new Gson().fromJson(server.userInfo(name + "@stub.test"), InfosUser.class);
	}

	/** The texts of the visible text views under v (an empty field's hint in brackets), one a line. */
	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	public static String screenText(Activity a) {
		return screenText(a.getWindow().getDecorView());
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && ((TextView) v).getHint() != null) t = "[" + ((TextView) v).getHint() + "]";
			if (t.length() > 0) sb.append(t).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}
}
