/*
 * Sends a friend request for one user to the web service in a background AsyncTask and passes the
 * returned user, or the error message and code, to the listener on the main thread. execute
 * records the target user and marks the wrapper busy. The task reads that user in doInBackground.
 * The busy flag is reset only at the end of onPostExecute, so one request runs at a time.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperAddFriend extends WrapperApi
{
    
	InfosUser user;
    boolean chargementEnCours = false;

    public WrapperAddFriend(MyBddParam _bddParam, WsApi api)
    {
        super(_bddParam, api);
    }

    public void execute(InfosUser user)
    {
        // While a request is in flight, further calls are discarded with no callback.
        if(chargementEnCours == false)
        {
            chargementEnCours = true;
            this.user = user;
            new WsApiAsync().execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String>
    {
        boolean error = false;
        String errorMessage = "";
        int errorCode = 0;
        /**
         * Holds the user returned by addFriend. It stays null when the call throws.
         */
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
                this.userRet = api.addFriend(info, user);

            }
            catch(ExceptionBase eb)
            {
                // ExceptionBase carries a custom code in codeCustom, which is forwarded to OnError
                // so the listener can tell failures apart.
                errorMessage = eb.getMessage();
                error = true;
                this.errorCode = eb.codeCustom;
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Non-ExceptionBase failures report errorCode 0 with the raw message.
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
                // A null message is replaced by an empty string before it reaches OnError.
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
                // Exceptions raised inside the listener are logged here, not propagated, so the
                // busy flag below is still cleared.
                Log.e("POST_EXECUTE", getClass().getName()+":"+e.getMessage());
            }

            // From here on execute accepts a new request.
            chargementEnCours = false;
        }
    }
}
