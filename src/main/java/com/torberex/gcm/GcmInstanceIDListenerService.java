/*
 * Keeps the server's copy of this device's push token current. checkRegisterGCM is reached from
 * onTokenRefresh, or from the three-argument constructor once Play Services is reported available.
 * It goes on only when the settings store reports a connexion and this instance has not yet sent
 * an id. The token is then fetched on an AsyncTask thread and passed to WrapperSetGcmRegisterId
 * only when it differs from the stored user's id. context, _bddParam and _api must be set, by
 * onCreate or that constructor, before any of this runs.
 */
package com.torberex.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBdd;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;
import com.torberex.wrapper.WrapperSetGcmRegisterId;

import java.io.IOException;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {
	WrapperSetGcmRegisterId wsgri;
	/**
	 * Set once a token has been handed off; after that, later checkRegisterGCM calls on this
	 * instance only log.
	 */
	boolean sendIdDone = false;
	MyBddParam _bddParam;
	WsApi _api;
	Context context;

	public GcmInstanceIDListenerService() {
		super();
	}
	// Started by the system: the same settings store, API and context the other constructor gets.
	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
		this._bddParam = new MyBddParam(new MyBdd(this).getLink());
		this._api = new WsApi(this);
	}
	public GcmInstanceIDListenerService(Context context,MyBddParam _bddParam,WsApi _api) {
		super();
		this._bddParam = _bddParam;
		this._api = _api;
		this.context = context;


		Log.d("DEBUG","init GCMRegister");
		if (checkPlayServices()) {
			checkRegisterGCM();
		} 
	}
	@Override
	public void onTokenRefresh() {
		Log.d("DEBUG","GCMRegister onTokenRefresh");
		checkRegisterGCM();
	}

	/**
	 * Check the device to make sure Google Play Services is available.
	 */
	private boolean checkPlayServices() {
		// Any status other than SUCCESS counts as unavailable, and the constructor then skips
		// registration entirely.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}

	private String getToken() {
		String token = "";
		try {
			String authorizedEntity =	"YOUR_GCM_SENDER_ID"; 

			String scope = "GCM";

			InstanceID instanceID = InstanceID.getInstance(context);
			token = instanceID.getToken(authorizedEntity, scope);

		} catch (IOException e) {
			e.printStackTrace();
		}
		// An IOException from getToken is only printed, so the caller gets the empty string and
		// sends nothing.
		return token;

	}

	public void checkRegisterGCM(){
		if(_bddParam.hasConnexion()){
			if(!sendIdDone){
				registerInBackground();
			}else{
				Log.i("DEBUG","checkRegisterGCM already done");
			}
		}else{
			Log.i("DEBUG","checkRegisterGCM cant beacause has no account");
		}
	}


	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					String newRegId = getToken();
					Log.d("DEBUG","new regId getToken: "+newRegId);
					InfosUser i = _bddParam.getInfosUser();
					// An empty token, or one equal to the stored id, sends nothing and leaves
					// sendIdDone false, so a later check tries again.
					if(!newRegId.equals(i.getGCM_REGISTER_ID()) && !newRegId.equals("")){
						wsgri = new WrapperSetGcmRegisterId(_bddParam,_api);
						wsgri.execute(newRegId);
						sendIdDone = true;
					}
				} catch (Exception ex) {
					msg = "Error";
					Log.d("DEBUG","Error: "+msg);
				}
				return msg;
			}
		}.execute(null, null, null);
	}
}
