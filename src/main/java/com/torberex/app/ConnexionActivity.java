/*
 * Launcher activity: it opens the settings database, puts the sign-in form fragment in the content
 * area, and starts GestionActivity at once when a session is stored. The fragment reads the form,
 * calls WsApi.getMyToken on a background thread, and saves the token and new-account flag through
 * the activity's _bddParam. On the UI thread it then either starts GestionActivity or shows the
 * error text. spinnerPays builds the country list from the platform's ISO codes.
 */
package com.torberex.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.objet.CreateAccount;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.Pays;
import com.torberex.utils.ConstApp;
import com.torberex.utils.MyBdd;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Launcher: shows the sign-in / create-account form, and opens GestionActivity at once when a
 * session is stored. GestionActivity.deconnection finishes back here, to the form.
 */
public class ConnexionActivity extends FragmentActivity {

    /**
     * The fragment reaches this by casting getActivity(), so it must be set in onCreate before any
     * form button can be tapped.
     */
    public MyBddParam _bddParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _bddParam = new MyBddParam(new MyBdd(this).getLink());

        // Only on a fresh start: after recreation the fragment manager restores the form itself,
        // and replacing it would swap in a blank one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new InscriptionCreateAccountFragment()).commit();
        }
        // The form is committed even when a session exists, so finishing GestionActivity on
        // sign-out lands back on it.
        if (_bddParam.hasConnexion()) {
            afficheGestion();
        }
    }

    public void afficheGestion() {
        startActivity(new Intent(this, GestionActivity.class));
    }

    /**
     * The form: identifier, secret, pseudo and country; "Sign in" or "Create account".
     */
    public static class InscriptionCreateAccountFragment extends Fragment {

        EditText et_identifiant, et_secret, et_pseudo;
        Spinner spinner_pays;
        TextView tv_error;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_inscription, container, false);
            MyFonts mFont = new MyFonts(getActivity().getAssets());
            MyFonts.setFontForAll(rootView, mFont.getLatoReg());

            et_identifiant = (EditText) rootView.findViewById(R.id.et_identifiant);
            et_secret = (EditText) rootView.findViewById(R.id.et_secret);
            et_pseudo = (EditText) rootView.findViewById(R.id.et_pseudo);
            spinner_pays = (Spinner) rootView.findViewById(R.id.spinner_pays);
            tv_error = (TextView) rootView.findViewById(R.id.tv_error);
            spinnerPays(getActivity(), getResources(), spinner_pays, mFont, Locale.getDefault().getCountry());

            rootView.findViewById(R.id.bt_connexion).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connexion(false);
                }
            });
            rootView.findViewById(R.id.bt_create_account).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connexion(true);
                }
            });
            return rootView;
        }

        /**
         * modeCreation is false for "Sign in" and true for "Create account". Field values are read
         * here on the UI thread before the task starts, because views must not be touched from
         * doInBackground.
         */
        private void connexion(final boolean modeCreation) {
            final ConnexionActivity act = (ConnexionActivity) getActivity();
            final WsApi api = new WsApi(act);
            final String id = et_identifiant.getText().toString();
            final String secret = et_secret.getText().toString();
            final String pseudo = et_pseudo.getText().toString();
            final String codePays = getCodePaysFromSpinner(spinner_pays);
            // Clears any earlier error, so a success leaves no stale message.
            tv_error.setText("");

            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        // Runs on a worker thread. The referer code stored in settings is sent on
                        // every call, and pseudo and country are sent even when signing in.
                        CreateAccount ca = api.getMyToken(ConstApp.TYPE_CONNECT.MANUAL, id, secret,
                                act._bddParam.getRefererCodeParrain(), pseudo, codePays, modeCreation);
                        // The session is stored only after the token call returned; an exception
                        // skips both writes, so a failed attempt leaves earlier settings
                        // unchanged.
                        act._bddParam.setInfosConnexion(new InfosConnexion(ConstApp.TYPE_CONNECT.MANUAL, id, ca.getMY_ACCESS_TOKEN()));
                        act._bddParam.setIsNew(ca.isIS_NEW());
                        return null;
                    } catch (Exception e) {
                        // A null result means success. Any exception becomes its message, or the
                        // generic string resource when the message is null, so onPostExecute can
                        // tell the two cases apart.
                        return e.getMessage() == null ? act.getString(R.string.une_erreur_est_survenue) : e.getMessage();
                    }
                }

                @Override
                protected void onPostExecute(String error) {
                    // onPostExecute runs on the UI thread, so it may start the activity or set
                    // tv_error.
                    if (error == null) {
                        act.afficheGestion();
                    } else {
                        tv_error.setText(error);
                    }
                }
            }.execute();
        }

        /**
         * Fills the spinner with every country (code and name, by name) and selects codePays.
         */
        public static void spinnerPays(Context context, Resources res, Spinner spinner, final MyFonts mFont, String codePays) {
            List<Pays> listePays = new ArrayList<Pays>();
            // getISOCountries gives two-letter codes, and a Locale with an empty language and that
            // country yields the name in the device's language.
            for (String code : Locale.getISOCountries()) {
                Pays p = new Pays();
                p.CODE = code;
                p.LIBELLE = new Locale("", code).getDisplayCountry();
                listePays.add(p);
            }
            Collections.sort(listePays, new Comparator<Pays>() {
                @Override
                public int compare(Pays a, Pays b) {
                    // Sorts by displayed name with String.compareTo, which orders by char values,
                    // not by locale collation.
                    return a.LIBELLE.compareTo(b.LIBELLE);
                }
            });

            spinner.setAdapter(new ArrayAdapter<Pays>(context, android.R.layout.simple_spinner_item, listePays) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Both the closed spinner and its drop-down rows show the country name in the
                    // app font; without these overrides ArrayAdapter would show each Pays's
                    // toString.
                    return libelle(super.getView(position, convertView, parent), position);
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    return libelle(super.getDropDownView(position, convertView, parent), position);
                }

                private View libelle(View v, int position) {
                    ((TextView) v).setText(getItem(position).LIBELLE);
                    ((TextView) v).setTypeface(mFont.getLatoReg());
                    return v;
                }
            });
            // Selects the row whose code matches, e.g. "FR" on a French-region device. ISO codes
            // are unique, so at most one row matches; with no match the first row stays selected.
            for (int i = 0; i < listePays.size(); i++) {
                if (listePays.get(i).CODE.equals(codePays)) {
                    spinner.setSelection(i);
                }
            }
        }

        public static String getCodePaysFromSpinner(Spinner spinner) {
            // The cast holds because spinnerPays filled the spinner with Pays items.
            return ((Pays) spinner.getSelectedItem()).CODE;
        }
    }
}
