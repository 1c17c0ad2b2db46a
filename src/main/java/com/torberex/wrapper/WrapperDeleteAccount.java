/*
 * Calls the account deletion endpoint with the stored connection info on an AsyncTask and tells
 * the listener the outcome on the main thread. Unlike the other wrappers it keeps no busy flag, so
 * each execute call starts its own task. Success is signalled by OnGetData(null). Failure is
 * signalled by OnError with the message and custom code.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperDeleteAccount extends WrapperApi
{
    public WrapperDeleteAccount(MyBddParam _bddParam, WsApi api)
    {
        super(_bddParam, api);
    }

    /**
     * Every call starts a new task, so two quick calls send two deletion requests.
     */
    public void execute()
    {
        new WsApiAsync().execute();
    }

    private class WsApiAsync extends AsyncTask<String, Void, String>
    {
        boolean error = false;
        String errorMessage = "";
        int errorCode = 0;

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
                
                // Only whether this call throws decides success. Nothing is kept from it.
                api.deleteCompte(info);

            }
            catch(ExceptionBase eb)
            {
                errorMessage = eb.getMessage();
                error = true;
                this.errorCode = eb.codeCustom;
            }
            catch(Exception e)
            {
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
                // Turns a null exception message into an empty string for OnError.
                if(errorMessage == null)
                {
                    errorMessage = "";
                }

                if(error == false)
                {
                    // The listener receives null on success, so its OnGetData must not expect a
                    // payload from this wrapper.
                    onEventData.OnGetData(null);
                }
                else
                {
                	onEventData.OnError(errorMessage, errorCode);
                }
            }
            catch(Exception e)
            {
                // Exceptions thrown by the listener land here and are only logged.
                Log.e("POST_EXECUTE", getClass().getName()+":"+e.getMessage());
            }
        }
    }
}
