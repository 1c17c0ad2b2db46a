/*
 * Shows a user's public profile: identity, stats, sport tags, a feeds list and a friends list,
 * plus friend actions that depend on whether the shown user is yourself. The user arrives as JSON
 * in the arguments and is drawn at once with update(false). WrapperInfoUserPublic then fetches the
 * full public record. The success callbacks of all three wrappers replace user with the returned
 * InfosUser and redraw with update(true), the only mode that reveals friend buttons for another
 * user. Two tabs, feeds and friends, switch by setting one container's width to MATCH_PARENT and
 * the other's to 0.
 */
package com.torberex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.obtalin.ravenesslibrary.divers.MyAnimation;
import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.obtalin.ravenesslibrary.divers.VolleySingleton;
import com.torberex.adapter.ListViewEvents;
import com.torberex.adapter.ListViewUserFriends;
import com.torberex.app.include.OngletHp;
import com.torberex.objet.Competition;
import com.torberex.objet.InfosUser;
import com.torberex.utils.ConstApp;
import com.torberex.utils.MyDrapeau;
import com.torberex.wrapper.WrapperAcceptRejectFriend;
import com.torberex.wrapper.WrapperAddFriend;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperInfoUserPublic;

public class ProfileFragment extends Fragment {
	/**
	 * you is the signed-in user from the local parameter store, compared by ID with user, the
	 * displayed profile, which each wrapper response replaces.
	 */
	InfosUser you;
	InfosUser user;
	TextView tvTextAddFriend;
	
	/**
	 * include
	 */
	View includeAcceptRejectFriend;
	Button btAcceptFriend,btRejectFriend;

	WrapperAddFriend waf;
	WrapperInfoUserPublic wiup;
	WrapperAcceptRejectFriend warf;
	
	OngletHp ongletFeeds,ongletFriends;
	
	ProgressBar progressBarLoadingBig;
	
	RecyclerView listViewEvents;
	ListViewEvents lve;
	RecyclerView listViewFriends;
	ListViewUserFriends lvuf;
	
	RelativeLayout rl_feeds,rl_friends;
	LinearLayout ll_tags_sport;
	TextView rank_value,points_value,bets_value,won_value,points_net_value,lost_value;
	NetworkImageView picture;
	TextView pseudo;
	TextView pays;
	ImageView drapeau;
	Button btAddFriend;

	public enum onglet {
		FEEDS,FRIENDS
	}
	
	/**
	 * Starts on FEEDS, so the first updateOnglets call in onCreateView shows the feeds list.
	 */
	private onglet ongletActif = onglet.FEEDS;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
		MyFonts.setFontForAll(rootView, ((GestionActivity)getActivity()).getMyFonts().getLatoReg());
		
		you=getGestionActivity()._bddParam.getInfosUser();
		// The fragment must be created with an arguments bundle holding USER_JSON; without
		// arguments getArguments() returns null and this line throws.
		user=new Gson().fromJson(getArguments().getString(ConstApp.BUNDLE.USER_JSON),InfosUser.class);
		
