/*
 * Sends an accept or reject decision on a friend request for one user to the web service on a
 * background AsyncTask. It then hands the user returned by the server to the listener set on
 * WrapperApi. execute stores the target user and the accept flag in fields that doInBackground
 * reads. chargementEnCours drops new calls while a request is still running. onPostExecute runs on
 * the main thread, reports the result or the error, and clears the busy flag last.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperAcceptRejectFriend extends WrapperApi
{
    boolean accept;
	InfosUser user;
    boolean chargementEnCours = false;

    public WrapperAcceptRejectFriend(MyBddParam _bddParam, WsApi api)
    {
        super(_bddParam, api);
    }

    public void execute(InfosUser user, boolean accept)
    {
        // A call made before onPostExecute has run is ignored, not queued, so its user and accept
        // values are lost.
        if(chargementEnCours == false)
        {
            chargementEnCours = true;
            this.accept = accept;
            this.user = user;
            new WsApiAsync().execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String>
    {
        /**
         * Set on the background thread in doInBackground and read in onPostExecute. errorCode
         * stays 0 unless the failure is an ExceptionBase.
         */
        boolean error = false;
        String errorMessage = "";
        int errorCode = 0;
        InfosUser userRet;
        
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... params)
        {
            String ret = "";

            try
            {
                InfosConnexion info = _bddParam.getInfosConnexion();
                this.userRet = api.acceptRejectFriend(info, user, accept);

            }
            catch(ExceptionBase eb)
            {
                errorMessage = eb.getMessage();
                error = true;
                this.errorCode = eb.codeCustom;
            }
            catch(Exception e)
            {
                // Other exceptions carry no custom code, so OnError gets 0, and getMessage may be
                // null here.
                e.printStackTrace();
                errorMessage = e.getMessage();
                error = true;
            }

            return ret;
        }
        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                // getMessage can return null, so this keeps OnError from ever receiving a null
                // message.
                if(errorMessage == null)
                {
                    errorMessage = "";
                }

                if(error == true)
                {

                    onEventData.OnError(errorMessage, errorCode);

                }
                else
                {
                    if(onEventData != null)
                        onEventData.OnGetData(userRet);
                }
            }
            catch(Exception e)
            {
                // This also catches anything the listener throws, so the reset of
                // chargementEnCours below still runs.
                Log.e("POST_EXECUTE", getClass().getName()+":"+e.getMessage());
            }

            // The flag is cleared only here, after the callbacks, so the next execute call is
            // accepted from then on.
            chargementEnCours = false;
        }
    }
}
