/*
 * Wraps one tab header: its title, parenthesis label, triangle marker and bottom separator. The
 * include root is kept in onglet as the click target. active and desactive switch both labels to
 * the selected or unselected colour and show or hide the triangle and the separator.
 */
package com.torberex.app.include;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.app.R;

public class OngletHp {
    Resources rs;
    MyFonts mf;
    public TextView titre, titre_parenthese;
    public ImageView triange;
    public View separateur_bas, onglet;

    public OngletHp(View include, Resources rs, MyFonts mf) {
        MyFonts.setFontForAll(include, mf.getLatoReg());
        this.rs = rs;
        this.mf = mf;
        titre = (TextView) include.findViewById(R.id.titre);
        titre_parenthese = (TextView) include.findViewById(R.id.titre_parenthese);
        triange = (ImageView) include.findViewById(R.id.triangle);
        separateur_bas = include.findViewById(R.id.separateur_bas);
        onglet = include;

        // Applied after setFontForAll, so the title is bold while the other texts keep the regular
        // font.
        titre.setTypeface(mf.getLatoBold());
    }

    public void active() {
        titre.setTextColor(rs.getColor(R.color.hp_onglet_selected));
        titre_parenthese.setTextColor(rs.getColor(R.color.hp_onglet_selected));
        triange.setVisibility(View.VISIBLE);
        separateur_bas.setVisibility(View.VISIBLE);
    }

    public void desactive() {
        titre.setTextColor(rs.getColor(R.color.hp_onglet_unselected));
        titre_parenthese.setTextColor(rs.getColor(R.color.hp_onglet_unselected));
        // INVISIBLE rather than GONE keeps the space, so a deselected tab header keeps its size.
        triange.setVisibility(View.INVISIBLE);
        separateur_bas.setVisibility(View.INVISIBLE);
    }
}
