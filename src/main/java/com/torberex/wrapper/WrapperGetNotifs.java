/*
 * Loads one kind of notification list, chosen at construction, in a background task and reports it
 * to onEventData. execute starts a WsApiAsync only when chargementEnCours is false. doInBackground
 * picks the API call from typeNotif. onPostExecute sends the Notifs or the error, then clears the
 * flag so another load can start.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.adapter.ListViewNotifs;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.Notifs;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperGetNotifs extends WrapperApi {

    /**
     * Fixed for the wrapper's life; selects which of the three API calls runs.
     */
    ListViewNotifs.enumTypeNotif typeNotif;
    /**
     * Set by execute and cleared at the end of onPostExecute; calls made in between are ignored.
     */
    boolean chargementEnCours = false;

    public WrapperGetNotifs(MyBddParam _bddParam, WsApi _api, ListViewNotifs.enumTypeNotif typeNotif) {
        super(_bddParam, _api);
        this.typeNotif = typeNotif;
    }

    public void execute() {
        if(!chargementEnCours) {
            chargementEnCours = true;
            WsApiAsync executeAsnyc = new WsApiAsync();
            executeAsnyc.execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String> {

        /**
         * Starts as an empty Notifs. If typeNotif matches none of FRIEND, CHALLENGE or RESULTS,
         * e.g. null, no call is made and this empty object goes to OnGetData.
         */
        Notifs notifs;
        boolean error       	= false;
        int 	errorCode 		= 0;
        String  errorMessage  	= "";

        public WsApiAsync() {
            this.notifs = new Notifs();
        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            String ret = "";
            try {
                InfosConnexion info   = WrapperGetNotifs.this._bddParam.getInfosConnexion();
                // Compared with ==, so a null typeNotif falls through every branch without
                // throwing.
                if(typeNotif == ListViewNotifs.enumTypeNotif.FRIEND) {
                    this.notifs = WrapperGetNotifs.this.api.getNotifsFriend(info);
                } else if(typeNotif == ListViewNotifs.enumTypeNotif.CHALLENGE) {
                    this.notifs = WrapperGetNotifs.this.api.getNotifsChallenge(info);
                } else if(typeNotif == ListViewNotifs.enumTypeNotif.RESULTS) {
                    this.notifs = WrapperGetNotifs.this.api.getNotifsResults(info);
                }
            } catch (ExceptionBase e) {
                this.errorMessage = e.getMessage();
                this.error   	   = true;
                this.errorCode 	   = e.codeCustom;
            } catch (Exception e) {
                // Other exception types leave errorCode at 0 and pass on their own message, which
                // may be null.
                e.printStackTrace();
                this.errorMessage = e.getMessage();
                this.error = true;
            }
            return ret;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // A null message becomes "" before OnError.
                if(this.errorMessage == null) this.errorMessage  = "";
                if (!error) {
                    WrapperGetNotifs.this.onEventData.OnGetData(this.notifs);
                } else {
                    WrapperGetNotifs.this.onEventData.OnError (this.errorMessage, this.errorCode);
                }
            } catch (Exception e) {
                Log.e("POST_EXECUTE", this.getClass().getName() + ":" + e.getMessage());
            }
            // Cleared after the callbacks, even if one threw, because the try above catches it.
            WrapperGetNotifs.this.chargementEnCours = false;
        }
    }

}
