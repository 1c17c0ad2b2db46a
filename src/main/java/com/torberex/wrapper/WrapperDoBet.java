/*
 * Places a bet on a match through the web service in a background task and saves the user returned
 * by the server into the local parameter store. It then passes that user to the listener. Repeat
 * calls are dropped while a bet is in flight unless force is true. The user is stored on the
 * background thread before onPostExecute runs, so the store already holds the updated user when
 * OnGetData fires.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.objet.Match;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperDoBet extends WrapperApi
{
    
	Match match;
    boolean chargementEnCours = false;

    public WrapperDoBet(MyBddParam _bddParam, WsApi api)
    {
        super(_bddParam, api);
    }

    public void execute(Match match, boolean force)
    {
        // force bypasses the busy check. With a task still running, execute(m2, true) overwrites
        // match and starts a second task. Whichever task finishes first clears chargementEnCours.
        if(force == true || chargementEnCours == false)
        {
            chargementEnCours = true;
            this.match = match;
            new WsApiAsync().execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String>
    {
        boolean error = false, errorAuthentication = false;
        String errorMessage = "";
        int errorCode = 0;
        /**
         * The user returned by doBet. It is both persisted and delivered to the listener.
         */
        InfosUser u;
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
                u = api.doBet(info, match);
                
                // This is skipped when doBet throws, so a failed bet leaves the stored user as it
                // was.
                _bddParam.setInfosUser(u);
            }
            catch(ExceptionBase eb)
            {
                errorMessage = eb.getMessage();
                error = true;
                // The custom code from ExceptionBase goes to OnError. Other exceptions leave it at
                // 0.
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
                // A null exception message becomes an empty string before OnError.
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
                	onEventData.OnGetData(u);
                }
            }
            catch(Exception e)
            {
                // Any exception thrown while calling the listener is logged here, so the flag
                // below is still reset.
                Log.e("POST_EXECUTE", getClass().getName()+":"+e.getMessage());
            }

            // The flag is reset after the callback, letting a non-forced execute start a new bet.
            chargementEnCours = false;
        }
    }
}
