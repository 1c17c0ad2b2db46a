/*
 * Shows a screen whose button shares an invite link. The click reads the current user from the
 * host activity's _bddParam and hands it to the static inviteFriend, which builds a plain-text
 * ACTION_SEND intent carrying a store link whose referrer parameter holds the user's CODE_PARRAIN.
 * The inflated view is cached and built only on the first onCreateView call.
 */
package com.torberex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.objet.InfosUser;
import com.torberex.utils.ConstApp;

import java.net.URLEncoder;

public class MoreCreditFragment extends Fragment
{
	View 								rootView;
    public MoreCreditFragment ()
    {
    }
    
    Button bt_invite_friend;
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_more_credit, container, false);
			MyFonts.setFontForAll(rootView,getGestionActivity().getMyFonts().getLatoReg());

				bt_invite_friend = (Button) rootView.findViewById(R.id.bt_invite_friend);
				
				bt_invite_friend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InfosUser user = getGestionActivity()._bddParam.getInfosUser();
	                	inviteFriend(user, getGestionActivity());
					}
				   
			   });

		}
		return rootView;
	}
    
    /**
     * Permet d'inviter un ami
     */
	public static void inviteFriend(InfosUser user, Context mContext)
	{
		try
		{
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			// NEW_TASK lets the share start from a Context that is not an Activity.
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + ConstApp.CONFIG.ID_APP_MARKET + "&referrer="+URLEncoder.encode("cp="+user.CODE_PARRAIN, "UTF-8"));
			mContext.startActivity(shareIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public GestionActivity getGestionActivity()	{return (GestionActivity)getActivity();}
}
