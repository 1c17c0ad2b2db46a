/*
 * Shows one competition's content in three tabbed panels (games, friends, players), each a
 * ListView with its own adapter, loading bar and empty-state text. onCreateView builds everything
 * once: it decodes the competition from the JSON argument, creates the tab headers, the league
 * banner and the three adapters, then shows the games tab. The chosen tab lives in ongletActif,
 * and each tab click sets it and calls updateOnglets, which gives the chosen panel full height and
 * collapses the other two. Because rootView is cached, later onCreateView calls reuse the whole
 * view tree and only reload the match list.
 */
package com.torberex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.adapter.ListViewListFriendsMatch;
import com.torberex.adapter.ListViewListMatch;
import com.torberex.adapter.ListViewListPlayersMatchs;
import com.torberex.app.include.BandeauLigue;
import com.torberex.app.include.OngletHp;
import com.torberex.objet.Competition;
import com.torberex.objet.Match;
import com.torberex.utils.ConstApp;
import com.torberex.utils.MyBdd;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;

import java.util.ArrayList;

public class ListeMatchFragment extends Fragment
{
	View 							rootView;
	
	ListView 									lvListMatch;
	ListViewListMatch							lvlm;
	OngletHp						ongletGames;
	View								viewGames;
	
	ListView 									lvListPlayersMatchs;
	ListViewListPlayersMatchs			 		lvlpm;
	OngletHp						ongletPlayers;
	View								viewPlayers;
	
	ListView 									lvListFriendsMatchs;
	ListViewListFriendsMatch			 		lvlfm;
	OngletHp						ongletFriends;
	View								viewFriends;
	
	MyBddParam 								_bddParam;
	WsApi								api;
	Competition							compet;

	public static enum onglet {GAMES,FRIENDS,PLAYERS};
	private onglet ongletActif;

