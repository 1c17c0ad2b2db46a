/*
 * Retrieves the accepted friends of a given user through the web service on a background
 * AsyncTask. It delivers the Friends result, or the error message and custom code, to the listener
 * on the main thread. execute stores the user and sets a busy flag. The task reads the user while
 * running, and onPostExecute clears the flag when it finishes. Calls made in between are ignored.
 */
package com.torberex.wrapper;

import android.os.AsyncTask;
import android.util.Log;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.torberex.objet.Friends;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

public class WrapperGetListFriendAccepted extends WrapperApi
{
    
	InfosUser user;
    boolean chargementEnCours = false;

    public WrapperGetListFriendAccepted(MyBddParam _bddParam, WsApi api)
    {
        super(_bddParam, api);
    }

    public void execute(InfosUser user)
    {
        // A second call during a load is discarded entirely and receives no callback.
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
         * Replaced by the service result on success. On failure OnError runs, so this default
         * object is never passed on.
         */
        Friends friends = new Friends();
        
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
                // The user is read from the field set by execute, on the background thread.
                friends = api.getListFriendsAccepted(info, user);

            }
            catch(ExceptionBase eb)
            {
                errorMessage = eb.getMessage();
                error = true;
                // codeCustom from ExceptionBase is forwarded so the listener can react to specific
                // failures.
                this.errorCode = eb.codeCustom;
            }
            catch(Exception e)
            {
                // Generic exceptions are reported with code 0 and a message that may be null.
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
                // The null message is normalised to an empty string before the listener sees it.
                if(errorMessage == null)
                {
                    errorMessage = "";
                }

                if(error == false)
                {
                	onEventData.OnGetData(friends);
                }
                else
                {
                	onEventData.OnError(errorMessage, errorCode);
                	
                }
            }
            catch(Exception e)
            {
                // Exceptions thrown by the listener end up here and are only logged.
                Log.e("POST_EXECUTE", getClass().getName()+":"+e.getMessage());
            }

            // The wrapper becomes ready for the next execute only after the callbacks have
            // returned.
            chargementEnCours = false;
        }
    }
}
