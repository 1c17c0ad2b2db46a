/*
 * Loads one page of a ranking for the tab given at construction, off the UI thread, and reports it
 * to onEventData. execute sets the page and starts a WsApiAsync only when chargementEnCours is
 * false. The task reads connection info from _bddParam and calls api.getListRank in
 * doInBackground. Then onPostExecute passes either the ListRank or the error message and code to
 * the listener, and clears the flag.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.app.RankingFragment;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.ListRank;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperGetListRank extends WrapperApi {
    /**
     * True from the start of a request until its onPostExecute ends; while it is true, execute
     * starts nothing.
     */
    boolean chargementEnCours = false;
    RankingFragment.onglet onglet;
    int page;

    public WrapperGetListRank(MyBddParam _bddParam, WsApi _api, RankingFragment.onglet onglet) {
        super(_bddParam, _api);
        this.onglet = onglet;
    }

    public void execute(int page) {
        // Stored only when a request starts, so a dropped call cannot change the running one's page.
        if(!this.chargementEnCours) {
            this.chargementEnCours = true;
            this.page    = page;
            WsApiAsync executeAsnyc = new WsApiAsync();
            executeAsnyc.execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String> {

        /**
         * Starts as an empty ListRank and is replaced only when the API call returns.
         */
        ListRank     listRank;
        boolean             error       	= false;
        int 				errorCode 		= 0;
        String              errorMessage  	= "";

        public WsApiAsync() {
            this.listRank = new ListRank();
        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            String ret = "";
            try {
                InfosConnexion info   = WrapperGetListRank.this._bddParam.getInfosConnexion();
                // The int page is sent as text, e.g. page 3 goes out as "3".
                this.listRank = WrapperGetListRank.this.api.getListRank(info, onglet, String.valueOf(page));
            }
            catch (ExceptionBase e) {
                // Only ExceptionBase carries codeCustom; any other exception leaves errorCode at
                // 0.
                this.errorMessage = e.getMessage();
                this.error   	   = true;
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
                // A null exception message is replaced with "" before OnError receives it.
                if(this.errorMessage == null) this.errorMessage  = "";
                if (!error) {
                    WrapperGetListRank.this.onEventData.OnGetData(this.listRank);
                } else {
                    WrapperGetListRank.this.onEventData.OnError (this.errorMessage, this.errorCode);
                }
            } catch (Exception e) {
                Log.e("POST_EXECUTE", this.getClass().getName() + ":" + e.getMessage());
            }
            // Runs after the try, so the flag is cleared even when the callback throws, and the
            // next execute can start.
            WrapperGetListRank.this.chargementEnCours = false;
        }
    }

}