	public ListeMatchFragment()
	{	
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// rootView outlives the fragment's view lifecycle, so the first call builds everything and
		// later calls just return the same tree after a reload.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_liste_match, container, false);
			MyFonts.setFontForAll(rootView,getGestionActivity().getMyFonts().getLatoReg());
			// Needs an arguments bundle holding the competition JSON; with no arguments
			// getArguments() returns null and this throws. compet.ID is passed to all three
			// adapters.
			compet = new Gson().fromJson(getArguments().getString(ConstApp.BUNDLE.COMPETITION_JSON), Competition.class);
			_bddParam = new MyBddParam(new MyBdd (getActivity()).getLink());
			api = new WsApi(getActivity());
			
			initOnglets(rootView);
			BandeauLigue bc = new BandeauLigue(rootView.findViewById(R.id.include_bandeau_ligue),null,compet,_bddParam,api);
			
			viewGames = rootView.findViewById(R.id.include_lm_games);
			viewFriends = rootView.findViewById(R.id.include_lm_friends);
			viewPlayers = rootView.findViewById(R.id.include_lm_players);

            lvListMatch = (ListView)viewGames.findViewById(R.id.listview);
			// The adapter starts with an empty list and gets the games panel's own loading bar and
			// empty-state text.
			lvlm = new ListViewListMatch(getActivity(),new ArrayList<>(),getGestionActivity().getMyFonts(),_bddParam,api,compet.ID,(ProgressBar)viewGames.findViewById(R.id.progressBarLoading),(TextView)viewGames.findViewById(R.id.tv_nothing));
			lvListMatch.setClickable(true);
			lvListMatch.setAdapter(lvlm);
			lvlm.SetOnClickListMatchListener(new ListViewListMatch.OnClickListMatchListener()
			{
				@Override
				public void Bet(Match m)
				{
					getGestionActivity().afficheBetMatch(m,compet);
				}
			});
			
			lvListFriendsMatchs = (ListView)viewFriends.findViewById(R.id.listview);
			lvlfm = new ListViewListFriendsMatch(getGestionActivity(),new ArrayList<>(),getGestionActivity().getMyFonts(),_bddParam,api,compet.ID,(ProgressBar)viewFriends.findViewById(R.id.progressBarLoading),(TextView)viewFriends.findViewById(R.id.tv_nothing));
			lvListFriendsMatchs.setAdapter(lvlfm);
			
			lvListPlayersMatchs = (ListView)viewPlayers.findViewById(R.id.listview);
			lvlpm = new ListViewListPlayersMatchs(getGestionActivity(),compet.ID,(ProgressBar)viewPlayers.findViewById(R.id.progressBarLoading),(TextView)viewPlayers.findViewById(R.id.tv_nothing));
			lvListPlayersMatchs.setAdapter(lvlpm);

			// Games is the default tab. updateOnglets reads viewGames, viewFriends and
			// viewPlayers, so this call must stay after they are looked up.
			ongletActif = onglet.GAMES;
			
			updateOnglets();
		}
		else
		{
			lvlm.reload();
		}
		return rootView;
    }
	
	@Override
    public void onDestroyView()
	{
		// Detaches the cached root from its old container so the next onCreateView can return it
		// into a new one; Android throws if a view that still has a parent is added again.
		if (rootView.getParent() != null)
		((ViewGroup)rootView.getParent()).removeView(rootView);
		super.onDestroyView();
	}
	
	/**
	 * The click handlers read lvlm and ongletActif only when tapped, so they may be installed
	 * before the adapters exist. The parenthesis labels are cleared because this screen shows no
	 * counts.
	 */
	public void initOnglets(View rootView)
	{
		ongletGames = new OngletHp(rootView.findViewById(R.id.include_onglet_lm_games),getActivity().getResources(),getGestionActivity().getMyFonts());
		ongletFriends = new OngletHp(rootView.findViewById(R.id.include_onglet_lm_friends),getActivity().getResources(),getGestionActivity().getMyFonts());
		ongletPlayers = new OngletHp(rootView.findViewById(R.id.include_onglet_lm_players),getActivity().getResources(),getGestionActivity().getMyFonts());
		ongletGames.titre.setText(getActivity().getString(R.string.games));
		ongletFriends.titre.setText(getActivity().getString(R.string.friends));
		ongletPlayers.titre.setText(getActivity().getString(R.string.players));
		ongletGames.titre_parenthese.setText("");
		ongletFriends.titre_parenthese.setText("");
		ongletPlayers.titre_parenthese.setText("");
		ongletGames.onglet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// a second tap on the active tab reloads the matches
				if (ongletActif==onglet.GAMES)
				{
					lvlm.reload();
				}
				ongletActif = onglet.GAMES;
				updateOnglets();	
			}
		});
		// Unlike games, tapping the already active friends or players tab only re-selects it
		// without reloading anything.
		ongletFriends.onglet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ongletActif = onglet.FRIENDS;
				updateOnglets();
			}
		});
		ongletPlayers.onglet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ongletActif = onglet.PLAYERS;
				updateOnglets();
			}
		});
	}
	
	// inactive tabs are hidden by collapsing their height to 0
	public void updateOnglets()
	{		
		// ongletActif holds a single value, so exactly one panel gets MATCH_PARENT; for FRIENDS,
		// games and players get height 0 and friends fills the space. Passing the modified params
		// back through setLayoutParams is what makes the view lay out again with the new height.
		if (ongletActif==onglet.GAMES)
		{
			ongletGames.active();
			viewGames.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		else
		{
			ongletGames.desactive();
			viewGames.getLayoutParams().height = 0;
		}
		viewGames.setLayoutParams(viewGames.getLayoutParams());
		viewGames.invalidate();
		
		if (ongletActif==onglet.FRIENDS)
		{
			ongletFriends.active();
			viewFriends.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		else
		{
			ongletFriends.desactive();
			viewFriends.getLayoutParams().height = 0;
		}
		viewFriends.setLayoutParams(viewFriends.getLayoutParams());
		viewFriends.invalidate();
		
		if (ongletActif==onglet.PLAYERS)
		{
			ongletPlayers.active();
			viewPlayers.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		else
		{
			ongletPlayers.desactive();
			viewPlayers.getLayoutParams().height = 0;
		}
		viewPlayers.setLayoutParams(viewPlayers.getLayoutParams());
		viewPlayers.invalidate();
	}
	
	/**
	 * Casts the host activity, so this throws if the host is not a GestionActivity and returns
	 * null while the fragment is detached.
	 */
	public GestionActivity getGestionActivity()	{return (GestionActivity)getActivity();}
}
