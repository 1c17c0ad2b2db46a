/*
 * Loads one page of matches in a background AsyncTask, either for a given league or, when the
 * league id is empty, the bet list. It returns the ListeMatchs result, or the error message and
 * code, to the listener on the main thread. execute stores the league id and the page as text
 * before starting the task, which reads those fields. A busy flag keeps a second load from
 * starting until onPostExecute has finished.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.ListeMatchs;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperGetListMatch extends WrapperApi
{
    
	String id_ligue;
	String page;
    boolean chargementEnCours = false;

    public WrapperGetListMatch(MyBddParam _bddParam, WsApi api)
    {
        super(_bddParam, api);
    }

    public void execute(String id_ligue, int page)
    {
        // Ignored while a load runs, so the stored id and page stay those of the running request.
        if(chargementEnCours == false)
        {
            chargementEnCours = true;
            this.id_ligue = id_ligue;
            // The page number becomes a string, so execute("", 1) asks for bet matches with page
            // "1".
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
         * This empty default is overwritten on success and is never delivered on failure.
         */
        ListeMatchs listeMatchs = new ListeMatchs();
        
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
                // An empty league id requests the matches the user has bet on
                if(id_ligue.equals(""))
                	listeMatchs = api.getListMatchsBet(info, page);
                else
                	listeMatchs = api.getListMatchs(info, id_ligue, page);

            }
            catch(ExceptionBase eb)
            {
                errorMessage = eb.getMessage();
                error = true;
                // The ExceptionBase custom code is passed to OnError so callers can distinguish
                // failures.
                this.errorCode = eb.codeCustom;
            }
            catch(Exception e)
            {
                // id_ligue must not be null. Calling equals on null throws a NullPointerException,
                // which lands here and reaches OnError with code 0.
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
                    // A null message is replaced by an empty string for OnError.
                    errorMessage = "";
                }

                if(error == false)
                {
                    onEventData.OnGetData(listeMatchs);
                }
                else
                {
                	onEventData.OnError(errorMessage, errorCode);
                }
            }
            catch(Exception e)
            {
                // This also catches listener exceptions, so the reset below always runs.
                Log.e("POST_EXECUTE", getClass().getName()+":"+e.getMessage());
            }

            // Only now can execute start another load.
            chargementEnCours = false;
        }
    }
}
