/*
 * Shows a list of users as challenger rows followed by one extra invite row, for the match held by
 * the BetMatchFragment passed in. getView chooses each row's challenge button state from that
 * match: whether the user's ID is in BET.CHALLENGED, whether that challenge was accepted, whether
 * the match date has passed and whether the match is final. updateData swaps in a new list and
 * hides the progress bar. The actual adding of a challenger is handed to the listener set through
 * SetOnClickListListener, after which the rows are rebuilt.
 */
package com.torberex.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obtalin.ravenesslibrary.divers.MyDate;
import com.obtalin.ravenesslibrary.divers.VolleySingleton;
import com.torberex.app.BetMatchFragment;
import com.torberex.app.MoreCreditFragment;
import com.torberex.app.R;
import com.torberex.objet.InfosUser;
import com.torberex.utils.ConstApp;

import java.util.ArrayList;
import java.util.List;

public class ListViewListChallenger extends BaseAdapter {
	private List<InfosUser> mList;
	private LayoutInflater mInflater;
	BetMatchFragment mBetMatchFragment;
	/**
	 * Progress indicator given by the caller; it is hidden each time updateData delivers a list.
	 */
	ProgressBar pbLoading ;
	/**
	 * Stays null until SetOnClickListListener is called; the challenge button checks for null
	 * before using it.
	 */
	OnClickListListener onClickListListener = null;


	public ListViewListChallenger(BetMatchFragment betMatchFragment, ProgressBar _loading) {
		mBetMatchFragment = betMatchFragment;
		pbLoading = _loading;
		mInflater = LayoutInflater.from(mBetMatchFragment.getActivity());
		this.mList = new ArrayList<InfosUser>();
	}
	
	/**
	 * Keeps the caller's list reference as is, so the adapter reads whatever that list holds at
	 * the next redraw.
	 */
	public void updateData(List<InfosUser> mList){
		this.mList = mList;
		notifyDataSetChanged();
		pbLoading.setVisibility(View.INVISIBLE);
	}
	
	public interface OnClickListListener {
		void AddChallenger(InfosUser Challenger);
	}

	public void SetOnClickListListener(
			OnClickListListener listener) {
		onClickListListener = listener;
	}

	public List<InfosUser> getData() {
		return mList;
	}

	@Override
	public int getCount() {
		// One more than the list size because the last position is the invite row, so an empty
		// list still shows one row.
		return mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the InfosUser; use getData() to reach the user.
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
			// The extra last row is the invite-a-friend cell
			if (mList.size() == position) {
				
				// Both branches inflate a new invite cell; the parent is only passed when a view
				// was offered for reuse.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.cell_invite_friend,
							null);
				} else {
					convertView = mInflater.inflate(R.layout.cell_invite_friend,
							parent, false);
				}
				
				RelativeLayout rl_entete = (RelativeLayout) convertView.findViewById(R.id.rl_entete);
				rl_entete.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// Invites on behalf of the user stored in the activity's _bddParam, not
						// the user of any row.
						MoreCreditFragment.inviteFriend(
								mBetMatchFragment.getGestionActivity()._bddParam.getInfosUser(),
								mBetMatchFragment.getGestionActivity());
					}
				});
				
				return convertView;
			}
			// Positions below the list size map one to one onto users.
			final InfosUser u = mList.get(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_liste_challenger,
						null);
			} else {
				convertView = mInflater.inflate(R.layout.cell_liste_challenger,
						parent, false);
			}
			
			// Shared by the picture and the name text so tapping either opens this row's user
			// profile.
			OnClickListener eventVoirUser = new OnClickListener() {
				@Override
				public void onClick(View v) {
					mBetMatchFragment.getGestionActivity().afficheProfile(u);
				}
			};


			NetworkImageView picture = (NetworkImageView) convertView
					.findViewById(R.id.imageView_picture_profil);
			// An empty PICTURE string falls back to the bundled default avatar instead of a
			// network load.
			if (!u.PICTURE.equals("")) {
				picture.setImageUrl(u.PICTURE,
						VolleySingleton.getInstance().getImageLoader());
			} else {
				picture.setDefaultImageResId(R.mipmap.user_big);
			}
			picture.setOnClickListener(eventVoirUser);

			
			TextView tv_pseudo_pays = (TextView) convertView.findViewById(R.id.tv_pseudo_pays);
			
			// With no country the second format argument is empty; otherwise it is ", " followed
			// by the country, appended after the bold pseudo.
			if (u.getPaysString().equals(""))
				tv_pseudo_pays.setText(Html.fromHtml(mBetMatchFragment.getGestionActivity().getString(R.string.elt1bold_elt2reg,
						u.getPSEUDO(), "")));
			else
				tv_pseudo_pays.setText(Html.fromHtml(
						mBetMatchFragment.getGestionActivity().getString(R.string.elt1bold_elt2reg, u.getPSEUDO(), ", " + u.getPaysString())));
			
			tv_pseudo_pays.setTypeface(mBetMatchFragment.getGestionActivity().getMyFonts().getLatoReg());
			tv_pseudo_pays.setOnClickListener(eventVoirUser);

			// Linear search of the bet's challenged users by ID; the first match sets both flags,
			// so isChallengedAccepted can only be true when isChallenged is.
			boolean isChallenged = false;
			boolean isChallengedAccepted = false;
			for (InfosUser user : mBetMatchFragment.match.BET.CHALLENGED )
			{
				if(u.ID == user.ID)
				{
					isChallenged = true;
					isChallengedAccepted = user.CHALLENGE_ACCEPTED;
					break;
				}
			}

			final Button challenge = (Button) convertView
					.findViewById(R.id.bt_challenge);
			
			challenge.setTypeface(mBetMatchFragment.getGestionActivity().getMyFonts().getLatoBla());

			// Before the match date: an accepted challenge hides the button, a pending one greys
			// it, and only a user not yet challenged gets a click handler.
			if (!MyDate.isDatePassed(mBetMatchFragment.match.DATE)){

				if (isChallengedAccepted) {
					challenge.setVisibility(View.INVISIBLE);
				} else if (isChallenged) {
					challenge.setBackgroundResource(R.drawable.bt_gris);
					challenge.setTextColor(mBetMatchFragment.getGestionActivity().getResources().getColor(
							R.color.gris_tv_et));
				} else {
					challenge.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onClickListListener != null)
								onClickListListener.AddChallenger(u);

							// Rows are rebuilt from the current BET.CHALLENGED list, and the
							// handler is removed from this button so a second tap on the same view
							// does nothing.
							notifyDataSetChanged();
							challenge.setOnClickListener(null);

						}
					});
				}
			} else {

				// After the match date a lost or won label is shown only for a final match; every
				// other case falls through to hiding the button.
				if (mBetMatchFragment.match.ETAT.equals(ConstApp.ETAT_MATCH.FINAL)) {
					if (u.CHALLENGED_LOSED) {
						challenge.setBackgroundResource(R.drawable.bt_rouge);
						challenge.setTextColor(mBetMatchFragment.getGestionActivity().getResources().getColor(
								R.color.rouge_tv_et));
						challenge.setText(R.string.lost);
						challenge.setVisibility(View.VISIBLE);
						return convertView;
					} else if (u.CHALLENGED_WON) 
					{
						challenge.setBackgroundResource(R.drawable.bt_vert);
						challenge.setTextColor(mBetMatchFragment.getGestionActivity().getResources().getColor(
								R.color.vert_bt_et));
						challenge.setText(R.string.win);
						challenge.setVisibility(View.VISIBLE);
						return convertView;
					} 
				} 

				challenge.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
