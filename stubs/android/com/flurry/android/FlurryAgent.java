package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK (its served versions lack init(Context, String)).
 * Only the members the app calls; it records nothing.
 */
public final class FlurryAgent {

	public static void setLogEnabled(boolean enabled) {
	}

	public static void init(Context context, String apiKey) {
	}
}
