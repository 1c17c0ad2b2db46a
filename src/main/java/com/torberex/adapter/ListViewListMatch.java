/*
 * Shows a paged list of matches for one competition, fetched through WrapperGetListMatch with the
 * same scheme: page 1 on construction, the next page when the last row is bound, and a restart on
 * reload, with loading and fin guarding the requests. Each row is bound through a ViewHolder
 * cached in the view's tag. It shows the date and time, both team names, won, lost or tied letters
 * for a final result, the same letters for the user's predicted score, and an action button. The
 * button's text and colors depend on whether the match date has passed and on the bet state.
 * Tapping the button passes that row's match to the listener set through
 * SetOnClickListMatchListener.
 */
package com.torberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtalin.ravenesslibrary.divers.MyDate;
import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.app.R;
import com.torberex.objet.ListeMatchs;
import com.torberex.objet.Match;
import com.torberex.utils.ConstApp;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperGetListMatch;

import java.util.Arrays;
import java.util.List;

public class ListViewListMatch extends BaseAdapter {
	private List<Match> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	ProgressBar pbLoading ;
	/**
	 * Kept as a field so reload can hide the empty-list message again.
	 */
	TextView nothing;
	String id_compet;
	MyFonts mf;
	WrapperGetListMatch wglmb;
	/**
	 * Next page to fetch; post-incremented on each request and decremented on error so a failed
	 * page is retried.
	 */
	int page = 1;
	/**
	 * Set when a page comes back empty; getView then stops asking for more until reload.
	 */
	boolean fin = false;
	/**
	 * True while a request is in flight, so only one page is requested at a time.
	 */
	boolean loading = false;
	OnClickListMatchListener onClickListMatchListener = null;


	public ListViewListMatch(Context context, List<Match> listeReward, MyFonts mf, MyBddParam _bddParam, WsApi api, String id_compet, ProgressBar _loading, final TextView nothing) {
		this.id_compet = id_compet;
		pbLoading = _loading;
		this.mf = mf;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Filled in place by addData, so the caller must pass a list that supports addAll.
		this.mList = listeReward;
		
		this.nothing = nothing;
		nothing.setVisibility(View.INVISIBLE);
		
		wglmb = new WrapperGetListMatch(_bddParam, api);
		wglmb.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {

			@Override
			public void OnGetData(Object data) {
				loading = false;
				pbLoading.setVisibility(View.INVISIBLE);
				ListeMatchs lmb = (ListeMatchs) data;
				// MATCHS is an array; it is wrapped as a list so addData can append it.
				addData(Arrays.asList(lmb.MATCHS));

				// Only shown when the list is still empty after a response; the constructor and
				// reload hide it beforehand.
				if(mList.size() == 0)
				{
					nothing.setVisibility(View.VISIBLE);
					nothing.setText("No Match found");
				}
			}

			@Override
			public void OnError(String error, int code) {
				loading = false;
				// Undoes the post-increment at execute, so the next request sends the same page
				// number.
				page--;
				pbLoading.setVisibility(View.INVISIBLE);
			}
		});

