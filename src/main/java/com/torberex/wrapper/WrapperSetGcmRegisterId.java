/*
 * Sends a registration id to the API in a background task without reporting back. execute has no
 * busy flag, so every call starts a new task. Failures are only printed, and onEventData is never
 * called.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;

import com.torberex.objet.InfosConnexion;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperSetGcmRegisterId extends WrapperApi {
    String gcm_register_id;

    public WrapperSetGcmRegisterId(MyBddParam _bddParam, WsApi _api) {
        super(_bddParam, _api);
    }

    public void execute(String gcm_register_id) {
        // Stored on the wrapper and read by the task when doInBackground runs.
        this.gcm_register_id = gcm_register_id;
        WsApiAsync executeAsnyc = new WsApiAsync();
        executeAsnyc.execute();
    }

    private class WsApiAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            String ret = "";
            try {
                InfosConnexion info   = WrapperSetGcmRegisterId.this._bddParam.getInfosConnexion();
                WrapperSetGcmRegisterId.this.api.setGcmRegisterId(info, WrapperSetGcmRegisterId.this.gcm_register_id);
            }  catch (Exception e) {
                // Any failure, including one from getInfosConnexion, is printed and dropped; the
                // caller is not told.
                e.printStackTrace();
            }
            return ret;
        }
        @Override
        protected void onPostExecute(String result) {
        }
    }

}
