/*
 * Sends codePays to the API in a background task, saves the InfosUser it returns through _bddParam
 * and passes it to onEventData. execute stores the value and starts a WsApiAsync only when
 * chargementEnCours is false. onPostExecute picks OnGetData or OnError by the recorded error, then
 * clears the flag.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperSetCodePays extends WrapperApi {
    /**
     * Read by the background task; a call made while a request runs is ignored, so its value is
     * not sent.
     */
    String      codePays;
    boolean     chargementEnCours = false;

    public WrapperSetCodePays(MyBddParam _bddParam, WsApi _api) {
        super(_bddParam, _api);
    }

    public void execute(String codePays) {
        if(!this.chargementEnCours) {
            this.chargementEnCours = true;
            this.codePays  = codePays;
            WsApiAsync executeAsnyc = new WsApiAsync();
            executeAsnyc.execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String> {
        /**
         * No constructor sets this, so it is null until setCodePays returns.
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
                InfosConnexion info   = WrapperSetCodePays.this._bddParam.getInfosConnexion();
                this.user = WrapperSetCodePays.this.api.setCodePays(info, codePays);
                // Reached only if setCodePays returned, so a failure leaves the saved user info
                // unchanged.
                WrapperSetCodePays.this._bddParam.setInfosUser(this.user);

            } catch (ExceptionBase e) {
                this.errorMessage = e.getMessage();
                this.error   	   = true;
                // Only ExceptionBase supplies codeCustom; other exceptions leave errorCode at 0.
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
                // A null message is replaced by "" for OnError.
                if(this.errorMessage == null) this.errorMessage  = "";
                if (!error) {
                    WrapperSetCodePays.this.onEventData.OnGetData(this.user);
                } else {
                    WrapperSetCodePays.this.onEventData.OnError (this.errorMessage, this.errorCode);
                }
            } catch (Exception e) {
                Log.e("POST_EXECUTE", this.getClass().getName() + ":" + e.getMessage());
            }
            // Cleared last, even if the callback threw.
            WrapperSetCodePays.this.chargementEnCours = false;
        }
    }

}
