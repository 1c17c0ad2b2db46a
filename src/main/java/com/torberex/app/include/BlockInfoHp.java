/*
 * Holds the title, value and evolution text views of one home-page info block; callers fill them
 * through the public fields. evoGreen, evoRed and evoGris only change the evolution text colour to
 * the matching color resource.
 */
package com.torberex.app.include;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.app.R;

public class BlockInfoHp {
    public TextView titre;
    public TextView evolution;
    public TextView value;
    Resources rs;
    MyFonts mf;

    public BlockInfoHp(View include, Resources rs, MyFonts mf) {
        MyFonts.setFontForAll(include, mf.getLatoReg());
        this.rs = rs;
        this.mf = mf;
        titre = (TextView) include.findViewById(R.id.titre);
        value = (TextView) include.findViewById(R.id.value);
        evolution = (TextView) include.findViewById(R.id.evolution);
    }

    public void evoGreen() {
        evolution.setTextColor(rs.getColor(R.color.hp_evo_green));
    }

    public void evoRed() {
        evolution.setTextColor(rs.getColor(R.color.hp_evo_red));
    }

    public void evoGris() {
        evolution.setTextColor(rs.getColor(R.color.hp_evo_gris));
    }
}
