/*
 * Runs a paged user search in a background task and reports the resulting Users to onEventData.
 * execute stores the search text and the page as a string, and starts a WsApiAsync only when
 * chargementEnCours is false. doInBackground calls api.searchUsers with the connection info from
 * _bddParam. onPostExecute sends the result or the error, then clears the flag.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.Users;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperSearchUser extends WrapperApi {

    String searching;
    boolean chargementEnCours = false;
    /**
     * Held as text because searchUsers receives the page as a String.
     */
    String page;

    public WrapperSearchUser(MyBddParam _bddParam, WsApi _api) {
        super(_bddParam, _api);
    }

    public void execute(String searching, int page) {
        // A call made while a search is still running is dropped with its text and page. To search
        // a new text after such a drop, call again once a callback arrives.
        if(!chargementEnCours) {
            chargementEnCours = true;
            this.searching = searching;
            // Converted here, e.g. page 2 is sent as "2".
            this.page = String.valueOf(page);
            WsApiAsync executeAsnyc = new WsApiAsync();
            executeAsnyc.execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String> {

        /**
         * An empty Users until searchUsers returns; delivered only when no error was recorded.
         */
        Users     users;
        boolean   error       	= false;
        int 	  errorCode 	= 0;
        String    errorMessage  = "";

        public WsApiAsync() {
            this.users = new Users();
        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            String ret = "";
            try {
                InfosConnexion info   = WrapperSearchUser.this._bddParam.getInfosConnexion();
                // Reads searching and page from the outer wrapper on the background thread;
                // execute cannot change them meanwhile, since it ignores calls while a search
                // runs.
                this.users = WrapperSearchUser.this.api.searchUsers(info, searching, page);
            } catch (ExceptionBase e) {
                this.errorMessage = e.getMessage();
                this.error   	   = true;
                // errorCode stays 0 when the failure is not an ExceptionBase.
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
                // Turns a null exception message into "" before OnError.
                if(this.errorMessage == null) this.errorMessage  = "";
                if (!error) {
                    WrapperSearchUser.this.onEventData.OnGetData(this.users);
                } else {
                    WrapperSearchUser.this.onEventData.OnError (this.errorMessage, this.errorCode);
                }
            } catch (Exception e) {
                Log.e("POST_EXECUTE", this.getClass().getName() + ":" + e.getMessage());
            }
            // Cleared after the callback, even if it threw, so the next search can start.
            WrapperSearchUser.this.chargementEnCours = false;
        }
    }

}
