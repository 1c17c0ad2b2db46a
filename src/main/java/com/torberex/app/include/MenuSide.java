/*
 * Wires the side drawer menu. Each entry calls the matching display method on GestionActivity and
 * then closes the drawer anchored at Gravity.RIGHT. Logout calls deconnection and leaves the
 * drawer as is. No state is kept apart from the views and the font set.
 */
package com.torberex.app.include;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;
import com.torberex.utils.MyBddParam;

public class MenuSide {
    MyFonts mf;
    TextView tvHome, tvProfile, tvSearchUser, tvRanking, tvNotifications, tv_more_credit,
            tv_titre_top, tvLogout, tv_settings;

    public MenuSide(final GestionActivity gestionActivity, Context mContext, View include, final MyBddParam _bddParam, MyFonts mf) {
        this.mf = mf;
        MyFonts.setFontForAll(include, mf.getLatoReg());
        // This empty click listener makes the menu panel clickable. Taps on its empty areas are
        // then consumed by the panel rather than passing to views behind the drawer.
        include.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        tv_titre_top = (TextView) include.findViewById(R.id.tv_titre_top);
        // Set after setFontForAll so this title overrides the regular font applied to the whole
        // menu.
        tv_titre_top.setTypeface(mf.getGothamUltra());

        tvHome = (TextView) include.findViewById(R.id.tv_home);
        tvHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gestionActivity.afficheHomePage();
                gestionActivity.menuLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        tv_more_credit = (TextView) include.findViewById(R.id.tv_more_credit);
        // The string resource is parsed as HTML so that its markup shows as styled text.
        tv_more_credit.setText(Html.fromHtml(mContext.getString(R.string.get_more_credit)));
        tv_more_credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gestionActivity.afficheMoreCredit();
                gestionActivity.menuLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        tvProfile = (TextView) include.findViewById(R.id.tv_profile);
        tvProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // User info is read from _bddParam at click time, so the profile opened reflects
                // the stored data at that moment.
                gestionActivity.afficheProfile(_bddParam.getInfosUser());
                gestionActivity.menuLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        tvSearchUser = (TextView) include.findViewById(R.id.tv_search_user);
        tvSearchUser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gestionActivity.afficheSearchUser();
                gestionActivity.menuLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        tvRanking = (TextView) include.findViewById(R.id.tv_ranking);
        tvRanking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gestionActivity.afficheRanking();
                gestionActivity.menuLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        tvNotifications = (TextView) include.findViewById(R.id.tv_notifications);
        tvNotifications.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gestionActivity.afficheNotifications();
                gestionActivity.menuLayout.closeDrawer(Gravity.RIGHT);
            }
        });


        tv_settings = (TextView) include.findViewById(R.id.tv_settings);
        tv_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gestionActivity.afficheParametres();
                gestionActivity.menuLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        tvLogout = (TextView) include.findViewById(R.id.tv_deconnection);
        tvLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the other entries, the drawer is not closed here.
                gestionActivity.deconnection();
            }
        });

    }
}
