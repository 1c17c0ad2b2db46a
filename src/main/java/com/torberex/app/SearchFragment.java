/*
 * Search screen for users. The button passes the text typed in the search field to the
 * ListViewListUsers adapter's reload. The adapter's hasData callback shows or hides the no-results
 * block. The views and adapter are built once, and the same root view is returned on later calls.
 */
package com.torberex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.adapter.ListViewListUsers;

public class SearchFragment extends Fragment {

    View rootView, vNoResults;
    ListViewListUsers lvlu;
    EditText et_search;
    ListView listViewUsers;
    ImageButton bt_search;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Views are built only on the first call; later calls return the cached root unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
            MyFonts.setFontForAll(rootView, getGestionActivity().getMyFonts().getLatoReg());

            et_search = (EditText) rootView.findViewById(R.id.et_search);
            bt_search = (ImageButton) rootView.findViewById(R.id.bt_search);
            vNoResults = rootView.findViewById(R.id.ll_prf);
            listViewUsers = (ListView) rootView.findViewById(R.id.listview);
            // The adapter starts with an empty query string and the screen's loading progress bar.
            lvlu = new ListViewListUsers(getGestionActivity(), "", (ProgressBar) rootView.findViewById(R.id.progressBarLoading));
            listViewUsers.setAdapter(lvlu);
            lvlu.SetOnEventListener(new ListViewListUsers.OnEvent() {
                @Override
                public void hasData(boolean hasData) {
                    // INVISIBLE hides the no-results block but keeps its space in the layout.
                    if (hasData)
                        vNoResults.setVisibility(View.INVISIBLE);
                    else
                        vNoResults.setVisibility(View.VISIBLE);
                }
            });

            bt_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click reloads the list with the field's current text, read at click
                    // time.
                    lvlu.reload(et_search.getText().toString());
                }
            });
        }
        return rootView;
    }


    public GestionActivity getGestionActivity() {
        return (GestionActivity) this.getActivity();
    }

}
