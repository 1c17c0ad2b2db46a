/*
 * Shows the user's notifications in three tabs (friend, challenge, results), labelled with the
 * pending counts from the stored InfosUser. On first creation it reads that user once, labels the
 * tabs, fills the total-count text, builds one panel object per tab, installs swipe navigation and
 * opens the first tab with pending items. Each time updateOnglets shows a tab it runs wrln for
 * that tab's kind, and wrln's data callback passes the returned InfosUser to the host activity's
 * updateViaUser. Later onCreateView calls reuse the cached view and only run the activity's _wiu.
 */
package com.torberex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.obtalin.ravenesslibrary.divers.MyGesture;
import com.torberex.app.include.NotifChallenge;
import com.torberex.app.include.NotifFriend;
import com.torberex.app.include.NotifResults;
import com.torberex.app.include.OngletHp;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBddParam;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperResetDhLastNotif;

public class NotificationsFragment extends Fragment
{
	View 								_rootView;

	OngletHp 						ongletFriend;
	OngletHp 						ongletChallenge;
	OngletHp 						ongletResults;
	
	WrapperResetDhLastNotif																wrln;
	
	View								viewFriend;
	View								viewChallenge;
	View								viewResults;
	
	public static enum onglet {FRIEND,CHALLENGE,RESULTS};
	private onglet ongletActif;

	MyBddParam 								_bddParam;
	
	NotifFriend ntFriend;
	NotifChallenge ntChallenge;
	NotifResults ntResults;

	TextView tv_text_nb_notif;
	
    public NotificationsFragment ()
	{		
	}
  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (_rootView == null)
		{
			_rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
			MyFonts.setFontForAll(_rootView,getGestionActivity().getMyFonts().getLatoReg());
				
			_bddParam = getGestionActivity()._bddParam;
			// wrln must exist before the first updateOnglets call, which runs it. Errors from the
			// call are ignored, so a failure leaves the screen unchanged.
			wrln = new WrapperResetDhLastNotif(getGestionActivity()._bddParam,getGestionActivity()._api);
			wrln.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived()
			{
				@Override
				public void OnGetData(Object object) 
				{
					getGestionActivity().updateViaUser((InfosUser)object);
				}
				@Override
				public void OnError(String message, int responseCode)
				{}
			});
			
			// Must be looked up before initOnglets, which ends by calling update and writing into
			// this view.
			tv_text_nb_notif = (TextView) _rootView.findViewById(R.id.tv_text_nb_notif);
			
			viewFriend = _rootView.findViewById(R.id.include_nt_friend);
			viewChallenge = _rootView.findViewById(R.id.include_nt_challenge);
			viewResults = _rootView.findViewById(R.id.include_nt_results);

			// The counts shown on the tabs come from this single read; initOnglets is the only
			// place that sets them here.
			InfosUser user = _bddParam.getInfosUser();
			initOnglets(_rootView,user);

			// The panels are built after initOnglets; the tab handlers reach them only when
			// tapped, so this order holds.
			ntFriend = new NotifFriend(getGestionActivity(),viewFriend);
			ntChallenge = new NotifChallenge(getGestionActivity(),viewChallenge);
			ntResults = new NotifResults(getGestionActivity(),viewResults);
			
