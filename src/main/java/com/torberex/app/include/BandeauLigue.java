/*
 * Fills a league banner with the competition name, the sport name and the country flag. When no
 * Competition is given, it fetches one for the match through WrapperGetOneCompetition and fills
 * the banner in the success callback. Otherwise it fills the banner at once.
 */
package com.torberex.app.include;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalin.ravenesslibrary.divers.MyApplication;
import com.torberex.app.R;
import com.torberex.objet.Competition;
import com.torberex.objet.Match;
import com.torberex.objet.OneCompetition;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.MyDrapeau;
import com.torberex.utils.WsApi;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperGetOneCompetition;

public class BandeauLigue {
    ImageView drapeau;
    TextView sport, ligue;
    WrapperGetOneCompetition wgoc;

    public BandeauLigue(View rootView, Match m, Competition compet, MyBddParam _bddParam, WsApi api) {
        drapeau = (ImageView) rootView.findViewById(R.id.iv_drapeau);
        sport = (TextView) rootView.findViewById(R.id.tv_sport);
        ligue = (TextView) rootView.findViewById(R.id.tv_ligue);

        // Cleared first so the labels stay empty while the competition is being fetched, and
        // remain empty if the fetch fails.
        ligue.setText("");
        sport.setText("");

        if (compet == null) {
            wgoc = new WrapperGetOneCompetition(_bddParam, api);
            wgoc.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {
                @Override
                public void OnGetData(Object data) {
                    update(((OneCompetition) data).COMPETITION);
                }

                @Override
                public void OnError(String error, int code) {
                    // Errors are only logged; the banner is left blank.
                    Log.e("DEBUG", "error=" + error);
                }
            });
            // The request is keyed by the match ID.
            wgoc.execute(m.ID);
        } else {
            update(compet);
        }
    }

    void update(Competition compet) {
        ligue.setText(compet.LIBELLE);
        sport.setText(compet.getLibelleSport(MyApplication.getAppContext()));

        int drapeauRessource = MyDrapeau.getRessource(compet.PAYS.CODE, compet.SPORT);
        drapeau.setImageResource(drapeauRessource);
        // A resource id of 0 means no flag matched the country code and sport. The image width is
        // then set to 0 so the flag takes no space.
        if (drapeauRessource == 0)
            drapeau.getLayoutParams().width = 0;
    }
}
