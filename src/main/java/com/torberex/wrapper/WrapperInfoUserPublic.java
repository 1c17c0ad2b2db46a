/*
 * Fetches the public info for a given user id in a background task and reports it to onEventData;
 * nothing is written to _bddParam. execute stores id_user and starts a WsApiAsync only when
 * chargementEnCours is false. doInBackground calls api.getUserInfoPublic with the connection info
 * and that id. onPostExecute calls OnGetData or OnError, then clears the flag.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperInfoUserPublic extends WrapperApi {
    String     id_user;
    /**
     * True from the start of a request until the end of its onPostExecute.
     */
    boolean chargementEnCours = false;

    public WrapperInfoUserPublic(MyBddParam _bddParam, WsApi _api) {
        super(_bddParam, _api);
    }

    public void execute(String id_user) {
        if(!this.chargementEnCours) {
            this.chargementEnCours = true;
            // Set only when a request starts, so a dropped call cannot change the running one's id.
            this.id_user = id_user;
            WsApiAsync executeAsnyc = new WsApiAsync();
            executeAsnyc.execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String> {
        /**
         * Stays null unless getUserInfoPublic returns; it is passed to OnGetData only when no
         * error was recorded.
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
                InfosConnexion info   = WrapperInfoUserPublic.this._bddParam.getInfosConnexion();
                // The result goes straight to the listener and is not saved through _bddParam.
                this.user = WrapperInfoUserPublic.this.api.getUserInfoPublic(info, WrapperInfoUserPublic.this.id_user);
            } catch (ExceptionBase e) {
                this.errorMessage = e.getMessage();
                this.error   	   = true;
                // Only ExceptionBase carries codeCustom; a different exception keeps errorCode at
                // 0.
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
                // A null exception message is replaced by "" for OnError.
                if(this.errorMessage == null) this.errorMessage  = "";
                if (!error) {
                    WrapperInfoUserPublic.this.onEventData.OnGetData(this.user);
                } else {
                    WrapperInfoUserPublic.this.onEventData.OnError (this.errorMessage, this.errorCode);
                }
            } catch (Exception e) {
                Log.e("POST_EXECUTE", this.getClass().getName() + ":" + e.getMessage());
            }
            // Cleared even when the callback throws, because the try above catches it.
            WrapperInfoUserPublic.this.chargementEnCours = false;
        }
    }

}
