/*
 * Fetches the competitions with the stored connection info in a background AsyncTask. It delivers
 * the resulting Competitions object, or the error message and code, to the listener on the main
 * thread. A busy flag is set in execute and cleared at the end of onPostExecute. Only one fetch
 * runs at a time, and extra calls are discarded.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.Competitions;
import com.torberex.objet.InfosConnexion;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperGetCompetitions extends WrapperApi
{
    
	boolean chargementEnCours = false;

    public WrapperGetCompetitions(MyBddParam _bddParam, WsApi api)
    {
        super(_bddParam, api);
    }

    public void execute()
    {
        // A call made while a fetch is running is dropped, not queued, and gets no callback.
        if(chargementEnCours == false)
        {
            chargementEnCours = true;
            new WsApiAsync().execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String>
    {
        boolean error = false;
        String errorMessage = "";
        int errorCode = 0;
        /**
         * Starts as an empty Competitions and is replaced by the service result on success. On
         * failure OnError is called instead, so this default is not delivered.
         */
        Competitions competitions = new Competitions();
        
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
                competitions = api.getCompetitions(info);

            }
            catch(ExceptionBase eb)
            {
                errorMessage = eb.getMessage();
                error = true;
                // codeCustom from ExceptionBase lets the listener tell failure kinds apart. Other
                // exceptions report 0.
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
                if(errorMessage == null)
                {
                    // getMessage may be null, so OnError always gets a non-null string.
                    errorMessage = "";
                }

                if(error == false)
                {
                    onEventData.OnGetData(competitions);
                }
                else
                {
                	onEventData.OnError(errorMessage, errorCode);
                }
            }
            catch(Exception e)
            {
                // This also absorbs exceptions thrown by the listener, so the reset below still
                // happens.
                Log.e("POST_EXECUTE", getClass().getName()+":"+e.getMessage());
            }

            // The next execute call is accepted only after this point.
            chargementEnCours = false;
        }
    }
}
