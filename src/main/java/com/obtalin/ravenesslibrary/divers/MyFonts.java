/*
 * Loads four typefaces from assets in the constructor and hands them out through getters. The
 * static setFontForAll walks a view tree recursively and applies one typeface.
 */
package com.obtalin.ravenesslibrary.divers;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's typefaces, loaded once from assets/fonts.
 */
public class MyFonts {
	private Typeface latoReg, latoBold, latoBla, gothamUltra;

	public MyFonts(AssetManager assets) {
		latoReg = Typeface.createFromAsset(assets, "fonts/Lato-Regular.ttf");
		latoBold = Typeface.createFromAsset(assets, "fonts/Lato-Bold.ttf");
		latoBla = Typeface.createFromAsset(assets, "fonts/Lato-Black.ttf");
		gothamUltra = Typeface.createFromAsset(assets, "fonts/Gotham-Ultra.ttf");
	}

	/**
	 * Sets the typeface on v and on every TextView below it.
	 */
	public static void setFontForAll(View v, Typeface tf) {
		// ViewGroups are descended into rather than styled; only leaf TextViews, including
		// subclasses such as EditText and Button, get the typeface.
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++)
				setFontForAll(vg.getChildAt(i), tf);
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(tf);
		}
	}

	public Typeface getLatoReg() {
		return latoReg;
	}

	public Typeface getLatoBold() {
		return latoBold;
	}

	public Typeface getLatoBla() {
		return latoBla;
	}

	public Typeface getGothamUltra() {
		return gothamUltra;
	}
}
