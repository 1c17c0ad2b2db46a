/*
 * Fetches one page of the players-match list for a league through the web service in a background
 * AsyncTask. It passes the ListePlayersMatchs result, or the error message and custom code, to the
 * listener on the main thread. execute stores the league id and the page as a string, and the task
 * reads them in doInBackground. A busy flag cleared at the end of onPostExecute lets only one
 * request run at a time.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.ListePlayersMatchs;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperGetListPlayersMatch extends WrapperApi
{
    
	String id_ligue;
	String page;
    boolean chargementEnCours = false;

    public WrapperGetListPlayersMatch(MyBddParam _bddParam, WsApi api)
    {
        super(_bddParam, api);
    }

    public void execute(String id_ligue, int page)
    {
        // Any call made while loading is discarded without a callback.
        if(chargementEnCours == false)
        {
            chargementEnCours = true;
            this.id_ligue = id_ligue;
            // The service expects the page as text, so page 4 becomes "4".
            this.page = String.valueOf(page);
            new WsApiAsync().execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String>
    {
        boolean error = false;
        String errorMessage = "";
        int errorCode = 0;
        /**
         * Holds the service result on success. This default is not delivered when the call throws.
         */
        ListePlayersMatchs listePlayersMatchs = new ListePlayersMatchs();
        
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
                // The league id is forwarded unchanged, with no special case for an empty id.
                listePlayersMatchs = api.getListPlayersMatchs(info, id_ligue, page);
                

            }
            catch(ExceptionBase eb)
            {
                errorMessage = eb.getMessage();
                error = true;
                // The custom code from ExceptionBase reaches the listener. Other exceptions keep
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
                if(errorMessage == null)
                {
                    // getMessage may be null, so this ensures OnError gets a string.
                    errorMessage = "";
                }

                if(error == false)
                {
                    onEventData.OnGetData(listePlayersMatchs);
                }
                else
                {
                	onEventData.OnError(errorMessage, errorCode);
                }
            }
            catch(Exception e)
            {
                // Listener exceptions are logged here, so the busy flag is still cleared.
                Log.e("POST_EXECUTE", getClass().getName()+":"+e.getMessage());
            }

            // The next execute call is accepted after this reset.
            chargementEnCours = false;
        }
    }
}
