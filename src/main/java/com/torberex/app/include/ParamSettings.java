/*
 * Shows the user's five notification preferences as check boxes and sends each toggle to the
 * server through one shared WrapperUpdateNotifsSettings. update copies the flags from the locally
 * stored user into the boxes. The constructor calls it before attaching the listeners, so the
 * initial fill sends nothing. A failure shows a toast and a success does nothing.
 */
package com.torberex.app.include;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;
import com.torberex.objet.InfosUser;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperUpdateNotifsSettings;

public class ParamSettings {

	CheckBox cb_add_me_as_friend, cb_accept_friend_request, cb_challenge_me, cb_lost_bet, cb_won_bet;
	/**
	 * One wrapper instance serves all five boxes.
	 */
	WrapperUpdateNotifsSettings wuns;
	GestionActivity mGestionActivity;
	
	public ParamSettings(final GestionActivity mGestionActivity, View include) {
		this.mGestionActivity = mGestionActivity;
		MyFonts.setFontForAll(include, mGestionActivity.getMyFonts().getLatoReg());
		
		// notification settings wrapper
		wuns = new WrapperUpdateNotifsSettings(mGestionActivity._bddParam, mGestionActivity._api);
		wuns.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {
			@Override
			public void OnGetData(Object data) {}
			@Override
			public void OnError(String error, int code) {
				Toast.makeText(mGestionActivity, error, Toast.LENGTH_SHORT).show();
			}
		});	
		
		((TextView)include.findViewById(R.id.tv_receive)).setTypeface(mGestionActivity.getMyFonts().getLatoBold());

		cb_add_me_as_friend = ((CheckBox)include.findViewById(R.id.cb_add_me_as_friend));
		cb_accept_friend_request = ((CheckBox)include.findViewById(R.id.cb_accept_friend_request));
		cb_challenge_me = ((CheckBox)include.findViewById(R.id.cb_challenge_me));
		cb_lost_bet = ((CheckBox)include.findViewById(R.id.cb_lost_bet));
		cb_won_bet = ((CheckBox)include.findViewById(R.id.cb_won_bet));
		
		
		// This must stay before the listeners below. setChecked fires OnCheckedChangeListener when
		// the state changes, so filling the boxes after attaching them would send one request per
		// changed flag.
		update();
		
		cb_add_me_as_friend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each box maps to one enumTypeNotif value and sends its new checked state; for
				// example, unchecking this box sends FRIEND_REQUEST with false.
				wuns.execute(WrapperUpdateNotifsSettings.enumTypeNotif.FRIEND_REQUEST,isChecked);
			}
		});
		cb_accept_friend_request.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				wuns.execute(WrapperUpdateNotifsSettings.enumTypeNotif.FRIEND_ACCEPTED,isChecked);
			}
		});
		cb_challenge_me.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				wuns.execute(WrapperUpdateNotifsSettings.enumTypeNotif.CHALLENGE,isChecked);
			}
		});
		cb_lost_bet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				wuns.execute(WrapperUpdateNotifsSettings.enumTypeNotif.BET_LOST,isChecked);
			}
		});
		cb_won_bet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				wuns.execute(WrapperUpdateNotifsSettings.enumTypeNotif.BET_WON,isChecked);
			}
		});
		
		

	}

	/**
	 * After construction the listeners are attached. Any box whose stored flag differs from its
	 * current state then triggers a server update for that flag.
	 */
	public void update() {
		InfosUser user = mGestionActivity._bddParam.getInfosUser();
		cb_add_me_as_friend.setChecked(user.NOTIF_FRIEND_REQUEST);
		cb_accept_friend_request.setChecked(user.NOTIF_FRIEND_ACCEPTED);
		cb_challenge_me.setChecked(user.NOTIF_CHALLENGE);
		cb_lost_bet.setChecked(user.NOTIF_BET_LOST);;
		cb_won_bet.setChecked(user.NOTIF_BET_WON);
		
	}
}
