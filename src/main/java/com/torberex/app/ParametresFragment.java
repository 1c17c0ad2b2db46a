/*
 * Builds a settings screen with three tabs (personal, settings, legal), each backed by an included
 * panel view and a helper object that fills it. Tab headers and horizontal swipes change
 * ongletActif, and updateOnglets then gives the active panel full height and collapses the other
 * two to zero. The root view is cached in a field, so later onCreateView calls return the same
 * hierarchy and only run the activity's _wiu instead of rebuilding. onDestroyView detaches that
 * cached root from its parent so it can be attached again.
 */
package com.torberex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.obtalin.ravenesslibrary.divers.MyGesture;
import com.torberex.app.include.OngletHp;
import com.torberex.app.include.ParamLegal;
import com.torberex.app.include.ParamPersonnal;
import com.torberex.app.include.ParamSettings;
import com.torberex.objet.InfosUser;
import com.torberex.utils.MyBddParam;

public class ParametresFragment extends Fragment {
	/**
	 * Kept for the fragment's lifetime; a non-null value means the views, tabs and panel helpers
	 * already exist and must not be rebuilt.
	 */
	View _rootView;
	OngletHp ongletPersonnal,ongletSettings,ongletLegal;
	View viewPersonnal,viewSettings,viewLegal;
	ParamPersonnal pPersonnal;
	ParamSettings pSettings;
	ParamLegal pLegal;
	MyBddParam _bddParam;

	public enum onglet {
		PERSONNAL,SETTINGS,LEGAL;
	}

