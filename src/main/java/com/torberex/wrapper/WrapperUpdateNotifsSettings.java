/*
 * Sends one notification switch, a type from enumTypeNotif with an on/off value, to the web API on
 * a background task. It saves the returned user through MyBddParam and passes that user, or the
 * error message and code, to the inherited onEventData listener. execute has no busy flag, so
 * several tasks may run at once and each reports on its own.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperUpdateNotifsSettings extends WrapperApi
{
    public enum enumTypeNotif {
        FRIEND_REQUEST,
        FRIEND_ACCEPTED,
        CHALLENGE,
        BET_LOST,
        BET_WON
    }

    /**
     * The last call's values. Each task copies them when execute makes it, so a later call cannot
     * change what an earlier task sends.
     */
    enumTypeNotif typeNotif;
    boolean active;

    public WrapperUpdateNotifsSettings(MyBddParam _bddParam, WsApi api)
    {
        super(_bddParam, api);
    }

    public void execute(enumTypeNotif typeNotif, boolean active)
    {
        // Both fields must be set before the task is built on the next line, since the task's
        // field initializers read them at that moment.
        this.typeNotif = typeNotif;
        this.active = active;
        new WsApiAsync().execute();
    }

    private class WsApiAsync extends AsyncTask<String, Void, String> {
        enumTypeNotif typeNotif = WrapperUpdateNotifsSettings.this.typeNotif;
        boolean active = WrapperUpdateNotifsSettings.this.active;
        boolean error = false;
        int errorCode = 0;
        String errorMessage = "";
        /**
         * It reaches the listener only on success, after doInBackground has replaced it with the
         * API's result.
         */
        InfosUser user = new InfosUser();

        protected void onPreExecute() {
        }

        protected String doInBackground(String... _options) {
            String ret = "";
            try {

                InfosConnexion info = _bddParam.getInfosConnexion();
                user = api.updateNotifsSettings(info, typeNotif, active);
                _bddParam.setInfosUser(user);
            } catch (ExceptionBase ex) {
                errorMessage = ex.getMessage();
                error = true;
                errorCode = ex.codeCustom;
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                error = true;
            }

            return ret;
        }

        protected void onPostExecute(String result) {
            try {
                if(errorMessage == null)
                    errorMessage = "";

                if (!error)
                    onEventData.OnGetData(user);
                else
                    onEventData.OnError(errorMessage, errorCode);
            } catch (Exception e1) {
                // Listener exceptions are logged here and swallowed, so they do not escape
                // onPostExecute.
                Log.e("POST_EXECUTE", this.getClass().getName() + ":" + e1.getMessage());
            }
        }
    }
}
