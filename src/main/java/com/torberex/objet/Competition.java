/*
 * Holds a league or competition row and turns its sport code into a display name taken from string
 * resources.
 */
package com.torberex.objet;

import android.content.Context;

import com.torberex.app.R;
import com.torberex.utils.ConstApp;

public class Competition {
	public String TYPE="";
	public boolean DEPLIER = true;
	public String SPORT = "";
	public String NB_COMPETITIONS = "";
	public String ID = "";
	public String LIBELLE = "";
	/**
	 * PAYS starts as a fresh Pays, so it is non-null until a caller overwrites it.
	 */
	public Pays PAYS = new Pays();
	public String NB_PLAYERS = "0";
	public String NB_CHALLENGERS = "0";
	public String DATEHEURE_NEXT = "";
	
	/**
	 * Uses this instance's SPORT.
	 */
	public String getLibelleSport(Context mContext){
		return getLibSportWithSPORT(mContext,SPORT);
	}
	/**
	 * Compares the code with each of the seven sport constants in turn and returns the matching
	 * localized string; a code that matches none comes back unchanged, so it is shown raw.
	 */
	public static String getLibSportWithSPORT(Context mContext,String SPORT){
		String ret = SPORT;
		if(SPORT.equals(ConstApp.COMPETITION.SPORT.FOOTBALL)){
			ret = mContext.getString(R.string.football);
		}
		else if(SPORT.equals(ConstApp.COMPETITION.SPORT.BASKETBALL)){
			ret = mContext.getString(R.string.basketball);
		}
		else if(SPORT.equals(ConstApp.COMPETITION.SPORT.TENNIS)){
			ret = mContext.getString(R.string.tennis);
		}
		else if(SPORT.equals(ConstApp.COMPETITION.SPORT.RUGBY)){
			ret = mContext.getString(R.string.rugby);
		}
		else if(SPORT.equals(ConstApp.COMPETITION.SPORT.HANDBALL)){
			ret = mContext.getString(R.string.handball);
		}
		else if(SPORT.equals(ConstApp.COMPETITION.SPORT.VOLLEYBALL)){
			ret = mContext.getString(R.string.volleyball);
		}
		else if(SPORT.equals(ConstApp.COMPETITION.SPORT.FOOTBALL_US)){
			ret = mContext.getString(R.string.football_us);
		}
		return ret;
	}
}
