/*
 * Feeds a ListView with a paged ranking of users for one tab, fetched through WrapperGetListRank.
 * The constructor requests page 1 at once, and getView requests the next page when the last row is
 * drawn. The shared loading and fin flags keep at most one request in flight and stop paging once
 * a page comes back empty. Each reply appends its users through addData and hides the progress
 * bar, while reload discards the list and starts again from page 1.
 */
package com.torberex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.obtalin.ravenesslibrary.divers.VolleySingleton;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;
import com.torberex.app.RankingFragment;
import com.torberex.objet.InfosUser;
import com.torberex.objet.ListRank;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperGetListRank;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListViewRanking extends BaseAdapter {

    GestionActivity mGestionActivity;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<InfosUser> mList;

    InfosUser user;

    MyFonts mf;

    WrapperGetListRank wglr;

    /**
     * Next page number to request. execute(page++) sends the current value and leaves the
     * following one, so after the constructor it holds 2.
     */
    int page = 1;

    /**
     * Set when a page returns no users. It stops getView from asking for more until reload clears
     * it.
     */
    boolean fin = false;
    /**
     * True while a request is pending. reload and the end-of-list trigger both do nothing while it
     * is set, so requests never overlap.
     */
    boolean loading = false;

    InfosUser you;
    ProgressBar pbLoading;
    RankingFragment.onglet onglet;

    public ListViewRanking(GestionActivity _mGestionActivity, RankingFragment.onglet _onglet, ProgressBar _loading) {
        onglet = _onglet;
        pbLoading = _loading;
        mGestionActivity = _mGestionActivity;
        you = mGestionActivity._bddParam.getInfosUser();
        mContext = _mGestionActivity;
        mInflater = LayoutInflater.from(mContext);
        mList = new ArrayList<>(0);
        wglr= new WrapperGetListRank(mGestionActivity._bddParam, mGestionActivity._api, onglet);
        wglr.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {
            @Override
            public void OnGetData(Object data) {
                loading = false;
                ListRank listRank = (ListRank) data;
                addData(Arrays.asList(listRank.RANK));

                pbLoading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void OnError(String error, int code) {
                loading = false;
                // Undoes the increment made when the request was sent, so the same page is asked
                // for again: sending page 3 leaves 4, and the error brings it back to 3.
                page--;
                pbLoading.setVisibility(View.INVISIBLE);
            }
        });

        loading = true;
        wglr.execute(page++);
    }

    /**
     * An empty page only marks the end. The list stays unchanged, so the adapter is not notified.
     */
    private void addData (List<InfosUser> mList) {
        if (mList.isEmpty()) {
            fin = true;
        }
        else {
            this.mList.addAll(mList);
            notifyDataSetChanged();
        }
    }

    public void reload () {
        if (!loading) {
            // A fresh list replaces the old one rather than clearing it, so a list previously
            // returned by getData keeps its old content.
            mList = new ArrayList<>(0);
            notifyDataSetChanged();
            page = 1;
            pbLoading.setVisibility(View.VISIBLE);
            fin = false;
            loading = true;
            wglr.execute(page++);
        }
    }

    public List<InfosUser> getData () {
        return mList;
    }

    public int getCount() {
        return mList.size();
    }

    /**
     * Returns the position itself rather than the user at that position; the users are read
     * through getData.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

            // Drawing the last row triggers the next page: with 20 rows, position 19 sends a
            // request unless one is already pending or the end was reached.
            if (position == getCount()-1 && !loading && !fin) {
                loading = true;
                wglr.execute(page++);
            }

            final InfosUser u = mList.get(position);

            // Both branches inflate a new cell_rank row, so the passed convertView is not reused
            // for its content.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cell_rank, null);
            } else {
                convertView = mInflater.inflate(R.layout.cell_rank, parent, false);
            }

            View.OnClickListener eventVoirUser = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGestionActivity.afficheProfile(u);
                }
            };

            TextView tv_num_rank = (TextView) convertView.findViewById(R.id.tv_num_rank);
            // Ranks are shown 1-based from the list position, so they follow the order in which
            // the pages arrived.
            tv_num_rank.setText(String.valueOf(position+1));

            NetworkImageView picture = (NetworkImageView)convertView.findViewById(R.id.imageView_picture_profil);
            // An empty PICTURE falls back to the bundled user_big image instead of a network load.
            if(!u.PICTURE.equals("")){
                picture.setImageUrl(u.PICTURE,VolleySingleton.getInstance().getImageLoader());
            }
            else{
                picture.setDefaultImageResId(R.mipmap.user_big);
            }

            picture.setOnClickListener(eventVoirUser);

            TextView tv_pseudo_pays = (TextView)convertView.findViewById(R.id.tv_pseudo_pays);
            // Without a country only the pseudo is shown; otherwise the pseudo is followed by a
            // comma and the country.
            if (u.getPaysString().equals("")) {
                tv_pseudo_pays.setText(Html.fromHtml(mGestionActivity.getString(R.string.elt1bold_elt2reg, u.getPSEUDO(), "")));
            }
            else {
                tv_pseudo_pays.setText(Html.fromHtml(mGestionActivity.getString(R.string.elt1bold_elt2reg, u.getPSEUDO(), ", " + u.getPaysString())));
            }
            tv_pseudo_pays.setTypeface(mGestionActivity.getMyFonts().getLatoReg());
            tv_pseudo_pays.setOnClickListener(eventVoirUser);

            TextView tv_credit = (TextView)convertView.findViewById(R.id.tv_credit);

            // The THIS_MONTH tab shows the monthly points, and every other tab shows the overall
            // points.
            if (RankingFragment.onglet.THIS_MONTH == onglet) {
                tv_credit.setText(Html.fromHtml(mGestionActivity.getString(R.string.nb_credit_restant, u.getPOINTS_THIS_MONTH())));
            }
            else {
                tv_credit.setText(Html.fromHtml(mGestionActivity.getString(R.string.nb_credit_restant, u.getPOINTS())));
            }
            tv_credit.setTypeface(mGestionActivity.getMyFonts().getLatoReg());

        } catch (Exception e) {
            // Any failure while binding is only logged, and the view as it stands is returned.
            e.printStackTrace();
        }
        return convertView;
    }
}
