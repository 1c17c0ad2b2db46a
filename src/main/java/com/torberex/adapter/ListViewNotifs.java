/*
 * Supplies list rows for one kind of notification, chosen by enumTypeNotif: friendship, challenge
 * or bet results. The constructor picks the empty-state text and the count of unread notifications
 * for that kind from the logged-in user, then fetches the whole list once through
 * WrapperGetNotifs; there is no paging, and each response replaces the list through updateData.
 * getView lays out each row from the notification TYPE, with picture, text and a click target that
 * opens a user profile or a match. The first nbNew rows get an unread marker.
 */
package com.torberex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.obtalin.ravenesslibrary.divers.VolleySingleton;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;
import com.torberex.objet.Competition;
import com.torberex.objet.InfosUser;
import com.torberex.objet.Notif;
import com.torberex.objet.Notifs;
import com.torberex.utils.ConstApp;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperGetNotifs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListViewNotifs extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Notif> mList;
	GestionActivity mGestionActivity;
	Competition compet;
	InfosUser you;
	boolean loading = false;
	MyFonts mf;
	/**
	 * Count of unread notifications for the chosen kind; the first nbNew rows, counting from
	 * position 0, show the unread marker.
	 */
	int nbNew;
	ProgressBar pbLoading;
	
	InfosUser user;
	WrapperGetNotifs wgn;
	/**
	 * Selects both the request sent by WrapperGetNotifs and which unread counter and empty-state
	 * text the constructor uses.
	 */
	public enum enumTypeNotif { FRIEND, CHALLENGE, RESULTS }
	
	public ListViewNotifs(final GestionActivity mGestionActivity, enumTypeNotif typeNotif, final TextView tvNothing, ProgressBar _loading)
	{
	   	this.mGestionActivity = mGestionActivity;
	   	pbLoading = _loading;
	   	you = mGestionActivity._bddParam.getInfosUser();
	   	mContext = mGestionActivity;
	   	mInflater = LayoutInflater.from(mContext);
	   	mList = new ArrayList<Notif>(0);
	   	
	   	// Default before the type checks; each of the three enum values then overwrites it with
	   	// its own counter.
	   	nbNew = you.NB_NOTIF_RESULTS;
    	
	   	if( typeNotif == enumTypeNotif.FRIEND )
	   	{
	   		tvNothing.setText(mContext.getString(R.string.no_friendship_notifications));
	   		nbNew = you.NB_NOTIF_FRIEND;
	   	}
	   	else if( typeNotif == enumTypeNotif.CHALLENGE )
	   	{
	   		tvNothing.setText(mContext.getString(R.string.no_challenge_notifications));
	   		nbNew = you.NB_NOTIF_CHALLENGE;
	   	}
	   	else if( typeNotif == enumTypeNotif.RESULTS )
	   	{
	   		tvNothing.setText(mContext.getString(R.string.no_bet_results_notifications));
	   		nbNew = you.NB_NOTIF_RESULTS;
	   	}
	   	
    	wgn = new WrapperGetNotifs(mGestionActivity._bddParam, mGestionActivity._api, typeNotif);
        wgn.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived(){

			@Override
			public void OnGetData(Object data) {
				// Clearing loading lets a later reload start a new request.
				loading = false;
				Notifs notifs = (Notifs)data;
				
				// The whole response replaces the current rows, since notifications are fetched in
				// one request and not in pages.
				ListViewNotifs.this.updateData(Arrays.asList(notifs.NOTIFS));
				
				// The empty-state label follows the size of this response: hidden when it has
				// notifications, shown when it has none.
				if( notifs.NOTIFS.length > 0 )
					tvNothing.setVisibility(View.INVISIBLE);
				else
					tvNothing.setVisibility(View.VISIBLE);
				
				pbLoading.setVisibility(View.INVISIBLE);
			}

			@Override
			public void OnError(String error, int code) {
				// On error the list keeps whatever it held, which after a reload is empty, and
				// only the spinner is hidden.
				loading = false;
				pbLoading.setVisibility(View.INVISIBLE);
				
			}

        });
        
       	loading = true;
       	wgn.execute();
	}
	
	/**
	 * Ignored while a request is pending, so repeated reloads send one request at a time.
	 */
	public void reload()
	{
		if(!loading)
		{
			// The view is emptied now and refilled when the response arrives through updateData.
			mList = new ArrayList<Notif>(0);
			notifyDataSetChanged();
			loading = true;
			pbLoading.setVisibility(View.VISIBLE);
			wgn.execute();
		}
	}
	 
    /**
     * Replaces the backing list with the given one; the response callback passes the fixed-size
     * list from Arrays.asList.
     */
    public void updateData(List<Notif> mList) {
      this.mList = mList;
      this.notifyDataSetChanged();
    }
    
    public List<Notif> getData()
    {
    	return this.mList;
    }
	
	/**
	* Retourner le nombre d'éléments de la liste
	*/
	public int getCount() {
		return mList.size();
	}
	
	/**
	* Retourner l'item de la liste ayant la position passée en paramètre
	*/
	public Object getItem(int position) {
		// Returns the row index rather than the Notif at that index.
		return position;
	}
	
	/**
	* Retourner l'id de l'item de la liste ayant la position passée en paramètre
	*/
	public long getItemId(int position) {
		return position;
	}
	
	/**
	* Retourner la vue de chaque ligne
	*/
	public View getView(final int position, View convertView, ViewGroup parent) {
		try{
			final Notif notif = mList.get(position);
			
			if(convertView == null)
				convertView = mInflater.inflate(R.layout.cell_notif, null);
			else
				convertView = mInflater.inflate(R.layout.cell_notif, parent, false);
			
			RelativeLayout rl_entete = (RelativeLayout) convertView.findViewById(R.id.rl_entete);
			TextView tv_text_info = (TextView) convertView.findViewById(R.id.tv_text_info);
			TextView tv_pointNew = (TextView) convertView.findViewById(R.id.tv_pointNew);
			TextView tv_text_img = (TextView) convertView.findViewById(R.id.tv_text_img);
			
			NetworkImageView picture = (NetworkImageView)convertView.findViewById(R.id.imageView_picture_profil);
	
			ImageView ok_ami = (ImageView) convertView.findViewById(R.id.iv_ok_ami);
			ImageView iv_go_to = (ImageView) convertView.findViewById(R.id.iv_go_to);
			
			// the first nbNew notifications are unread
			if( position+1 <= nbNew )
				tv_pointNew.setVisibility(View.VISIBLE);
			else
				tv_pointNew.setVisibility(View.INVISIBLE);
			
			
			
			
			// Both listeners close over this row's notif, so a click opens the profile or match of
			// the notification shown in that row.
			View.OnClickListener eventVoirUser = new View.OnClickListener() {
	            public void onClick(View v) {
	            	mGestionActivity.afficheProfile(notif.USER);
	            }
	        };
	        
	        View.OnClickListener eventVoirMatch = new View.OnClickListener() {
	            public void onClick(View v) {
	                mGestionActivity.afficheBetMatch(notif.MATCH, null);
	            }
	        };
			
			// The accepted-request row gets no click listener and hides the go-to arrow.
			if( notif.TYPE == ConstApp.NOTIF.DEMANDE_AMI_ACCEPTED ) // friend request accepted
			{
				// An empty picture falls back to the default user image; the same check is made in
				// the friend-request and challenge branches.
				if(!notif.USER.PICTURE.equals(""))
				{
					picture.setImageUrl(notif.USER.PICTURE, VolleySingleton.getInstance().getImageLoader());
				}
				else
					picture.setDefaultImageResId(R.mipmap.user_big);
				
				tv_text_img.setText("");
				iv_go_to.setVisibility(View.INVISIBLE);
				
				tv_text_info.setText(Html.fromHtml(mContext.getString(R.string.machin_accepted_your_friend_request, notif.USER.getPSEUDO())));
			}
			else if( notif.TYPE == ConstApp.NOTIF.DEMANDE_AMI ) // friend request received
			{
				if(!notif.USER.PICTURE.equals(""))
				{
					picture.setImageUrl(notif.USER.PICTURE, VolleySingleton.getInstance().getImageLoader());
				}
				else
					picture.setDefaultImageResId(R.mipmap.user_big);
				
				// A received friend request opens the sender's profile when its header is clicked.
				rl_entete.setOnClickListener(eventVoirUser);
				
				ok_ami.setVisibility(View.INVISIBLE);
				tv_text_img.setText("");
				tv_text_info.setText(Html.fromHtml(mContext.getString(R.string.machin_send_you_friends_request, notif.USER.getPSEUDO())));
			}
			else if( notif.TYPE == ConstApp.NOTIF.DEMANDE_CHALLENGE ) // challenge on a match
			{
				if(!notif.USER.PICTURE.equals(""))
				{
					picture.setImageUrl(notif.USER.PICTURE, VolleySingleton.getInstance().getImageLoader());
				}
				else
					picture.setDefaultImageResId(R.mipmap.user_big);
				
				// A challenge opens the challenged match; the text names the challenger, the
				// league's sport and both team labels.
				rl_entete.setOnClickListener(eventVoirMatch);
				
				ok_ami.setVisibility(View.INVISIBLE);
				tv_text_img.setText("");
				tv_text_info.setText(Html.fromHtml(mContext.getString(R.string.machin_challenged_you_to_bet_on_sport_team_vs_team,
						notif.USER.getPSEUDO(), notif.LIGUE.getLibelleSport(mGestionActivity), notif.MATCH.TEAM_LOCAL.LIBELLE, notif.MATCH.TEAM_VISITOR.LIBELLE)));
				
			}
			else if( notif.TYPE == ConstApp.NOTIF.BET_RESULT ) // bet result
			{
				// A won bet shows the green circle and the amount won (GAINS); every other bet
				// TYPE is shown as lost, with the red circle and the stake (BET_MISE).
				if(notif.BET.TYPE == ConstApp.EVENT.GAGNE_UN_PARI)
				{
					picture.setDefaultImageResId(R.drawable.rond_vert);
					tv_text_img.setText(mContext.getString(R.string.gagne_un_pari_lettre));
					tv_text_info.setText(Html.fromHtml(mContext.getString(R.string.you_won_tant_credits_sport_team1_vs_team2,
							notif.BET.GAINS, notif.BET.LIGUE.getLibelleSport(mGestionActivity), notif.BET.MATCH.TEAM_LOCAL.LIBELLE, notif.BET.MATCH.TEAM_VISITOR.LIBELLE)));
				}
				else
				{
					picture.setDefaultImageResId(R.drawable.rond_rouge);
					tv_text_img.setText(mContext.getString(R.string.perd_un_pari_lettre));
					tv_text_info.setText(Html.fromHtml(mContext.getString(R.string.you_lost_tant_credits_sport_team1_vs_team2,
							notif.BET.BET_MISE, notif.BET.LIGUE.getLibelleSport(mGestionActivity), notif.BET.MATCH.TEAM_LOCAL.LIBELLE, notif.BET.MATCH.TEAM_VISITOR.LIBELLE)));
				}
				// Result rows open the match of the bet, read from notif.BET and not from
				// notif.MATCH as in the challenge branch.
				rl_entete.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						mGestionActivity.afficheBetMatch(notif.BET.MATCH, null);
					}
				});
				ok_ami.setVisibility(View.INVISIBLE);
			}
			
			
		}catch(Exception e){e.printStackTrace();}
		
		// A TYPE matching none of the four branches, or an exception while binding, which is only
		// printed, leaves the row with the texts it was inflated with.
		return convertView;
	}
}