		loading = true;
		// Requests page 1 at once, leaving page at 2 for the next scroll.
		wglmb.execute(id_compet, page++);
	}

	private void addData(List<Match> listHisto) {

		// An empty page marks the end; the list and rows stay unchanged.
		if (listHisto.isEmpty()) {
			fin = true;
		} else {
			mList.addAll(listHisto);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Does nothing while a request is running; otherwise clears the rows and the message, shows
	 * the progress bar and starts from page 1.
	 */
	public void reload(){
		if(!loading)
		{
			mList.clear();
			notifyDataSetChanged();
			nothing.setVisibility(View.INVISIBLE);
			pbLoading.setVisibility(View.VISIBLE);
			page = 1;
			fin = false;
			loading = true;
			wglmb.execute(id_compet, page++);
		}
	}
	
	/**
	 * Replaces the list reference only; page and fin are kept, so further pages are appended to
	 * the new list.
	 */
	public void updateData(List<Match> mList){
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

	public List<Match> getData() {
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
				wglmb.execute(id_compet, page++);
			}
			
			// Final so the button's click handler can pass this row's match.
			final Match r = mList.get(position);

			ViewHolder holder;
			// A new row is inflated against the parent without being attached, and its ViewHolder
			// is stored in the tag so recycled rows skip the view lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_liste_match,
						parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.date.setText(MyDate.getDateForAff(mContext,
					r.DATE));
			holder.date.setTypeface(mf.getLatoBold());
			holder.heure.setText(MyDate.getHeureForAff(r.DATE));
			holder.heure.setTypeface(mf.getLatoReg());
			holder.team1.setText(r.TEAM_LOCAL.LIBELLE);
			holder.team1.setTypeface(mf.getLatoBold());
			holder.team2.setText(r.TEAM_VISITOR.LIBELLE);
			holder.team2.setTypeface(mf.getLatoBold());
			holder.scoreTeam1.setTypeface(mf.getLatoBold());
			holder.scoreTeam2.setTypeface(mf.getLatoBold());

			// For a final match the letters come from comparing scores: 2-1 gives won to the local
			// team and lost to the visitor, and 1-1 gives tied to both. An unfinished match shows
			// a blank space.
			if (r.ETAT.equals(ConstApp.ETAT_MATCH.FINAL)) {
				if (r.SCORE_LOCAL > r.SCORE_VISITOR) {
					holder.scoreTeam1.setText(mContext
							.getString(R.string.lettre_score_won));
					holder.scoreTeam2.setText(mContext
							.getString(R.string.lettre_score_losed));
				} else if (r.SCORE_LOCAL < r.SCORE_VISITOR) {
					holder.scoreTeam1.setText(mContext
							.getString(R.string.lettre_score_losed));
					holder.scoreTeam2.setText(mContext
							.getString(R.string.lettre_score_won));
				} else {
					holder.scoreTeam1.setText(mContext
							.getString(R.string.lettre_score_tied));
					holder.scoreTeam2.setText(mContext
							.getString(R.string.lettre_score_tied));
				}
			} else {
				holder.scoreTeam1.setText(" ");
				holder.scoreTeam2.setText(" ");
			}

			holder.betScoreTeam1.setTypeface(mf.getLatoBold());
			holder.betScoreTeam2.setTypeface(mf.getLatoBold());

			// The same comparison on the user's predicted score, shown only when a bet exists, so
			// 0-2 gives lost to the local team and won to the visitor.
			if (r.BET.HAS_BET) {
				if (r.BET.SCORE_LOCAL > r.BET.SCORE_VISITOR) {
					holder.betScoreTeam1.setText(mContext
							.getString(R.string.lettre_score_won));
					holder.betScoreTeam2.setText(mContext
							.getString(R.string.lettre_score_losed));
				} else if (r.BET.SCORE_LOCAL < r.BET.SCORE_VISITOR) {
					holder.betScoreTeam1.setText(mContext
							.getString(R.string.lettre_score_losed));
					holder.betScoreTeam2.setText(mContext
							.getString(R.string.lettre_score_won));
				} else {
					holder.betScoreTeam1.setText(mContext
							.getString(R.string.lettre_score_tied));
					holder.betScoreTeam2.setText(mContext
							.getString(R.string.lettre_score_tied));
				}
			} else {
				holder.betScoreTeam1.setText(" ");
				holder.betScoreTeam2.setText(" ");
			}

			holder.bt_bet_edit.setTypeface(mf.getLatoBla());
			// Recycled rows may have had the button hidden
			holder.bt_bet_edit.setVisibility(View.VISIBLE);
			// Four cases follow: date passed with no bet hides the button, date passed with a bet
			// colors it by the bet state, date ahead with a bet offers editing, and date ahead
			// with no bet offers betting.
			if (MyDate.isDatePassed(r.DATE) && !r.BET.HAS_BET){
				holder.bt_bet_edit.setVisibility(View.INVISIBLE);
			}
			else if (r.BET.HAS_BET && MyDate.isDatePassed(r.DATE)) {
				// A pending bet shows the stake in blue on the button and on the predicted
				// letters.
				if(r.BET.ETAT == ConstApp.ETAT_PARI.EN_ATTENTE)
				{
					holder.bt_bet_edit.setText(r.BET.getMise());
					holder.bt_bet_edit.setBackgroundResource(R.drawable.bt_bleu);
					holder.bt_bet_edit.setTextColor(mContext.getResources().getColor(
							R.color.bleu_clair_tv_et));
					
					holder.betScoreTeam1.setTextColor(mContext.getResources().getColor(
							R.color.bleu_clair_tv_et));
					holder.betScoreTeam2.setTextColor(mContext.getResources().getColor(
							R.color.bleu_clair_tv_et));
				} 
				else if (r.BET.hasWon()) {
					holder.bt_bet_edit.setText(r.BET.GAINS);
					holder.bt_bet_edit.setTextColor(mContext.getResources().getColor(
							R.color.vert_bt_et));
					
					holder.betScoreTeam1.setTextColor(mContext.getResources().getColor(
							R.color.vert_bt_et));
					holder.betScoreTeam2.setTextColor(mContext.getResources().getColor(
							R.color.vert_bt_et));

					holder.bt_bet_edit.setBackgroundResource(R.drawable.bt_vert);
				} 
				else if(r.BET.ETAT == ConstApp.ETAT_PARI.PERDU)
				{
					holder.bt_bet_edit.setText(r.BET.getMise());
					holder.bt_bet_edit.setTextColor(mContext.getResources().getColor(
							R.color.rouge_tv_et));
					
					holder.betScoreTeam1.setTextColor(mContext.getResources().getColor(
							R.color.rouge_tv_et));
					holder.betScoreTeam2.setTextColor(mContext.getResources().getColor(
							R.color.rouge_tv_et));
					
					holder.bt_bet_edit.setBackgroundResource(R.drawable.bt_rouge);
				}
			} else if (r.BET.HAS_BET && !MyDate.isDatePassed(r.DATE)) {
				holder.bt_bet_edit.setText(mContext.getString(R.string.edit));
				holder.bt_bet_edit.setTextColor(mContext.getResources().getColor(
						R.color.gris_tv_et));
				holder.bt_bet_edit.setBackgroundResource(R.drawable.bt_gris);
				
				holder.betScoreTeam1.setTextColor(mContext.getResources().getColor(
						R.color.bleu_clair_tv_et));
				holder.betScoreTeam2.setTextColor(mContext.getResources().getColor(
						R.color.bleu_clair_tv_et));
			} else {
				// No bet yet: a blue bet button, and the blank predicted letters are reset to
				// blue.
				holder.bt_bet_edit.setText(mContext.getString(R.string.bet_button));
				holder.bt_bet_edit.setBackgroundResource(R.drawable.bt_bleu);
				holder.bt_bet_edit.setTextColor(mContext.getResources().getColor(
						R.color.bleu_clair_tv_et));
				
				holder.betScoreTeam1.setTextColor(mContext.getResources().getColor(
						R.color.bleu_clair_tv_et));
				holder.betScoreTeam2.setTextColor(mContext.getResources().getColor(
						R.color.bleu_clair_tv_et));
			}
			
			// A new listener is set on each bind, replacing the one left on a recycled button, so
			// it always carries this row's match. Taps do nothing while no listener is set.
			holder.bt_bet_edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickListMatchListener != null)
						onClickListMatchListener.Bet(r);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so each recycled row binds without searching its layout again.
	 */
	private static class ViewHolder {

		TextView date;
		TextView heure;
		TextView team1;
		TextView team2;
		TextView scoreTeam1;
		TextView betScoreTeam1;
		TextView scoreTeam2;
		TextView betScoreTeam2;
		Button bt_bet_edit;

		/**
		 * Looks up every child once, when the row is first inflated; score_team1 and
		 * bet_score_team1 are separate views for the result and the prediction.
		 */
		public ViewHolder(View convertView) {
			date = (TextView) convertView.findViewById(R.id.date);
			heure = (TextView) convertView.findViewById(R.id.heure);
			team1 = (TextView) convertView.findViewById(R.id.team1);
			team2 = (TextView) convertView.findViewById(R.id.team2);
			scoreTeam1 = (TextView) convertView.findViewById(R.id.score_team1);
			scoreTeam2 = (TextView) convertView.findViewById(R.id.score_team2);
			betScoreTeam1 = (TextView) convertView.findViewById(R.id.bet_score_team1);
			betScoreTeam2 = (TextView) convertView.findViewById(R.id.bet_score_team2);
			bt_bet_edit = (Button) convertView.findViewById(R.id.bt_action);
		}

	}

}
