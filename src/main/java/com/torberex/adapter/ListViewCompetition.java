/*
 * Feeds a ListView with competitions grouped under sport header rows, loaded asynchronously
 * through WrapperGetCompetitions. updateData clears the list, shows the progress bar and starts
 * the request. The reply callback appends the received COMPETITIONS, refreshes the list and hides
 * the bar, while an error shows a toast instead. Each header row carries a DEPLIER flag that its
 * arrow icon toggles, and processDepliant copies that flag onto the body rows that follow it,
 * whose height then drops to zero or wraps its content. The Bet button on a body row passes its
 * Competition to the registered listener.
 */
package com.torberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalin.ravenesslibrary.divers.MyDate;
import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.app.R;
import com.torberex.objet.Competition;
import com.torberex.objet.Competitions;
import com.torberex.utils.ConstApp;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.MyDrapeau;
import com.torberex.utils.WsApi;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperGetCompetitions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//Extends BaseAdapter
public class ListViewCompetition extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Competition> mList;
	WrapperGetCompetitions wgc;
	MyFonts mf;
	WsApi api;
	ProgressBar pbLoading;

	/**
	 * Stays null until SetOnClickListCompetitionListener is called, and Bet taps are ignored while
	 * it is null.
	 */
	OnClickListCompetitionListener onClickListCompetitionListener = null;

	/**
	 * Receives the Competition of the row whose Bet button was tapped.
	 */
	public interface OnClickListCompetitionListener {
		void Bet(Competition competition);
	}

	// Initializes values
	public ListViewCompetition(Context mContext, MyBddParam _bddParam,
			MyFonts mf, ProgressBar _loading) {
		this.mf = mf;
		pbLoading = _loading;

		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);

		mList = new ArrayList<Competition>();

		api = new WsApi(mContext);
		wgc = new WrapperGetCompetitions(_bddParam, api);

		// The callback appends rather than replaces, so the clear in updateData is what keeps a
		// refresh from duplicating rows.
		wgc.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {

			@Override
			public void OnGetData(Object data) {
				mList.addAll(Arrays.asList(((Competitions)data).COMPETITIONS));

				notifyDataSetChanged();
				pbLoading.setVisibility(View.INVISIBLE);
			}

			@Override
			public void OnError(String error, int code) {
				// On failure the list stays empty as updateData left it, and only the toast and
				// the hidden progress bar signal the error.
				Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
				pbLoading.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Walks the list once in order, remembering the DEPLIER flag of the latest header and copying
	 * it onto each following body row. Example: [H1 collapsed, A, B, H2 expanded, C] gives A and B
	 * collapsed and C expanded. Body rows before the first header take the starting value true.
	 */
	private void processDepliant() {
		boolean deplyed = true;
		
		for(Competition c : mList) {
			if(c.TYPE.equals(ConstApp.COMPETITION.TYPE.HEAD)) deplyed = c.DEPLIER;
			else c.DEPLIER = deplyed;
		}
		
		notifyDataSetChanged();
	}
	
	public void SetOnClickListCompetitionListener(
			OnClickListCompetitionListener listener) {
		this.onClickListCompetitionListener = listener;
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes made through it show after the next
	 * notifyDataSetChanged.
	 */
	public List<Competition> getData() {
		return mList;
	}

	/**
	 * Clearing and notifying before the request empties the visible list at once while the reply
	 * is pending.
	 */
	public void updateData() {
		pbLoading.setVisibility(View.VISIBLE);
		mList.clear();
		notifyDataSetChanged();

		wgc.execute();
	}

	// Returns number of elements
	public int getCount() {
		return mList.size();
	}

	// Returns the position itself
	public Object getItem(int position) {
		return position;
	}

	// Returns id of an item
	public long getItemId(int position) {
		return position;
	}

	// Returns a cell row
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is only printed, and whatever convertView holds at that
		// point is returned.
		try {
			final Competition r = mList.get(position);

			if (r.TYPE.equals(ConstApp.COMPETITION.TYPE.HEAD)) {

				// Both branches inflate a new header layout, so a recycled view is not reused.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.cell_competition_head, null);
				} else
					convertView = mInflater.inflate(
							R.layout.cell_competition_head, parent, false);

				ImageView typeSport = (ImageView) convertView
						.findViewById(R.id.iv_type_sport);

				TextView entete = (TextView) convertView
						.findViewById(R.id.entete);
				// Each known SPORT constant picks its own icon. Any other sport keeps the label
				// but gets no icon.
				if (r.SPORT.equals(ConstApp.COMPETITION.SPORT.FOOTBALL)) {
					entete.setText(r.getLibelleSport(mContext));
					typeSport.setImageResource(R.mipmap.football);
				} else if (r.SPORT.equals(ConstApp.COMPETITION.SPORT.BASKETBALL)) {
					entete.setText(r.getLibelleSport(mContext));
					typeSport.setImageResource(R.mipmap.basketball);

				} else if (r.SPORT.equals(ConstApp.COMPETITION.SPORT.TENNIS)) {
					entete.setText(r.getLibelleSport(mContext));
					typeSport.setImageResource(R.mipmap.tennis);

				} else if (r.SPORT.equals(ConstApp.COMPETITION.SPORT.RUGBY)) {
					entete.setText(r.getLibelleSport(mContext));
					typeSport.setImageResource(R.mipmap.rugby);

				} else if (r.SPORT.equals(ConstApp.COMPETITION.SPORT.HANDBALL)) {
					entete.setText(r.getLibelleSport(mContext));
					typeSport.setImageResource(R.mipmap.handball);
				} else if (r.SPORT.equals(ConstApp.COMPETITION.SPORT.VOLLEYBALL)) {
					entete.setText(r.getLibelleSport(mContext));
					typeSport.setImageResource(R.mipmap.volley);

				} else if (r.SPORT.equals(ConstApp.COMPETITION.SPORT.FOOTBALL_US)) {
					entete.setText(r.getLibelleSport(mContext));
					typeSport.setImageResource(R.mipmap.footus);

				} else {
					entete.setText(r.getLibelleSport(mContext));
					typeSport.setImageDrawable(null);
				}
				TextView nb_events = (TextView) convertView
						.findViewById(R.id.nb_events);
				nb_events.setText(mContext.getString(R.string.nb_event,
						r.NB_COMPETITIONS));

				entete.setTypeface(mf.getLatoBold());
				nb_events.setTypeface(mf.getLatoReg());

				
				// Flipping the header's flag alone is not enough: processDepliant pushes it to the
				// body rows and refreshes the list, which also redraws this arrow.
				ImageView depliant = (ImageView)convertView.findViewById(R.id.iv_depliant);
				depliant.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						r.DEPLIER = !r.DEPLIER;
						processDepliant();
					}
				});
				// Shows the up arrow when the group is expanded and the down arrow when it is
				// collapsed.
				if(r.DEPLIER)
					depliant.setImageResource(R.mipmap.fleche_haut);
				else
					depliant.setImageResource(R.mipmap.fleche_bas);
				
			} else {
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.cell_competition_body, null);
				} else
					convertView = mInflater.inflate(
							R.layout.cell_competition_body, parent, false);

				// Collapsed rows stay in the adapter with height 0, so getCount does not change
				// when a group folds, and WRAP_CONTENT restores the natural height.
				RelativeLayout row = (RelativeLayout)convertView.findViewById(R.id.row); 
				ViewGroup.LayoutParams params = row.getLayoutParams();
				// If the row has no layout params yet, full-width wrap-content params are created
				// so that the height can still be set.
				if(params == null)
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if(r.DEPLIER)
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				else
					params.height = 0;
				row.setLayoutParams(params);
				
			
				row.invalidate();
				ImageView drapeau = (ImageView) convertView
						.findViewById(R.id.imageView_drapeau);

				// The flag resource depends on both the country code and the sport.
				drapeau.setImageResource(MyDrapeau.getRessource(r.PAYS.CODE,
						r.SPORT));

				TextView tv_ligue = (TextView) convertView
						.findViewById(R.id.tv_ligue);
				tv_ligue.setText(r.LIBELLE);
				tv_ligue.setTypeface(mf.getLatoBold());

				TextView tv_challenger_player = (TextView) convertView
						.findViewById(R.id.tv_challenger_player);
				// Joins the next date, the nb_challenger text and the nb_players text, separating
				// them with a middle dot that has two spaces on each side.
				tv_challenger_player.setText(MyDate.getDateForAff(mContext, r.DATEHEURE_NEXT)
						+ "  " + "\u00B7" + "  " + mContext.getString(R.string.nb_challenger,	r.NB_CHALLENGERS)
						+ "  " + "\u00B7" + "  " + mContext.getString(R.string.nb_players,r.NB_PLAYERS));
				tv_challenger_player.setTypeface(mf.getLatoBold());

				Button bt_bet = (Button) convertView
						.findViewById(R.id.bt_bet);
				bt_bet.setTypeface(mf.getLatoBla());
				// r is the final Competition captured for this row, so each button reports its own
				// row.
				bt_bet.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onClickListCompetitionListener != null)
							onClickListCompetitionListener.Bet(r);
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
