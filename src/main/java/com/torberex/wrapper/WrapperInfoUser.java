/*
 * Fetches the user info for the stored connection in a background task, saves it through _bddParam
 * and then reports it to onEventData. execute starts a WsApiAsync only when chargementEnCours is
 * false. doInBackground calls api.getUserInfo and stores the result before onPostExecute runs, so
 * a listener that reads _bddParam inside OnGetData already sees the new data.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperInfoUser extends WrapperApi {

    boolean chargementEnCours = false;

    public WrapperInfoUser(MyBddParam _bddParam, WsApi _api) {
        super(_bddParam, _api);
    }

    public void execute() {
        if(!this.chargementEnCours) {
            this.chargementEnCours = true;
            WsApiAsync executeAsnyc = new WsApiAsync();
            executeAsnyc.execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String> {
        /**
         * Null until getUserInfo returns.
         */
        InfosUser    user;
        boolean        error       	= false;
        int 		   errorCode 	= 0;
        String         errorMessage = "";

        public WsApiAsync() {
            this.user = null;
        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            String ret = "";
            try {
                InfosConnexion info   = WrapperInfoUser.this._bddParam.getInfosConnexion();
                this.user = WrapperInfoUser.this.api.getUserInfo(info);
                // Skipped when getUserInfo throws, so after a failure the saved info is left as it
                // was.
                WrapperInfoUser.this._bddParam.setInfosUser(this.user);
            } catch (ExceptionBase e) {
                this.errorMessage = e.getMessage();
                this.error   	   = true;
                // errorCode stays 0 for exceptions other than ExceptionBase.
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
                // A null message from the exception becomes "" before it reaches OnError.
                if(this.errorMessage == null) this.errorMessage  = "";
                if (!error) {
                    WrapperInfoUser.this.onEventData.OnGetData(this.user);
                } else {
                    WrapperInfoUser.this.onEventData.OnError (this.errorMessage, this.errorCode);
                }
            } catch (Exception e) {
                Log.e("POST_EXECUTE", this.getClass().getName() + ":" + e.getMessage());
            }
            // Cleared last, after the callback, even if the callback threw.
            WrapperInfoUser.this.chargementEnCours = false;
        }
    }

}
