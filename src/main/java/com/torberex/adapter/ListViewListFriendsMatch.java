/*
 * Lists friends' entries for one competition, loaded page by page through
 * WrapperGetListFriendsMatch. The constructor wires the response callback and requests page 1,
 * getView asks for the next page when the last row is bound, and reload starts over from page 1.
 * The loading flag keeps requests from overlapping, and fin stops paging after an empty page. The
 * nothing text view shows a message when no friend rows exist after a response.
 */
package com.torberex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.obtalin.ravenesslibrary.divers.VolleySingleton;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;
import com.torberex.objet.InfosUser;
import com.torberex.objet.ListeFriendsMatchs;
import com.torberex.objet.Match;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperGetListFriendsMatch;

import java.util.Arrays;
import java.util.List;

public class ListViewListFriendsMatch extends BaseAdapter {
	private List<InfosUser> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	GestionActivity mGestionActivity;
	ProgressBar pbLoading ;
	String id_compet;
	MyFonts mf;
	WrapperGetListFriendsMatch wglfm;
	/**
	 * Next page to request; it is post-incremented on each request and decremented on error so the
	 * failed page is asked for again.
	 */
	int page = 1;
	/**
	 * Set once a page comes back empty; no further pages are requested until reload clears it.
	 */
	boolean fin = false;
	/**
	 * True while a request is in flight; getView and reload check it before starting another.
	 */
	boolean loading = false;
	OnClickListMatchListener onClickListMatchListener = null;


	public ListViewListFriendsMatch(GestionActivity context,
			List<InfosUser> listeReward, MyFonts mf, MyBddParam _bddParam, WsApi api, String id_compet, ProgressBar _loading, final TextView nothing) {
		this.id_compet = id_compet;
		pbLoading = _loading;
		this.mf = mf;
		mGestionActivity = context;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// The caller's list is appended to in place by addData, so it has to support addAll.
		this.mList = listeReward;
		
		nothing.setVisibility(View.INVISIBLE);
		
		wglfm = new WrapperGetListFriendsMatch(
				_bddParam,
				api);
		wglfm.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {

			@Override
			public void OnGetData(Object data) {
				// Cleared first so the next scroll or reload is free to request again.
				loading = false;
				ListeFriendsMatchs listeFriendsMatchs = (ListeFriendsMatchs) data;
				addData(Arrays.asList(listeFriendsMatchs.FRIENDS));
				pbLoading.setVisibility(View.INVISIBLE);

				// Checked after appending, so the message appears only when the list is still
				// empty after a response.
				if(mList.size() == 0)
				{
					nothing.setVisibility(View.VISIBLE);
					nothing.setText(mContext.getString(R.string.none_friend_bet));
				}
				else
					nothing.setVisibility(View.INVISIBLE);
				
			}

			@Override
			public void OnError(String error, int code) {
				loading = false;
				// Undoes the post-increment done at execute, so the same page number is sent next
				// time.
				page--;
				pbLoading.setVisibility(View.INVISIBLE);
			}
		});

		loading = true;
		// Sends page 1, after which page holds 2.
		wglfm.execute(id_compet, page++);
	}

	private void addData(List<InfosUser> listHisto) {

		// An empty page marks the end of the data; nothing is appended or redrawn.
		if (listHisto.isEmpty()) {
			fin = true;
		} else {
			mList.addAll(listHisto);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Ignored while a request is in flight; otherwise empties the rows and restarts paging from
	 * page 1.
	 */
	public void reload(){
		if(!loading)
		{
			pbLoading.setVisibility(View.VISIBLE);
			mList.clear();
			notifyDataSetChanged();
			page = 1;
			fin = false;
			loading = true;
			wglfm.execute(id_compet, page++);
		}
	}
	
	public void updateData(List<InfosUser> mList){
		// Only the list is swapped; page and fin stay as they were, so later pages are appended to
		// this new list.
		this.mList = mList;
		notifyDataSetChanged();
	}
	
	public interface OnClickListMatchListener {
		void Bet(Match match);
	}

	public void SetOnClickListMatchListener(
			OnClickListMatchListener listener) {
		onClickListMatchListener = listener;
	}

	public List<InfosUser> getData() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {

			// Fetch the next page once the last row is displayed
			if (position == getCount() - 1 && !loading && !fin) {
				loading = true;
				wglfm.execute(id_compet, page++);
			}
			
			// Positions come straight from getCount, which is the list size, so each one maps to a
			// user.
			final InfosUser u = mList.get(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_liste_friends_matchs,
						null);
			} else {
				convertView = mInflater.inflate(R.layout.cell_liste_friends_matchs,
						parent, false);
			}
			
			// Shared by the picture and the name so either tap opens this friend's profile.
			OnClickListener eventVoirUser = new OnClickListener() {
				@Override
				public void onClick(View v) {
					mGestionActivity.afficheProfile(u);
				}
			};


			NetworkImageView picture = (NetworkImageView) convertView
					.findViewById(R.id.imageView_picture_profil);
			if (!u.PICTURE.equals("")) {
				picture.setImageUrl(u.PICTURE,
						VolleySingleton.getInstance().getImageLoader());
			} else {
				picture.setDefaultImageResId(R.mipmap.user_big);
			}
			picture.setOnClickListener(eventVoirUser);

			
			TextView tv_pseudo_pays = (TextView) convertView.findViewById(R.id.tv_pseudo_pays);
			
			// Without a country the second argument is empty; otherwise ", " and the country
			// follow the bold pseudo.
			if (u.getPaysString().equals(""))
				tv_pseudo_pays.setText(Html.fromHtml(mGestionActivity.getString(R.string.elt1bold_elt2reg,
						u.getPSEUDO(), "")));
			else
				tv_pseudo_pays.setText(Html.fromHtml(
						mGestionActivity.getString(R.string.elt1bold_elt2reg, u.getPSEUDO(), ", " + u.getPaysString())));
			
			tv_pseudo_pays.setTypeface(mGestionActivity.getMyFonts().getLatoReg());
			tv_pseudo_pays.setOnClickListener(eventVoirUser);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