		waf = new WrapperAddFriend(getGestionActivity()._bddParam,getGestionActivity()._api);
		// Add-friend response: the server's updated InfosUser replaces the local copy, and the
		// buttons are recomputed from its flags.
		waf.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {

			@Override
			public void OnGetData(Object data) {
				user=(InfosUser)data;
				update(true);
			}

			@Override
			public void OnError(String error, int code) {
				Toast.makeText(getGestionActivity(), error, Toast.LENGTH_SHORT).show();
			}
		});
		wiup = new WrapperInfoUserPublic(getGestionActivity()._bddParam,getGestionActivity()._api);
		// The big progress bar is hidden on both success and error, so a failed fetch does not
		// leave it spinning.
		wiup.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {

			@Override
			public void OnGetData(Object data) {
				user=(InfosUser)data;
				update(true);
				progressBarLoadingBig.setVisibility(View.INVISIBLE);
			}

			@Override
			public void OnError(String error, int code) {
				progressBarLoadingBig.setVisibility(View.INVISIBLE);
				Toast.makeText(getGestionActivity(), error, Toast.LENGTH_SHORT).show();
			}
		});
		warf = new WrapperAcceptRejectFriend(getGestionActivity()._bddParam,getGestionActivity()._api);
		warf.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {

			@Override
			public void OnGetData(Object data) {
				user=(InfosUser)data;
				update(true);
			}

			@Override
			public void OnError(String error, int code) {
				Toast.makeText(getGestionActivity(), error, Toast.LENGTH_SHORT).show();
			}
		});
		
		rl_feeds=(RelativeLayout) rootView.findViewById(R.id.rl_feeds);
		rl_friends=(RelativeLayout) rootView.findViewById(R.id.rl_friends);
		progressBarLoadingBig = (ProgressBar) rootView.findViewById(R.id.progressBarLoadingBig);
		includeAcceptRejectFriend = rootView.findViewById(R.id.profile_elt_accept_reject_friend);
		ll_tags_sport=(LinearLayout) rootView.findViewById(R.id.ll_tags_sport);
		tvTextAddFriend = (TextView) includeAcceptRejectFriend.findViewById(R.id.tv_text_add_friend);
		btAcceptFriend = (Button) includeAcceptRejectFriend.findViewById(R.id.bt_accept);
		btRejectFriend = (Button) includeAcceptRejectFriend.findViewById(R.id.bt_decline);
		// The banner is hidden with animation before the request is sent, so it does not stay on
		// screen while warf works. Reject below passes false with the same user.
		btAcceptFriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				displayAcceptRejectFriend(false,true);
				warf.execute(user,true);
			}
		});
		btRejectFriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				displayAcceptRejectFriend(false,true);
				warf.execute(user,false);
			}
		});
		// Hidden without animation so the banner starts collapsed; update shows it only when the
		// shown user has sent you a request.
		displayAcceptRejectFriend(false,false);
		
		listViewEvents = (RecyclerView) rootView.findViewById(R.id.list_view_feeds);
		listViewFriends = (RecyclerView) rootView.findViewById(R.id.list_view_friends);

		picture=(NetworkImageView) rootView.findViewById(R.id.imageView_picture_profil);
        pseudo=(TextView) rootView.findViewById(R.id.tv_pseudo);
        pays=(TextView) rootView.findViewById(R.id.tv_pays);
        drapeau=(ImageView) rootView.findViewById(R.id.iv_drapeau);

        points_value=(TextView) rootView.findViewById(R.id.points_value);
        points_value.setTypeface(getGestionActivity().getMyFonts().getLatoBold());
        rank_value=(TextView) rootView.findViewById(R.id.rank_value);
        rank_value.setTypeface(getGestionActivity().getMyFonts().getLatoBold());
        bets_value=(TextView) rootView.findViewById(R.id.bets_value);
        bets_value.setTypeface(getGestionActivity().getMyFonts().getLatoBold());
        won_value=(TextView) rootView.findViewById(R.id.won_value);
        won_value.setTypeface(getGestionActivity().getMyFonts().getLatoBold());
        points_net_value=(TextView) rootView.findViewById(R.id.points_net_value);
        points_net_value.setTypeface(getGestionActivity().getMyFonts().getLatoBold());
        lost_value=(TextView) rootView.findViewById(R.id.lost_value);
        lost_value.setTypeface(getGestionActivity().getMyFonts().getLatoBold());
        
        btAddFriend = (Button) rootView.findViewById(R.id.bt_add_friend);
        // Stays invisible until update decides which role the button plays; for another user that
        // happens only once isLoaded is true.
        btAddFriend.setVisibility(View.INVISIBLE);
        btAddFriend.setTypeface(getGestionActivity().getMyFonts().getLatoBold());
        
        // Must run before update, because update writes the friend count into ongletFriends.titre.
        initOnglets(rootView);
        
        // Draws whatever the JSON argument contained; with isLoaded false, no friend button is
        // shown for another user yet.
        update(false);
    	updateOnglets();
		
        // The public fetch is keyed by the user's ID as a string; its answer triggers
        // update(true).
        wiup.execute(String.valueOf(user.ID));
        
		/**
		 * friends
		 */
        lvuf=new ListViewUserFriends(getGestionActivity(),(ProgressBar) rootView.findViewById(R.id.progressBarLoading_friends),user);
        // The friends adapter gets its own progress bar and the argument user; the friends tab
        // click listener calls lvuf.init() each time that tab is chosen.
        listViewFriends.setHasFixedSize(true);
        listViewFriends.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        listViewFriends.setAdapter(lvuf);
        /**
         * feeds
         */
        lve=new ListViewEvents(getGestionActivity(),null,user,(ProgressBar) rootView.findViewById(R.id.progressBarLoading_feeds));
        // The events adapter receives null as its second argument, along with the same user and
        // its own progress bar.
        listViewEvents.setHasFixedSize(true);
        listViewEvents.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        listViewEvents.setAdapter(lve);

		return rootView;
	}

	public void initOnglets(View rootView) {
        ongletFeeds=new OngletHp(rootView.findViewById(R.id.include_onglet_lm_feeds),getActivity().getResources(),getGestionActivity().getMyFonts());
        ongletFriends=new OngletHp(rootView.findViewById(R.id.include_onglet_lm_friends),getActivity().getResources(),getGestionActivity().getMyFonts());
        
        ongletFeeds.titre.setText(R.string.recent_feeds);
        // Shows a count of "0" until update fills in getNB_AMIS().
        ongletFriends.titre.setText(getActivity().getString(R.string.nb_friends,"0"));
        
        ongletFeeds.titre_parenthese.setText("");
        ongletFriends.titre_parenthese.setText("");
        
        ongletFeeds.onglet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ongletActif=onglet.FEEDS;
		    	updateOnglets();
			}
		});
        ongletFriends.onglet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ongletActif=onglet.FRIENDS;
		    	updateOnglets();
		    	
				/**
				 * friends
				 */
				lvuf.init();
			}
		});
    }
    
	/**
	 * The two containers share the width: the active one gets MATCH_PARENT and the other 0.
	 * Setting the same LayoutParams back triggers the relayout.
	 */
	public void updateOnglets() {
		if (ongletActif==onglet.FEEDS) {
			ongletFeeds.active();
			rl_feeds.getLayoutParams().width=LinearLayout.LayoutParams.MATCH_PARENT;
		} else {
	    	ongletFeeds.desactive();
	    	rl_feeds.getLayoutParams().width=0;
		}
		rl_feeds.setLayoutParams(rl_feeds.getLayoutParams());
		rl_feeds.invalidate();
		
		if (ongletActif==onglet.FRIENDS) {
			ongletFriends.active();
			rl_friends.getLayoutParams().width=LinearLayout.LayoutParams.MATCH_PARENT;
		} else {
	    	ongletFriends.desactive();
	    	rl_friends.getLayoutParams().width=0;
		}
		rl_friends.setLayoutParams(rl_friends.getLayoutParams());
		rl_friends.invalidate();
	}

	/**
	 * update
	 * @param isLoaded indique que l'objet user est completement charge, donnees publics
	 */
	private void update(boolean isLoaded) {
		// Keeps update from drawing before onCreateView has bound the views, or after the fragment has
		// left its activity (an answer that comes once the screen is closed).
		if (pseudo!=null && isAdded()) {
			ongletFriends.titre.setText(getActivity().getString(R.string.nb_friends,user.getNB_AMIS()));
			pseudo.setText(user.getPseudoFull());
			// The comma is appended only when a country string exists, so no trailing ", " is left
			// before an empty country.
			if (!user.getPaysString().equals("")) {
				pseudo.setText(pseudo.getText().toString()+", ");
			}
			pseudo.setTypeface(getGestionActivity().getMyFonts().getLatoBold());
			// An empty PICTURE falls back to the bundled default avatar instead of a network load.
			if (!user.PICTURE.equals("")) {
				picture.setImageUrl(user.PICTURE,VolleySingleton.getInstance().getImageLoader());
			} else {
				picture.setDefaultImageResId(R.mipmap.user_big);
			}
			// The flag drawable is looked up from CODE_PAYS with an empty second argument.
			drapeau.setImageResource(MyDrapeau.getRessource(user.CODE_PAYS,""));
			pays.setText(user.getPaysString());
			pays.setTypeface(getGestionActivity().getMyFonts().getLatoReg());
			
			// Each stat field is set directly from the user's getter.
			points_value.setText(user.getPOINTS());
			rank_value.setText(user.getRank());
			bets_value.setText(user.getNbBets());
			won_value.setText(user.getNbWon());
			points_net_value.setText(user.getPointsNet());
			lost_value.setText(user.getNbLose());
			
			// Friend buttons appear only for another user and only once the user is fully loaded.
			// The edit button is only for your own profile; another user's profile keeps its button
			// hidden until then.
			if (you.ID!=user.ID && isLoaded) {
				// No relation in either direction: the button is white and active. A click sends
				// the request, sets SENT_REQUEST_FRIEND locally and redraws, which then fails this
				// test and the next two and lands in the last else, showing a grey, inert button
				// before the server answers.
				if (!user.IS_YOUR_FRIEND && !user.SENT_REQUEST_FRIEND && !user.WANT_TO_BE_YOUR_FRIEND_FRIEND) {
					btAddFriend.setText(getString(R.string.add_as_friend));
					btAddFriend.setVisibility(View.VISIBLE);
					btAddFriend.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							waf.execute(user);
							user.SENT_REQUEST_FRIEND=true;
							update(true);
						}
					});
					btAddFriend.setBackgroundResource(R.drawable.bt_blanc);
					btAddFriend.setTextColor(ContextCompat.getColor(getActivity(), R.color.blanc_tv_et));
					displayAcceptRejectFriend(false,true);
				} else if (!user.IS_YOUR_FRIEND && user.WANT_TO_BE_YOUR_FRIEND_FRIEND) {
					btAddFriend.setText(getString(R.string.add_as_friend));
					btAddFriend.setVisibility(View.VISIBLE);
					btAddFriend.setBackgroundResource(R.drawable.bt_gris);
					btAddFriend.setTextColor(ContextCompat.getColor(getActivity(), R.color.gris_tv_et));
					btAddFriend.setOnClickListener(null);
					displayAcceptRejectFriend(true,true);
				} else if (user.IS_YOUR_FRIEND) {
					btAddFriend.setText(getString(R.string.remove));
					btAddFriend.setVisibility(View.VISIBLE);
					btAddFriend.setBackgroundResource(R.drawable.bt_blanc);
					btAddFriend.setTextColor(ContextCompat.getColor(getActivity(), R.color.blanc_tv_et));
					btAddFriend.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							warf.execute(user,false);
							user.SENT_REQUEST_FRIEND = false;
							user.IS_YOUR_FRIEND = false;
							update(true);
						}
					});
					displayAcceptRejectFriend(false,true);
				} else {
					btAddFriend.setText(getString(R.string.add_as_friend));
					btAddFriend.setVisibility(View.VISIBLE);
					btAddFriend.setBackgroundResource(R.drawable.bt_gris);
					btAddFriend.setTextColor(ContextCompat.getColor(getActivity(), R.color.gris_tv_et));
					btAddFriend.setOnClickListener(null);
					displayAcceptRejectFriend(false,true);
				}
			} else if (you.ID==user.ID) {
				btAddFriend.setVisibility(View.VISIBLE);
				btAddFriend.setText(getString(R.string.edit_profile));
				btAddFriend.setBackgroundResource(R.drawable.bt_blanc);
				btAddFriend.setTextColor(ContextCompat.getColor(getActivity(), R.color.blanc_tv_et));
				btAddFriend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						getGestionActivity().afficheParametres();
					}
				});
				displayAcceptRejectFriend(false,true);
			}
			
			// Cleared first because update runs again after every wrapper response; without this,
			// the tags would pile up.
			ll_tags_sport.removeAllViews();
			getTagSport(Competition.getLibSportWithSPORT(getActivity(), user.getTAG_SPORT_1()),user.getTAG_SPORT_VALUE_1());
			getTagSport(Competition.getLibSportWithSPORT(getActivity(), user.getTAG_SPORT_2()),user.getTAG_SPORT_VALUE_2());
			getTagSport(Competition.getLibSportWithSPORT(getActivity(), user.getTAG_SPORT_3()),user.getTAG_SPORT_VALUE_3());

		}
	}
	
	/**
	 * Adds one tag view; an empty sport label adds nothing. For example, sport "tennis" with value
	 * "40" shows "TENNIS" followed by " 40%".
	 */
	private void getTagSport(String sport,String value) {
		if (!sport.equals("")) {
			View inflatedView = View.inflate(getActivity(), R.layout.elt_tag_sport,null);
			TextView tv_sport = (TextView) inflatedView.findViewById(R.id.tv_sport);
			TextView tv_sport_value = (TextView) inflatedView.findViewById(R.id.tv_sport_value);
			tv_sport.setTypeface(getGestionActivity().getMyFonts().getLatoBold());
			tv_sport_value.setTypeface(getGestionActivity().getMyFonts().getLatoReg());
			tv_sport.setText(sport.toUpperCase());
			tv_sport_value.setText(" "+value+"%");
			ll_tags_sport.addView(inflatedView);
		}
	}
	
	/**
	 * Showing the banner also fills its text with the displayed user's pseudo; hiding it leaves
	 * the text as it was.
	 */
	public void displayAcceptRejectFriend(boolean visible,boolean animate) {
		if (visible) {
			MyAnimation.showHeight(includeAcceptRejectFriend,animate);
			tvTextAddFriend.setText(getActivity().getString(
					R.string.added_you_as_friend,
					user.getPSEUDO()
			));
		} else {
			MyAnimation.hideHeight(includeAcceptRejectFriend, animate);
		}
	}
	
	/**
	 * Casts the host activity, so this fragment works only inside GestionActivity; any other host
	 * throws ClassCastException here.
	 */
	public GestionActivity getGestionActivity() {
    	return ((GestionActivity)getActivity());
    }
}
