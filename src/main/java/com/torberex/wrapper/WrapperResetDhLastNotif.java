/*
 * Sends a resetNotifs request for one notif kind, saves the InfosUser it returns through _bddParam
 * and reports it to onEventData. Each execute call gives the kind, and a WsApiAsync starts only
 * when chargementEnCours is false. doInBackground calls api.resetNotifs and then setInfosUser, in
 * that order. onPostExecute sends OnGetData or OnError before clearing the flag.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperResetDhLastNotif extends WrapperApi{

    public WrapperResetDhLastNotif(MyBddParam _bddParam, WsApi _api) {
        super(_bddParam, _api);
    }

    /**
     * Set by execute before a task starts and cleared at the end of onPostExecute; calls made in
     * between are ignored, along with their notif kind.
     */
    boolean chargementEnCours = false;
    notif   typeNotif;

    public void execute(WrapperResetDhLastNotif.notif typeNotif) {
        if(!this.chargementEnCours) {
            this.typeNotif = typeNotif;
            this.chargementEnCours = true;
            WsApiAsync executeAsnyc = new WsApiAsync();
            executeAsnyc.execute();
        }
    }

    /**
     * Kinds accepted by execute; the chosen value is passed as is to api.resetNotifs.
     */
    public enum notif {
        FRIEND, CHALLENGE, RESULTS
    }

    private class WsApiAsync extends AsyncTask<String, Void, String> {
        InfosUser   user;
        boolean     error  	        = false;
        int		    errorCode 		= 0;
        String      errorMessage  	= "";

        public WsApiAsync() {
            // Replaced by the API result on success; after a failure this empty InfosUser is not
            // passed on.
            this.user = new InfosUser();
        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            String ret = "";
            try {
                InfosConnexion info   = WrapperResetDhLastNotif.this._bddParam.getInfosConnexion();
                this.user = WrapperResetDhLastNotif.this.api.resetNotifs(info, WrapperResetDhLastNotif.this.typeNotif);
                // Runs only after resetNotifs returns, so a failed reset leaves the saved user
                // info as it was.
                WrapperResetDhLastNotif.this._bddParam.setInfosUser(this.user);

            }  catch (ExceptionBase e) {
                this.errorMessage = e.getMessage();
                this.error   	   = true;
                // errorCode stays 0 for failures that are not ExceptionBase.
                this.errorCode 	   = e.codeCustom;
            } catch (Exception e) {
                e.printStackTrace();
                this.errorMessage = e.getMessage();
                this.error = true;
            }
            return ret;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // A null exception message becomes "" so OnError gets a string.
                if(this.errorMessage == null) this.errorMessage  = "";
                if (!error) {
                    WrapperResetDhLastNotif.this.onEventData.OnGetData(this.user);
                } else {
                    WrapperResetDhLastNotif.this.onEventData.OnError (this.errorMessage, this.errorCode);
                }
            } catch (Exception e) {
                Log.e("POST_EXECUTE", this.getClass().getName() + ":" + e.getMessage());
            }

            // Cleared after the callback, even if it threw.
            WrapperResetDhLastNotif.this.chargementEnCours = false;
        }
    }
}
