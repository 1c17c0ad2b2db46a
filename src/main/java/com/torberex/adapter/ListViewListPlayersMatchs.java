/*
 * Supplies list rows for the players of one competition, fetched page by page through
 * WrapperGetListPlayersMatch, each row showing a profile picture, the pseudo with its country and
 * an add-friend button. The constructor asks for page 1 at once, getView asks for the next page
 * when the last row is drawn, and the fetch callback appends each page through addData. The
 * loading flag blocks a new page request while one is pending, and fin stops paging once a page
 * comes back empty. Friend requests go through WrapperAddFriend, whose callbacks do nothing.
 */
package com.torberex.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obtalin.ravenesslibrary.divers.VolleySingleton;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;
import com.torberex.objet.InfosUser;
import com.torberex.objet.ListePlayersMatchs;
import com.torberex.wrapper.WrapperAddFriend;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperGetListPlayersMatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListViewListPlayersMatchs extends BaseAdapter{

	GestionActivity mGestionActivity;
	private LayoutInflater mInflater;
	private List<InfosUser> mList;
	String id_compet;
	WrapperGetListPlayersMatch wglpm;
	ProgressBar pbLoading;
	/**
	 * Number of the next page to request: every execute call uses it and then increments it.
	 */
	int page = 1;
	/**
	 * Set once a page comes back empty, so getView stops asking for more pages until reload clears
	 * it.
	 */
	boolean fin = false;
	/**
	 * True while a page request is pending; reload and the paging check in getView do nothing
	 * while it is set.
	 */
	boolean loading = false;
	WrapperAddFriend waf;
	
	public ListViewListPlayersMatchs(final GestionActivity mGestionActivity, String id_compet, ProgressBar _loading, final TextView nothing)
	{
		this.id_compet = id_compet;
		pbLoading = _loading;
        this.mGestionActivity = mGestionActivity;
        mInflater = LayoutInflater.from(mGestionActivity);
        // The empty-state label stays hidden until a response shows that the list really is empty.
        nothing.setVisibility(View.INVISIBLE);
        
        waf = new WrapperAddFriend(mGestionActivity._bddParam, mGestionActivity._api);
        waf.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived(){

			@Override
			public void OnGetData(Object data) {
				
			}

			@Override
			public void OnError(String error, int code) {
				
				
			}});

        wglpm = new WrapperGetListPlayersMatch(mGestionActivity._bddParam, mGestionActivity._api);
        wglpm.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived(){

			@Override
			public void OnGetData(Object data) {
				// Clearing loading here is what lets the next last-row draw or a reload send
				// another request.
				loading = false;
				pbLoading.setVisibility( View.INVISIBLE );
				ListePlayersMatchs listePlayersMatchs = (ListePlayersMatchs)data;
				addData(Arrays.asList(listePlayersMatchs.PLAYERS));
				// The check is on the whole list after appending, so the message appears only when
				// the very first page was empty.
				if(mList.size() == 0)
				{
					nothing.setVisibility(View.VISIBLE);	
					nothing.setText( mGestionActivity.getString(R.string.none_player_bet) );
				}
				else
					nothing.setVisibility(View.INVISIBLE);
			}

			@Override
			public void OnError(String error, int code) {
				loading = false;
				// Undoes the page++ done when the request was sent, so the same page is asked for
				// next time: page 3 sent leaves page at 4, and an error puts it back to 3.
				page--;
				pbLoading.setVisibility( View.INVISIBLE );
				
			}

        });
        loading = true;
        // Sends page 1 and leaves page at 2 for the first paging request from getView.
        wglpm.execute(id_compet, page++);
        mList = new ArrayList<InfosUser>();
	}
	
	/**
	 * An empty page marks the end of the data instead of being appended, and only a non-empty page
	 * refreshes the view.
	 */
	private void addData(List<InfosUser> listHisto)
	{
		if(listHisto.isEmpty())
		{
			this.fin = true;
		}
		else
		{
			mList.addAll(listHisto);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Ignored while a request is pending; otherwise empties the rows, shows the spinner and
	 * restarts paging from page 1.
	 */
	public void reload()
	{
		if(!this.loading)
		{
			mList.clear();
			this.notifyDataSetChanged();
			pbLoading.setVisibility( View.VISIBLE );
			page = 1;
			fin = false;
			loading = true;
            wglpm.execute(this.id_compet, page++);
		}
	}
	
	/**
	 * Replaces the backing list, and later pages are appended to this same list object by addData.
	 */
	public void updateData(List<InfosUser> mList) {
	      this.mList = mList;
	      this.notifyDataSetChanged();
	  }
	
	public List<InfosUser> getData()
	{
		return this.mList;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the row index itself, not the InfosUser at that index.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
		// Fetch the next page once the last row is displayed
		if (position == getCount() - 1 && !loading && !fin) {
			// Setting loading before execute keeps repeated draws of the last row from sending the
			// same page twice.
			loading = true;
			wglpm.execute(id_compet, page++);
		}

		final InfosUser user = mList.get(position);
		
		if(convertView == null)
	    	convertView = mInflater.inflate(R.layout.cell_liste_players_matchs, null);
		else
			convertView = mInflater.inflate(R.layout.cell_liste_players_matchs, parent, false);
		
		View.OnClickListener eventVoirUser = new View.OnClickListener() {
            public void onClick(View v) {
                mGestionActivity.afficheProfile(user);
            }
        };
        
		NetworkImageView picture = (NetworkImageView)convertView.findViewById(R.id.imageView_picture_profil);
		// A user with an empty PICTURE gets the default user image instead of a network load.
		if(!user.PICTURE.equals(""))
		{
			picture.setImageUrl(user.PICTURE, VolleySingleton.getInstance().getImageLoader());
		}
		else
			picture.setDefaultImageResId(R.mipmap.user_big);
		picture.setOnClickListener(eventVoirUser);
		
		
		TextView tv_pseudo_pays = (TextView) convertView.findViewById(R.id.tv_pseudo_pays);
		
		// The second format argument is either empty or ", " plus the country, so a user without a
		// country gets no trailing comma.
		if(user.getPaysString().equals("")) {
			tv_pseudo_pays.setText(Html.fromHtml(mGestionActivity.getString(R.string.elt1bold_elt2reg, user.getPSEUDO(), "")));
		} else {
			tv_pseudo_pays.setText(Html.fromHtml(mGestionActivity.getString(R.string.elt1bold_elt2reg, user.getPSEUDO(), ", "+user.getPaysString())));
		}
		tv_pseudo_pays.setTypeface(mGestionActivity.getMyFonts().getLatoReg());
		tv_pseudo_pays.setOnClickListener(eventVoirUser);
		
		final Button add_friend = (Button) convertView.findViewById(R.id.bt_add_friend);
		add_friend.setTypeface(mGestionActivity.getMyFonts().getLatoBla());	
		
		// Friends get no button; a user with a request already sent gets a greyed button with no
		// listener; anyone else gets a listener that sends the request.
		if(user.IS_YOUR_FRIEND) {
			add_friend.setVisibility( View.INVISIBLE );
		} else {
			if(user.SENT_REQUEST_FRIEND) {
				add_friend.setBackgroundResource(R.drawable.bt_gris);
				add_friend.setTextColor(mGestionActivity.getResources().getColor(R.color.gris_tv_et));
			} else {
				add_friend.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						waf.execute(user);
						// Marking the request as sent and refreshing redraws this row in the grey
						// state, and removing the listener keeps this button from sending a second
						// request before that redraw.
						user.SENT_REQUEST_FRIEND = true;
						ListViewListPlayersMatchs.this.notifyDataSetChanged();
						add_friend.setOnClickListener(null);
					}
				});
			}
		}
		}catch(Exception e){e.printStackTrace();}
		// An exception while binding is only printed, and convertView is returned in whatever
		// state it had reached.
		return convertView;
	}

}
