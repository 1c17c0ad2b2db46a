/*
 * Supplies list rows for a user search, fetched page by page through WrapperSearchUser and shown
 * with picture, pseudo, country and an add-friend button. The constructor searches for the given
 * text at page 1, getView requests the next page when the last row is drawn, and reload starts
 * again with a new search text. A loading flag blocks new requests while one is pending, and fin
 * stops paging after an empty page. After the first page of each search, the OnEvent listener is
 * told whether any user was found.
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
import com.torberex.objet.Users;
import com.torberex.wrapper.WrapperAddFriend;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperSearchUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListViewListUsers extends BaseAdapter{

	GestionActivity mGestionActivity;
	private LayoutInflater mInflater;
	private List<InfosUser> mList;
	String searching;
	WrapperSearchUser wsu;
	ProgressBar pbLoading;
	/**
	 * Next page to request; each execute uses it and increments it, and OnError decrements it
	 * back.
	 */
	int page = 1;
	boolean fin = false;
	boolean loading = false;
	WrapperAddFriend waf;
	/**
	 * The logged-in user, read once at construction and used to hide the add-friend button on the
	 * user's own row.
	 */
	InfosUser you;
	
	/**
	 * Callback for the caller to react to whether the first page of a search had any result.
	 */
	public interface OnEvent
    {
        public void hasData(boolean has);
    }    
    
    /**
     * Never checked for null before use in the search callback, so SetOnEventListener has to be
     * called before a first page arrives.
     */
    protected OnEvent onEvent=null;
    
    public void SetOnEventListener(OnEvent event)
    {
        onEvent=event;
    }
	
	
	public ListViewListUsers(final GestionActivity mGestionActivity, String searching, ProgressBar _loading)
	{
		this.searching = searching;
		pbLoading = _loading;
        this.mGestionActivity = mGestionActivity;
        you = mGestionActivity._bddParam.getInfosUser();
        
        mInflater = LayoutInflater.from(mGestionActivity);
        
        waf = new WrapperAddFriend(mGestionActivity._bddParam, mGestionActivity._api);
        waf.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived(){

			@Override
			public void OnGetData(Object data) {
				
			}

			@Override
			public void OnError(String error, int code) {
				
				
			}});

        wsu = new WrapperSearchUser(mGestionActivity._bddParam, mGestionActivity._api);
        wsu.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived(){

			@Override
			public void OnGetData(Object data) {
				// Clearing loading lets a later last-row draw or reload send the next request.
				loading = false;
				pbLoading.setVisibility( View.INVISIBLE );
				Users users = (Users)data;
				addData(Arrays.asList(users.USERS));
				
				// first page of a search: tell the listener whether anything was found
				if(page==2)
					onEvent.hasData(users.USERS.length>0);
			}

			@Override
			public void OnError(String error, int code) {
				loading = false;
				// Restores the page number used by the failed request so the same page is asked
				// for next time.
				page--;
				pbLoading.setVisibility( View.INVISIBLE );
				
			}

        });
        loading = true;
        // Starts the first search right away; the list is created just after the request is sent.
        wsu.execute(searching, page++);
        mList = new ArrayList<InfosUser>();
	}
	
	/**
	 * An empty page ends paging by setting fin; a non-empty one is appended and refreshes the
	 * view.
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
	 * Ignored while a request is pending, so a new search text given during a load is dropped;
	 * otherwise it clears the rows and starts at page 1 with that text.
	 */
	public void reload(String searching)
	{
		if(!this.loading)
		{
			pbLoading.setVisibility( View.VISIBLE );
			this.searching = searching;
			mList.clear();
			this.notifyDataSetChanged();
			page = 1;
			fin = false;
			loading = true;
            wsu.execute(searching, page++);
		}
	}
	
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
	 * Returns the row index rather than the InfosUser at that index.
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
		
		if(position == getCount()-1 && !loading && !fin)
		{
			// Raised before execute so further draws of the last row do not repeat the request.
			loading = true;
            wsu.execute(searching, page++);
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
		if(!user.PICTURE.equals(""))
		{
			picture.setImageUrl(user.PICTURE, VolleySingleton.getInstance().getImageLoader());
		}
		else
			picture.setDefaultImageResId(R.mipmap.user_big);
		picture.setOnClickListener(eventVoirUser);
		
		
		TextView tv_pseudo_pays = (TextView) convertView.findViewById(R.id.tv_pseudo_pays);
		
		// The country part is ", " plus the country or nothing, so a user without a country shows
		// the pseudo alone.
		if(user.getPaysString().equals("")) {
			tv_pseudo_pays.setText(Html.fromHtml(mGestionActivity.getString(R.string.elt1bold_elt2reg, user.getPSEUDO(), "")));
		} else {
			tv_pseudo_pays.setText(Html.fromHtml(mGestionActivity.getString(R.string.elt1bold_elt2reg, user.getPSEUDO(), ", "+user.getPaysString())));
		}
		tv_pseudo_pays.setTypeface(mGestionActivity.getMyFonts().getLatoReg());
		tv_pseudo_pays.setOnClickListener(eventVoirUser);
		
		final Button add_friend = (Button) convertView.findViewById(R.id.bt_add_friend);
		add_friend.setTypeface(mGestionActivity.getMyFonts().getLatoBla());	
		
		
		// The ID comparison also hides the button on the searcher's own row, since a user cannot
		// befriend themselves.
		if(user.IS_YOUR_FRIEND || you.ID == user.ID) {
			add_friend.setVisibility( View.INVISIBLE );
		} else {
			if(user.SENT_REQUEST_FRIEND) {
				add_friend.setBackgroundResource(R.drawable.bt_gris);
				add_friend.setTextColor(mGestionActivity.getResources().getColor(R.color.gris_tv_et));
			} else {
				add_friend.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// Sends the request, then marks it sent and redraws the row in the grey
						// pending state; dropping the listener stops a second send before that
						// redraw.
						waf.execute(user);
						user.SENT_REQUEST_FRIEND = true;
						ListViewListUsers.this.notifyDataSetChanged();
						add_friend.setOnClickListener(null);
					}
				});
			}
		}
		}catch(Exception e){e.printStackTrace();}
		// Exceptions while binding are printed only, and the partly filled row is still returned.
		return convertView;
	}

}
