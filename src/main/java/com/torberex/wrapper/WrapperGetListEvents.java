/*
 * Loads one page of events in a background task and picks the service call from whichever filter
 * is set: events of a user, events of a match, or the general list. execute stores the filters and
 * turns the page number into a string, and the task reads those fields. The resulting Events
 * object, or the error, goes to the listener on the main thread. A busy flag drops calls made
 * while a load is running.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.Events;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.objet.Match;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperGetListEvents extends WrapperApi
{
	Match match;
	InfosUser user;
	String page;
    boolean chargementEnCours = false;

    public WrapperGetListEvents(MyBddParam _bddParam, WsApi api)
    {
        super(_bddParam, api);
    }

    public void execute(Match match, InfosUser user, int page)
    {
        // While a load is in progress the new filters and page are ignored, not queued.
        if(chargementEnCours == false)
        {
            chargementEnCours = true;
            this.match = match;
            this.user = user;
            // The service takes the page as text, so execute(null, null, 3) stores "3".
            this.page = String.valueOf(page);
            new WsApiAsync().execute();
        }
    }

    private class WsApiAsync extends AsyncTask<String, Void, String>
    {
        boolean error = false;
        String errorMessage = "";
        int errorCode = 0;
        Events events = new Events();
        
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
                
                // The user filter wins over the match filter when both are given. For example,
                // execute(m, u, 1) calls getEventsUser and ignores m. Only when both are null is
                // getEvents used.
                if(user != null)
                	events = api.getEventsUser(info, user, page);
                else if(match != null)
                	events = api.getEventsMatch(info, match, page);
                else
                	events = api.getEvents(info, page);
            }
            catch(ExceptionBase eb)
            {
                errorMessage = eb.getMessage();
                error = true;
                // The ExceptionBase custom code is kept for OnError. Generic exceptions leave it
                // at 0.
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
                // A null message becomes an empty string, so OnError never receives null.
                if(errorMessage == null)
                {
                    errorMessage = "";
                }

                if(error == false)
                {
                    onEventData.OnGetData(events);
                }
                else
                {
                	onEventData.OnError(errorMessage, errorCode);
                }
            }
            catch(Exception e)
            {
                // Listener exceptions are caught and logged here, so the busy flag is still
                // cleared below.
                Log.e("POST_EXECUTE", getClass().getName()+":"+e.getMessage());
            }

            // The flag is cleared after the callback, so a listener that calls execute again from
            // inside OnGetData is still ignored.
            chargementEnCours = false;
        }
    }
}
