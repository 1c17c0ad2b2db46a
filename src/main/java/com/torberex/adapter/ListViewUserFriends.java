/*
 * Supplies a RecyclerView with the accepted friends of a given user, each row showing a picture,
 * the pseudo with the country, and an add-friend button. Nothing is fetched until init or reload
 * runs, and init loads only on its first call. The WrapperGetListFriendAccepted reply appends the
 * friends and hides the progress bar. The button sends a friend request through WrapperAddFriend,
 * whose callbacks do nothing, and the row is flagged as sent at once so the next bind shows it
 * greyed out. The loading and fin flags are shared between the callbacks and the binding code.
 */
package com.torberex.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obtalin.ravenesslibrary.divers.VolleySingleton;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;
import com.torberex.objet.Friends;
import com.torberex.objet.InfosUser;
import com.torberex.wrapper.WrapperAddFriend;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperGetListFriendAccepted;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListViewUserFriends extends RecyclerView.Adapter<ListViewUserFriends.ViewHolder> {

    GestionActivity mGestionActivity;
    private LayoutInflater mInflater;
    private List<InfosUser> mList;

    /**
     * The user whose friends are listed; it is the argument of every list request.
     */
    InfosUser user;

    WrapperAddFriend waf;

    WrapperGetListFriendAccepted wglfa;

    int page = 1;

    boolean init = false;
    boolean fin = false;
    boolean loading = false;

    /**
     * The signed-in user, read once from the stored parameters and used to hide the add-friend
     * button on their own row.
     */
    InfosUser you;
    ProgressBar pbLoading;

    public ListViewUserFriends(GestionActivity _mGestionActivity, ProgressBar _loading, InfosUser _user) {
        user = _user;
        pbLoading = _loading;
        mGestionActivity = _mGestionActivity;
        you = mGestionActivity._bddParam.getInfosUser();
        mInflater = LayoutInflater.from(mGestionActivity);

        waf = new WrapperAddFriend(mGestionActivity._bddParam, mGestionActivity._api);
        // Replies to friend requests are ignored. The row's sent state is set locally when the
        // button is clicked.
        waf.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {
            @Override
            public void OnGetData(Object data) {

            }

            @Override
            public void OnError(String error, int code) {

            }
        });

        wglfa= new WrapperGetListFriendAccepted(mGestionActivity._bddParam, mGestionActivity._api);
        wglfa.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {
            @Override
            public void OnGetData(Object data) {
                loading = false;
                pbLoading.setVisibility(View.INVISIBLE);
                Friends friends = (Friends) data;
                addData(Arrays.asList(friends.FRIENDS));
            }

            @Override
            public void OnError(String error, int code) {
                loading = false;
                pbLoading.setVisibility(View.INVISIBLE);
            }
        });

        mList = new ArrayList<>();
        // The progress bar is shown from construction, although the first request only goes out
        // when init or reload is called.
        _loading.setVisibility(View.VISIBLE);
    }

    public void init () {
        // Guards against repeated calls, so only the first call triggers a load and later
        // refreshes go through reload.
        if (!init) {
            reload();
            init = true;
        }
    }

    private void addData (List<InfosUser> listHisto) {
        if (listHisto.isEmpty()) {
            fin = true;
        }
        else {
            mList.addAll(listHisto);
            notifyDataSetChanged();
        }
    }

    public void reload () {
        // Ignored while a request is pending. Otherwise the current rows are cleared and shown
        // empty before the full list is requested again.
        if (!loading) {
            pbLoading.setVisibility(View.VISIBLE);
            mList.clear();
            notifyDataSetChanged();
            page = 1;
            fin = false;
            loading = true;
            // The list is requested in one call for this user; page is reset here but is not sent.
            wglfa.execute(user);
        }
    }

    public List<InfosUser> getData () {
        return mList;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mList.size();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_liste_players_matchs, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {

            // Binding the last row while idle sets fin, so no further rows are expected after
            // those already shown.
            if (position == getItemCount()-1 && !loading && !fin) {
                fin = true;
            }

            final InfosUser u = mList.get(position);

            View.OnClickListener eventVoirUser = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGestionActivity.afficheProfile(u);
                }
            };

            // Resets the picture of a recycled holder so it does not show the previous row's image
            // while the new one loads or the default applies.
            holder.picture.setImageUrl("", null);

            if(!u.PICTURE.equals("")){
                holder.picture.setImageUrl(u.PICTURE,VolleySingleton.getInstance().getImageLoader());
            }
            else{
                holder.picture.setDefaultImageResId(R.mipmap.user_big);
            }

            holder.picture.setOnClickListener(eventVoirUser);

            if (u.getPaysString().equals("")) {
                holder.tv_pseudo_pays.setText(Html.fromHtml(mGestionActivity.getString(R.string.elt1bold_elt2reg, u.getPSEUDO(), "")));
            }
            else {
                holder.tv_pseudo_pays.setText(Html.fromHtml(mGestionActivity.getString(R.string.elt1bold_elt2reg, u.getPSEUDO(), ", " + u.getPaysString())));
            }
            holder.tv_pseudo_pays.setTypeface(mGestionActivity.getMyFonts().getLatoReg());
            holder.tv_pseudo_pays.setOnClickListener(eventVoirUser);

            holder.add_friend.setTypeface(mGestionActivity.getMyFonts().getLatoBla());

            // There is no button for someone who is already a friend or for the signed-in user's
            // own row. INVISIBLE keeps the row's layout unchanged.
            if (u.IS_YOUR_FRIEND || you.ID == u.ID) {
                holder.add_friend.setVisibility(View.INVISIBLE);
            }
            else {
                holder.add_friend.setVisibility(View.VISIBLE);

                // A request already sent shows the grey style, and the click listener that a
                // recycled holder may carry is removed.
                if (u.SENT_REQUEST_FRIEND) {
                    holder.add_friend.setBackgroundResource(R.drawable.bt_gris);
                    holder.add_friend.setTextColor(mGestionActivity.getResources().getColor(R.color.gris_tv_et));
                    holder.add_friend.setOnClickListener(null);
                }
                else {
                    holder.add_friend.setBackgroundResource(R.drawable.bt_bleu);
                    holder.add_friend.setTextColor(mGestionActivity.getResources().getColor(R.color.bleu_clair_tv_et));
                    holder.add_friend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The request goes out immediately, and the flag below is set without
                            // waiting for the reply.
                            waf.execute(u);

                            u.SENT_REQUEST_FRIEND = true;
                            // Rebinding all rows switches this one to the grey style through the
                            // SENT_REQUEST_FRIEND branch.
                            notifyDataSetChanged();

                            // Drops the listener so a second tap before the rebind cannot send
                            // another request.
                            holder.add_friend.setOnClickListener(null);
                        }
                    });

                }
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView picture;
        TextView tv_pseudo_pays;
        Button add_friend;
        public ViewHolder(View v) {
            super(v);
            // Views are looked up once per holder, so binding only has to set their content.
            picture = (NetworkImageView)v.findViewById(R.id.imageView_picture_profil);
            tv_pseudo_pays = (TextView)v.findViewById(R.id.tv_pseudo_pays);
            add_friend = (Button)v.findViewById(R.id.bt_add_friend);

        }
    }

}
