/*
 * Sends a new pseudo to the web API on a background task, saves the user record it returns through
 * MyBddParam, and then reports that user or the error to the inherited onEventData listener on the
 * UI thread. The chargementEnCours flag is set in execute and cleared at the end of onPostExecute,
 * so only one request runs at a time.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperSetPseudo extends WrapperApi
{

    boolean chargementEnCours = false;
    String pseudo;

    public WrapperSetPseudo(MyBddParam _bddParam, WsApi api)
    {
        super(_bddParam, api);
    }

    public void execute(String pseudo)
    {
        // Calls made while a request is running are dropped, not queued, so the pseudo field
        // cannot change under the running task.
        if (chargementEnCours == false) {
            chargementEnCours = true;
            this.pseudo = pseudo;
            new WsApiAsync().execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String> {
        boolean error = false;
        int errorCode = 0;
        String errorMessage = "";
        InfosUser user;

        protected void onPreExecute() {
        }

        protected String doInBackground(String... _options) {
            String ret = "";
            try {

                InfosConnexion info = _bddParam.getInfosConnexion();
                user = api.setPseudo(info, pseudo);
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
                Log.e("POST_EXECUTE", this.getClass().getName() + ":" + e1.getMessage());
            }
            // This is cleared outside the try, so a listener that throws still lets the next
            // execute run.
            chargementEnCours = false;
        }
    }

}