			// swiping cycles through the tabs
			MyGesture mgNavigation = new MyGesture(getActivity())
			{
				@Override
				public void onSwipeLeft()
				{
					// Left goes FRIEND to CHALLENGE to RESULTS and wraps to FRIEND; right runs the
					// same order backwards. Each swipe also re-runs wrln through updateOnglets.
					if(ongletActif==onglet.FRIEND)
						ongletActif=onglet.CHALLENGE;
					else if(ongletActif==onglet.CHALLENGE)
						ongletActif=onglet.RESULTS;
					else if(ongletActif==onglet.RESULTS)
						ongletActif=onglet.FRIEND;
					updateOnglets();
				}
				@Override
				public void onSwipeRight()
				{					
					if(ongletActif==onglet.RESULTS)
						ongletActif=onglet.CHALLENGE;
					else if(ongletActif==onglet.CHALLENGE)
						ongletActif=onglet.FRIEND;
					else if(ongletActif==onglet.FRIEND)
						ongletActif=onglet.RESULTS;
					updateOnglets();
				}
			};
			// Swipes are caught only by touches that reach the root view itself.
			_rootView.setOnTouchListener(mgNavigation);
			// open the first tab that has pending notifications
			if(user.NB_NOTIF_FRIEND>0)
				ongletActif = onglet.FRIEND;
			else if(user.NB_NOTIF_CHALLENGE>0)
				ongletActif = onglet.CHALLENGE;
			else if(user.NB_NOTIF_RESULTS>0)
				ongletActif = onglet.RESULTS;
			else
				ongletActif = onglet.FRIEND;
			// With friend, challenge and results counts of 0, 2 and 5, the challenge tab opens;
			// with all zero, the friend tab does.
			updateOnglets();
		}
		else
		{
			// The cached view is returned as is; only the activity-level _wiu call runs again.
			getGestionActivity()._wiu.execute();
		}
		return _rootView;
    }
   
    @Override
    public void onDestroyView()
	{
		if (_rootView.getParent() != null)
		((ViewGroup)_rootView.getParent()).removeView(_rootView);
		super.onDestroyView();
	}
   
	
	public void initOnglets(View rootView,InfosUser u)
	{
		ongletFriend = new OngletHp(rootView.findViewById(R.id.include_onglet_nt_friend),getActivity().getResources(),getGestionActivity().getMyFonts());
		ongletChallenge = new OngletHp(rootView.findViewById(R.id.include_onglet_nt_challenge),getActivity().getResources(),getGestionActivity().getMyFonts());
		ongletResults = new OngletHp(rootView.findViewById(R.id.include_onglet_nt_results),getActivity().getResources(),getGestionActivity().getMyFonts());
		ongletFriend.titre.setText(getActivity().getString(R.string.friendship));
		ongletChallenge.titre.setText(getActivity().getString(R.string.bet));
		ongletResults.titre.setText(getActivity().getString(R.string.results));
		
		// A count of 3 shows "(3)"; zero or below shows nothing.
		if(u.NB_NOTIF_FRIEND>0)
			ongletFriend.titre_parenthese.setText("("+String.valueOf(u.NB_NOTIF_FRIEND)+")");
		else
			ongletFriend.titre_parenthese.setText("");
		
		if(u.NB_NOTIF_CHALLENGE>0)
			ongletChallenge.titre_parenthese.setText("("+String.valueOf(u.NB_NOTIF_CHALLENGE)+")");
		else
			ongletChallenge.titre_parenthese.setText("");
		
		if(u.NB_NOTIF_RESULTS>0)
			ongletResults.titre_parenthese.setText("("+String.valueOf(u.NB_NOTIF_RESULTS)+")");
		else
			ongletResults.titre_parenthese.setText("");
		
		ongletFriend.onglet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{					
				// A second tap on the tab already shown refreshes that tab's panel before
				// re-selecting it; all three tabs behave this way.
				if (ongletActif == onglet.FRIEND)
				{
					ntFriend.update();
				}
				ongletActif = onglet.FRIEND;
				updateOnglets();	
			}
		});
		ongletChallenge.onglet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (ongletActif == onglet.CHALLENGE)
				{
					ntChallenge.update();
				}
				ongletActif = onglet.CHALLENGE;
				updateOnglets();
			}
		});
		ongletResults.onglet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (ongletActif == onglet.RESULTS)
				{
					ntResults.update();
				}
				ongletActif = onglet.RESULTS;
				updateOnglets();
			}
		});
		// Fills the total-count text from the same user snapshot.
		update(u);
	}
	
	public void updateOnglets()
	{
		// wrln runs for the shown tab on every call, including re-taps and swipes, so opening the
		// results tab always runs it with RESULTS. The other two branches only collapse their
		// panels.
		if (ongletActif == onglet.FRIEND)
		{
			wrln.execute(WrapperResetDhLastNotif.notif.FRIEND);
			ongletFriend.active();
			viewFriend.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		else
		{
			ongletFriend.desactive();
			viewFriend.getLayoutParams().height = 0;
		}
		viewFriend.setLayoutParams(viewFriend.getLayoutParams());
		viewFriend.invalidate();
		if (ongletActif == onglet.CHALLENGE)
		{
			wrln.execute(WrapperResetDhLastNotif.notif.CHALLENGE);
			ongletChallenge.active();
			viewChallenge.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		else
		{
			ongletChallenge.desactive();
			viewChallenge.getLayoutParams().height = 0;
		}
		viewChallenge.setLayoutParams(viewChallenge.getLayoutParams());
		viewChallenge.invalidate();

		if (ongletActif == onglet.RESULTS)
		{
			wrln.execute(WrapperResetDhLastNotif.notif.RESULTS);
			ongletResults.active();
			viewResults.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		else
		{
			ongletResults.desactive();
			viewResults.getLayoutParams().height = 0;
		}
		viewResults.setLayoutParams(viewResults.getLayoutParams());
		viewResults.invalidate();
		
	}
	public void update(InfosUser u)
	{	
		// The total from getTotalNotif is inserted as text into the nb_new_notifications format
		// string.
		tv_text_nb_notif.setText(getString(R.string.nb_new_notifications,String.valueOf(u.getTotalNotif())));
	}
	public GestionActivity getGestionActivity()	{return (GestionActivity)getActivity();}
}
