/*
 * Feeds a RecyclerView with a paged feed of events for a match and a user, fetched through
 * WrapperGetListEvents. The constructor requests page 1 at once, and onBindViewHolder asks for the
 * next page when the last row is bound. The page, loading and fin fields keep at most one request
 * pending and stop paging after an empty reply. The reply callback appends events, while an error
 * steps page back so the same page is retried. Each bound row takes its icon, text and click
 * targets from the event TYPE and opens profiles or the match through GestionActivity.
 */
package com.torberex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.obtalin.ravenesslibrary.divers.VolleySingleton;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;
import com.torberex.objet.Event;
import com.torberex.objet.Events;
import com.torberex.objet.InfosUser;
import com.torberex.objet.Match;
import com.torberex.utils.ConstApp;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperGetListEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListViewEvents extends RecyclerView.Adapter<ListViewEvents.ViewHolder> {
	private Context mContext;
	private List<Event> mList;
	WrapperGetListEvents wgle;
	GestionActivity mGestionActivity;
	Match match;
	InfosUser user;//Null = You
	/**
	 * Holds the user from _bddParam.getInfosUser(), which stands in for user when user is null to
	 * decide first-person wording.
	 */
	InfosUser you;
	MyFonts mf;
	ProgressBar pbLoading;
	/**
	 * Number of the next page to request: each execute passes it and then increments it, and an
	 * error steps it back.
	 */
	int page = 1;
	/**
	 * Set once a reply brings no events, and it stops further paging until reload.
	 */
	boolean fin = false;
	/**
	 * True while a request is pending, and it blocks both paging and reload.
	 */
	boolean loading = false;

	// Initializes values
	public ListViewEvents(GestionActivity mGestionActivity, Match match, InfosUser user, ProgressBar _loading) {
		this.mGestionActivity = mGestionActivity;
		this.match = match; 
		pbLoading = _loading;
		this.user = user;
		
		this.mf = mGestionActivity.getMyFonts();
		
		you = mGestionActivity._bddParam.getInfosUser();
		
		this.mContext = mGestionActivity;
		mList = new ArrayList<Event>(0);
		wgle = new WrapperGetListEvents(mGestionActivity._bddParam, mGestionActivity._api);
		wgle.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {

			@Override
			public void OnGetData(Object data) {
				loading = false;
				Events events = (Events) data;
				addData(Arrays.asList(events.EVENTS));
				pbLoading.setVisibility(View.INVISIBLE);	
				// An empty page marks the end of the feed, and addData sets fin in that case too.
				if(events.EVENTS.length == 0)
					fin = true;
			}

			@Override
			public void OnError(String error, int code) {
				loading = false;
				// Undoes the increment made at execute, so the next bind of the last row retries
				// the same page. Example: page 2 fails and page goes from 3 back to 2.
				page--;
				pbLoading.setVisibility(View.INVISIBLE);	
			}
		});
		loading = true;
		pbLoading.setVisibility(View.VISIBLE);
		// page++ sends 1 and leaves page at 2 for the next request.
		wgle.execute(match, user, page++);
	}

	private void addData(List<Event> listHisto) {
		if(listHisto.isEmpty())
			fin = true;
		else {
			mList.addAll(listHisto);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Does nothing while a request is pending. Otherwise it empties the list and restarts paging
	 * from page 1.
	 */
	public void reload() {
		if(loading == false) {
			pbLoading.setVisibility(View.VISIBLE);	
			mList.clear();
			notifyDataSetChanged();
			page = 1;
			fin = false;
			loading = true;
			wgle.execute(match, user, page++);
		} 
	}

	public List<Event> getData() {
		return mList;
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_event, parent, false);

		return new ViewHolder(v);
	}

	// Binds a cell row, loading the next page when the last row is reached
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		try {
			// Binding the last row while idle and not finished starts the next page. Example: with
			// 20 rows from page 1, binding position 19 requests page 2.
			if ((position == getItemCount() - 1) && !loading && !fin) {
				loading = true;
				wgle.execute(match, user, page++);
			}

			final Event r = mList.get(position);

			View.OnClickListener eventVoirMatch = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGestionActivity.afficheBetMatch(r.MATCH, null);
				}
			};
			
			
			// Clears any picture left by a recycled holder before this event's image or default is
			// chosen.
			holder.picture.setImageUrl("", null);

			if(r.TYPE == ConstApp.EVENT.NOUVEL_AMI) {
				if(!r.FRIEND.PICTURE.equals(""))
					holder.picture.setImageUrl(r.FRIEND.PICTURE, VolleySingleton.getInstance().getImageLoader());
				else
					holder.picture.setDefaultImageResId(R.mipmap.user_big);
				
				holder.text_img.setText("");
				// Uses first-person wording when the event's user is the shown user, or the stored
				// user when user is null. Otherwise the text gives both names.
				if((user!=null && user.ID == r.USER.ID) || (user == null && you.ID == r.USER.ID))
					holder.tv_text_info.setText(Html.fromHtml(mContext.getString(R.string.friend_with_machin, r.FRIEND.getPSEUDO())));
				else
					holder.tv_text_info.setText(Html.fromHtml(mContext.getString(R.string.machin_friend_with_machin, r.USER.getPSEUDO(), r.FRIEND.getPSEUDO())));
				
				// A friend event opens the friend's profile from the picture and the text, and it
				// clears the header click that bet rows set.
				View.OnClickListener eventVoirUser = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mGestionActivity.afficheProfile(r.FRIEND);
					}
				};
				holder.picture.setOnClickListener(eventVoirUser);
				holder.tv_text_info.setOnClickListener(eventVoirUser);
				holder.rl_entete.setOnClickListener(null);
				
			} else if(r.TYPE == ConstApp.EVENT.FAIT_UN_PARI) {
				holder.picture.setDefaultImageResId(R.drawable.rond_orange);
				holder.text_img.setText(mContext.getString(R.string.fait_un_pari_lettre));
				// In first person the name slot gets an empty string. Otherwise the pseudo plus a
				// trailing space fills it.
				if((user!=null && user.ID == r.USER.ID) || (user == null && you.ID == r.USER.ID))
					holder.tv_text_info.setText(Html.fromHtml(mContext.getString(R.string.bet_on_team1_vs_team2, "",r.MATCH.TEAM_LOCAL.LIBELLE,r.MATCH.TEAM_VISITOR.LIBELLE)));
				else
					holder.tv_text_info.setText(Html.fromHtml(mContext.getString(R.string.bet_on_team1_vs_team2, r.USER.getPSEUDO()+" ",r.MATCH.TEAM_LOCAL.LIBELLE,r.MATCH.TEAM_VISITOR.LIBELLE)));
				

			} else if(r.TYPE == ConstApp.EVENT.GAGNE_UN_PARI) {
				holder.picture.setDefaultImageResId(R.drawable.rond_vert);
				holder.text_img.setText(mContext.getString(R.string.gagne_un_pari_lettre));
				// A win shows GAINS, while a loss below shows BET_MISE.
				holder.tv_text_info.setText(Html.fromHtml(mContext.getString(R.string.machin_won_tant_team1_vs_team2, r.USER.getPSEUDO(),r.GAINS,r.MATCH.TEAM_LOCAL.LIBELLE,r.MATCH.TEAM_VISITOR.LIBELLE)));

			} else if(r.TYPE == ConstApp.EVENT.PERD_UN_PARI) {
				holder.picture.setDefaultImageResId(R.drawable.rond_rouge);
				holder.text_img.setText(mContext.getString(R.string.perd_un_pari_lettre));
				holder.tv_text_info.setText(Html.fromHtml(mContext.getString(R.string.machin_lost_tant_team1_vs_team2, r.USER.getPSEUDO(),r.BET_MISE,r.MATCH.TEAM_LOCAL.LIBELLE,r.MATCH.TEAM_VISITOR.LIBELLE)));

			}
			// Bet rows reset the listeners that a recycled friend row may have set: the picture
			// opens the bettor's profile, the header opens the match and the text becomes
			// unclickable.
			if((r.TYPE == ConstApp.EVENT.FAIT_UN_PARI || r.TYPE == ConstApp.EVENT.GAGNE_UN_PARI || r.TYPE == ConstApp.EVENT.PERD_UN_PARI)) {
				View.OnClickListener eventVoirUser = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mGestionActivity.afficheProfile(r.USER);
					}
				};
				
				
					holder.picture.setOnClickListener(eventVoirUser);
				
				holder.rl_entete.setOnClickListener(eventVoirMatch);
				holder.tv_text_info.setOnClickListener(null);
				holder.tv_text_info.setClickable(false);
			}
			
			holder.tv_duree.setText(r.COUNTDOWN.getTextAffichage(mContext));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holds the cell_event views, which are looked up once per inflated cell so that binding does
	 * not repeat findViewById.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		NetworkImageView picture;
		TextView text_img, tv_text_info, tv_duree;
		LinearLayout rl_entete;

		public ViewHolder(View v) {
			super(v);
			rl_entete = (LinearLayout) v.findViewById(R.id.rl_entete);
			text_img	 = (TextView)	 		v.findViewById(R.id.tv_text_img);
			tv_text_info	 = (TextView)	 		v.findViewById(R.id.tv_text_info);
			

			picture 		= (NetworkImageView)	v.findViewById(R.id.imageView_picture_profil);
			
			
			tv_duree 		= (TextView)			v.findViewById(R.id.tv_duree);
		}
	}

}
