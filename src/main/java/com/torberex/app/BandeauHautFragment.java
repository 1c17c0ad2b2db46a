/*
 * Top banner fragment showing the signed-in user's picture, pseudo, notification count and
 * remaining credits. onCreateView inflates the layout and wires the taps: the picture and name
 * open the user's own profile, and the credits line calls afficheMoreCredit. Content is filled
 * only by update, which must run after onCreateView because it writes to the views assigned there.
 */
package com.torberex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.obtalin.ravenesslibrary.divers.VolleySingleton;
import com.torberex.objet.InfosUser;

public class BandeauHautFragment extends Fragment {
    public BandeauHautFragment() {}

    TextView tv_credit_top, tv_nb_notif, nom;
    ImageView btMenu;
    NetworkImageView picture;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bandeau_haut, container, false);
        MyFonts.setFontForAll(rootView, getGestionActivity().getMyFonts().getLatoReg());

        tv_credit_top = (TextView) rootView.findViewById(R.id.tv_credit_top);
        tv_nb_notif = (TextView) rootView.findViewById(R.id.tv_nb_notif);

        picture = (NetworkImageView)rootView.findViewById(R.id.imageView_picture_profil);
        btMenu = (ImageView) rootView.findViewById(R.id.imageView_bt_menu);
        nom = (TextView) rootView.findViewById(R.id.textView_nom);

        tv_credit_top.setTypeface(getGestionActivity().getMyFonts().getLatoReg());
        nom.setTypeface(getGestionActivity().getMyFonts().getLatoReg());

        // The badge stays hidden until update reports at least one notification.
        tv_nb_notif.setVisibility(View.INVISIBLE);

        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is read at tap time, so the profile shown is the one stored at that
                // moment.
                getGestionActivity().afficheProfile(getGestionActivity()._bddParam.getInfosUser());
            }
        });

        nom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGestionActivity().afficheProfile(getGestionActivity()._bddParam.getInfosUser());
            }
        });

        tv_credit_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGestionActivity().afficheMoreCredit();
            }
        });

        return rootView;
    }

    public void update (InfosUser u) {

        if(!u.PICTURE.equals("")){
            picture.setImageUrl(u.PICTURE,VolleySingleton.getInstance().getImageLoader());
        }
        else{
            picture.setDefaultImageResId(R.mipmap.user_big);
        }

        nom.setText(u.getPSEUDO());

        // A total of 3 shows as "+3"; zero or less hides the badge.
        if (u.getTotalNotif() > 0){
            tv_nb_notif.setText("+" + String.valueOf(u.getTotalNotif()));
            tv_nb_notif.setVisibility(View.VISIBLE);
        }
        else{
            tv_nb_notif.setVisibility(View.INVISIBLE);
        }

        // Credits use the remaining points, formatted through the nb_credit_restant string as
        // HTML.
        tv_credit_top.setText(Html.fromHtml(getString(R.string.nb_credit_restant, u.getPOINTS_RESTANT())));

    }

    /**
     * The cast requires the host activity to be a GestionActivity. While the fragment is detached,
     * getActivity returns null, so this method does too.
     */
    public GestionActivity getGestionActivity() {
        return (GestionActivity)getActivity();
    }
}
