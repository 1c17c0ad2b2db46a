/*
 * Sends an email value to the API in a background task, saves the InfosUser it returns through
 * _bddParam and passes it to onEventData. execute stores the email and starts a WsApiAsync only
 * when chargementEnCours is false. onPostExecute calls OnGetData or OnError by the recorded error,
 * then clears the flag.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperSetEmail extends WrapperApi {
    /**
     * Read by the background task; calls made while a request runs are ignored, so their email is
     * never sent.
     */
    String      email;
    boolean     chargementEnCours = false;

    public WrapperSetEmail(MyBddParam _bddParam, WsApi _api) {
        super(_bddParam, _api);
    }

    public void execute(String email) {
        if(!this.chargementEnCours) {
            this.chargementEnCours = true;
            this.email  = email;
            WsApiAsync executeAsnyc = new WsApiAsync();
            executeAsnyc.execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String> {
        /**
         * No constructor sets this, so it stays null until setEmail returns.
         */
        InfosUser user;
        boolean        error       	= false;
        int 		   errorCode 	= 0;
        String         errorMessage = "";

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            String ret = "";
            try {
                InfosConnexion info   = WrapperSetEmail.this._bddParam.getInfosConnexion();
                this.user = WrapperSetEmail.this.api.setEmail(info, email);
                // Runs only after setEmail returns, so on failure the saved user info is left
                // unchanged.
                WrapperSetEmail.this._bddParam.setInfosUser(this.user);

            } catch (ExceptionBase e) {
                this.errorMessage = e.getMessage();
                this.error   	   = true;
                // Other exception types leave errorCode at 0.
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
                // A null exception message becomes "" before OnError.
                if(this.errorMessage == null) this.errorMessage  = "";
                if (!error) {
                    WrapperSetEmail.this.onEventData.OnGetData(this.user);
                } else {
                    WrapperSetEmail.this.onEventData.OnError (this.errorMessage, this.errorCode);
                }
            } catch (Exception e) {
                Log.e("POST_EXECUTE", this.getClass().getName() + ":" + e.getMessage());
            }
            // Cleared after the callback, even if the callback threw.
            WrapperSetEmail.this.chargementEnCours = false;
        }
    }

}
