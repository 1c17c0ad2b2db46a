/*
 * Fetches one match's betting data by id in a background task and delivers it on the UI thread to
 * onEventData. execute stores the id and starts a WsApiAsync only when chargementEnCours is false.
 * doInBackground reads connection info from _bddParam, calls api.getMatchBetting and records any
 * failure. onPostExecute calls OnGetData with the Match or OnError with the message and code, then
 * clears the flag.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.Match;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperGetMatchBetting extends WrapperApi {
    boolean chargementEnCours = false;
    /**
     * Read by the background task after execute sets it; execute ignores calls while a load runs,
     * so those calls cannot change it mid-load.
     */
    String  id_match;

    public WrapperGetMatchBetting(MyBddParam _bddParam, WsApi _api) {
        super(_bddParam, _api);
    }

    public void execute(String id_match) {
        // A call made while a load runs starts nothing, and its id is not kept.
        if(!chargementEnCours) {
            chargementEnCours = true;
            this.id_match = id_match;
            WsApiAsync executeAsnyc = new WsApiAsync();
            executeAsnyc.execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String> {

        /**
         * Holds an empty Match until getMatchBetting returns; after a failure it is not passed on.
         */
        Match               match;
        boolean             error       	= false;
        int 				errorCode 		= 0;
        String              errorMessage  	= "";

        public WsApiAsync() {
            this.match = new Match();
        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            String ret = "";
            try {
                InfosConnexion info   = WrapperGetMatchBetting.this._bddParam.getInfosConnexion();
                this.match = WrapperGetMatchBetting.this.api.getMatchBetting(info, id_match);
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
            // The returned "" reaches onPostExecute as result, which is not read; the outcome
            // travels in the task's fields instead.
            return ret;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                if(this.errorMessage == null) this.errorMessage  = "";
                if (!error) {
                    WrapperGetMatchBetting.this.onEventData.OnGetData(this.match);
                } else {
                    WrapperGetMatchBetting.this.onEventData.OnError (this.errorMessage, this.errorCode);
                }
            } catch (Exception e) {
                // A throw from either callback is printed and logged here instead of escaping
                // onPostExecute, and the flag below is still cleared.
                e.printStackTrace();
                Log.e("POST_EXECUTE", this.getClass().getName() + ":" + e.getMessage());
            }
            WrapperGetMatchBetting.this.chargementEnCours = false;
        }
    }

}