	/**
	 * Null until the first onCreateView sets it to PERSONNAL; every tab listener and swipe
	 * compares against it before calling updateOnglets.
	 */
	private onglet ongletActif;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (_rootView==null) {
			_rootView=inflater.inflate(R.layout.fragment_parametres,container,false);
			MyFonts.setFontForAll(_rootView, ((GestionActivity)getActivity()).getMyFonts().getLatoReg());
			
			// Must be assigned before initOnglets runs, because initOnglets reads the user from it
			// first.
			_bddParam=((GestionActivity)getActivity())._bddParam;
			
			
			viewPersonnal=_rootView.findViewById(R.id.include_p_personnal);
			viewSettings=_rootView.findViewById(R.id.include_p_settings);
			viewLegal=_rootView.findViewById(R.id.include_p_legal);
			
			// Both swipe directions swap PERSONNAL and SETTINGS. When LEGAL is active neither
			// branch matches, so the tab stays on LEGAL, but updateOnglets still redraws.
			MyGesture mgNavigation = new MyGesture(getActivity()) {
				@Override
				public void onSwipeRight() {
					if (ongletActif==onglet.SETTINGS) {
						ongletActif = onglet.PERSONNAL;
					} else if (ongletActif==onglet.PERSONNAL) {
						ongletActif = onglet.SETTINGS;
					}
					updateOnglets();
				}
				
				@Override
				public void onSwipeLeft() {
					if (ongletActif==onglet.PERSONNAL) {
						ongletActif = onglet.SETTINGS;
					} else if (ongletActif==onglet.SETTINGS) {
						ongletActif = onglet.PERSONNAL;
					}
					updateOnglets();
				}
			};
			
			// One gesture listener instance is shared by all three panels, so a swipe works on
			// whichever panel is visible.
			viewPersonnal.setOnTouchListener(mgNavigation);
			viewSettings.setOnTouchListener(mgNavigation);
			viewLegal.setOnTouchListener(mgNavigation);
			
	        initOnglets(_rootView);
	        
	        // The panel helpers are created after initOnglets has installed the tab click
	        // listeners. Those listeners read pPersonnal, pSettings and pLegal only when clicked,
	        // so they see these instances.
	        pPersonnal=new ParamPersonnal(getGestionActivity(),viewPersonnal);
	        pSettings=new ParamSettings(getGestionActivity(),viewSettings);
	        pLegal=new ParamLegal(getGestionActivity(),viewLegal);
	        
			// Initial tab; updateOnglets needs a value here, because a null ongletActif would
			// collapse all three panels.
			ongletActif = onglet.PERSONNAL;
	        updateOnglets();
		} else {
			// Reuse path: the cached views keep their state and are not refreshed here; only the
			// activity's _wiu is run.
			getGestionActivity()._wiu.execute();
		}
		return _rootView;
	}
        
    @Override
    public void onDestroyView() {
        // Android will not add a view that still has a parent, so the cached root is removed from
        // its old container before the next onCreateView returns it.
        if (_rootView.getParent() != null) {
            ((ViewGroup)_rootView.getParent()).removeView(_rootView);
        }
        super.onDestroyView();
    }
    
    public void initOnglets(View rootView) {
        InfosUser u=_bddParam.getInfosUser();
    	ongletPersonnal=new OngletHp(rootView.findViewById(R.id.include_onglet_p_personnal),getActivity().getResources(),getGestionActivity().getMyFonts());
    	ongletSettings=new OngletHp(rootView.findViewById(R.id.include_onglet_p_settings),getActivity().getResources(),getGestionActivity().getMyFonts());
    	ongletLegal=new OngletHp(rootView.findViewById(R.id.include_onglet_p_legal),getActivity().getResources(),getGestionActivity().getMyFonts());
        
    	ongletPersonnal.titre.setText(getActivity().getString(R.string.personnal));
    	ongletSettings.titre.setText(getActivity().getString(R.string.settings));
    	ongletLegal.titre.setText(getActivity().getString(R.string.legal));
    	
    	ongletPersonnal.titre_parenthese.setText("");
    	ongletSettings.titre_parenthese.setText("");
    	ongletLegal.titre_parenthese.setText("");
        
    	ongletPersonnal.onglet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap on the tab that is already active refreshes that panel's content. A tap on
				// another tab only switches to it.
				if (ongletActif==onglet.PERSONNAL) {
					pPersonnal.update();
				}
				ongletActif=onglet.PERSONNAL;
		    	updateOnglets();
			}
		});
    	ongletSettings.onglet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ongletActif==onglet.SETTINGS) {
					pSettings.update();
				}
				ongletActif=onglet.SETTINGS;
		    	updateOnglets();
			}
		});
    	ongletLegal.onglet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ongletActif==onglet.LEGAL) {
					pLegal.update();
				}
				ongletActif=onglet.LEGAL;
		    	updateOnglets();
			}
		});
    	update(u);
    }
    
	/**
	 * Exactly one panel gets MATCH_PARENT height and the others get 0. Re-setting the same
	 * LayoutParams object is what requests a new layout, because changing the height field alone
	 * does not.
	 */
	public void updateOnglets() {
		if (ongletActif==onglet.PERSONNAL) {
			ongletPersonnal.active();
			viewPersonnal.getLayoutParams().height=LinearLayout.LayoutParams.MATCH_PARENT;
		} else {
	    	ongletPersonnal.desactive();
			viewPersonnal.getLayoutParams().height=0;
		}
		viewPersonnal.setLayoutParams(viewPersonnal.getLayoutParams());
		viewPersonnal.invalidate();
		
		if (ongletActif==onglet.SETTINGS) {
			ongletSettings.active();
			viewSettings.getLayoutParams().height=LinearLayout.LayoutParams.MATCH_PARENT;
		} else {
	    	ongletSettings.desactive();
			viewSettings.getLayoutParams().height=0;
		}
		viewSettings.setLayoutParams(viewSettings.getLayoutParams());
		viewSettings.invalidate();
		
		if (ongletActif==onglet.LEGAL) {
			ongletLegal.active();
			viewLegal.getLayoutParams().height=LinearLayout.LayoutParams.MATCH_PARENT;
		} else {
	    	ongletLegal.desactive();
			viewLegal.getLayoutParams().height=0;
		}
		viewLegal.setLayoutParams(viewLegal.getLayoutParams());
		viewLegal.invalidate();
	}
	
    /**
     * Empty body, so the user that initOnglets passes here has no effect on the screen.
     */
    public void update(InfosUser u) {
    }
    
    public GestionActivity getGestionActivity() {
    	return ((GestionActivity)getActivity());
    }
}
