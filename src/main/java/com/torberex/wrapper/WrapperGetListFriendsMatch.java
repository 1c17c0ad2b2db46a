/*
 * Loads one page of the friends-match list for a league in a background AsyncTask. It hands the
 * ListeFriendsMatchs result, or the error message and code, to the listener on the main thread.
 * execute saves the league id and the page as a string, then starts the task, which reads those
 * fields. A busy flag set in execute and cleared at the end of onPostExecute keeps requests from
 * overlapping.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.ListeFriendsMatchs;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperGetListFriendsMatch extends WrapperApi
{
    
	String id_ligue;
	String page;
    boolean chargementEnCours = false;

    public WrapperGetListFriendsMatch(MyBddParam _bddParam, WsApi api)
    {
        super(_bddParam, api);
    }

    public void execute(String id_ligue, int page)
    {
        // Calls made while a page is loading are dropped, so a rapid page change can be lost.
        if(chargementEnCours == false)
        {
            chargementEnCours = true;
            this.id_ligue = id_ligue;
            // The page is sent as text: execute(id, 2) stores "2".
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
         * This empty default is replaced on success. It is not delivered when the call fails.
         */
        ListeFriendsMatchs listeFriendsMatchs = new ListeFriendsMatchs();
        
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
                // The league id is passed through as given. Unlike the match list wrapper, this
                // one has no empty-id branch.
                listeFriendsMatchs = api.getListFriendsMatchs(info, id_ligue, page);
                

            }
            catch(ExceptionBase eb)
            {
                errorMessage = eb.getMessage();
                error = true;
                // ExceptionBase supplies codeCustom. Every other exception leaves errorCode at 0.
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
                    // OnError receives an empty string instead of a null message.
                    errorMessage = "";
                }

                if(error == false)
                {
                    onEventData.OnGetData(listeFriendsMatchs);
                }
                else
                {
                	onEventData.OnError(errorMessage, errorCode);
                }
            }
            catch(Exception e)
            {
                // Listener exceptions are logged here, so the busy flag is still reset below.
                Log.e("POST_EXECUTE", getClass().getName()+":"+e.getMessage());
            }

            // The flag is cleared after the callback, allowing the next page request.
            chargementEnCours = false;
        }
    }
}
