/*
 * Applies the regular Lato font to the legal settings view; update has no body and changes
 * nothing.
 */
package com.torberex.app.include;

import android.view.View;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.app.GestionActivity;

public class ParamLegal {

	
	public ParamLegal (GestionActivity mGestionActivity, View include) {
		MyFonts.setFontForAll(include, mGestionActivity.getMyFonts().getLatoReg());

	}

	public void update() {
		
	}
}
