/*
 * Loads a single OneCompetition by id in a background task and passes it, or the failure, to
 * onEventData on the UI thread. execute stores idMatch and starts a WsApiAsync only when
 * chargementEnCours is false. doInBackground sends the id and the connection info from _bddParam
 * to api.getOneCompetition. onPostExecute picks OnGetData or OnError by the error flag, then
 * clears chargementEnCours.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.OneCompetition;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperGetOneCompetition extends WrapperApi {

    /**
     * Guards against overlapping loads: true from execute until the end of onPostExecute.
     */
    boolean chargementEnCours = false;
    /**
     * Starts empty. execute sets it only when a load starts, not on a call dropped because a load
     * is running.
     */
    String idMatch = "";

    public WrapperGetOneCompetition(MyBddParam _bddParam, WsApi _api) {
        super(_bddParam, _api);
    }

    public void execute(String idMatch) {
        if(!this.chargementEnCours) {
            this.chargementEnCours = true;
            this.idMatch    = idMatch;
            WsApiAsync executeAsnyc = new WsApiAsync();
            executeAsnyc.execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String> {
        /**
         * An empty OneCompetition until the API call returns; replaced only on success.
         */
        OneCompetition oneCompetition;
        boolean        error       	= false;
        int 		   errorCode 	= 0;
        String         errorMessage = "";

        public WsApiAsync() {
            this.oneCompetition = new OneCompetition();
        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            String ret = "";
            try {
                InfosConnexion info   = WrapperGetOneCompetition.this._bddParam.getInfosConnexion();
                // idMatch is read here on the background thread, after execute has stored it.
                this.oneCompetition = WrapperGetOneCompetition.this.api.getOneCompetition(info, idMatch);
            } catch (ExceptionBase e) {
                this.errorMessage = e.getMessage();
                this.error   	   = true;
                // codeCustom exists only on ExceptionBase; the generic catch below leaves
                // errorCode at 0.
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
                // A null exception message is turned into "" before it reaches OnError.
                if(this.errorMessage == null) this.errorMessage  = "";
                if (!error) {
                    WrapperGetOneCompetition.this.onEventData.OnGetData(this.oneCompetition);
                } else {
                    WrapperGetOneCompetition.this.onEventData.OnError (this.errorMessage, this.errorCode);
                }
            } catch (Exception e) {
                Log.e("POST_EXECUTE", this.getClass().getName() + ":" + e.getMessage());
            }
            // Cleared whether the callback succeeded or threw, so a failing listener does not
            // block later loads.
            WrapperGetOneCompetition.this.chargementEnCours = false;
        }
    }

}
