/*
 * Holds a user's profile, stats, friend and challenge flags and notification settings. Many
 * counters are kept as strings. Their getters turn a null or empty value into "0" and write it
 * back into the field, so a value read once stays normalised. The GCM_REGISTER_ID and TAG_SPORT
 * getters do the same for null, turning it into an empty string.
 */
package com.torberex.objet;

import java.util.Locale;

public class InfosUser {
	public int ID = 0;
	private String PSEUDO = "";
	public String EMAIL = "";
	public String PICTURE = "";
	public boolean NOTIFICATION_EMAIL = false;
	public boolean EMAIL_PARTENAIRE = false;
	private String NB_BETS = "";
	private String NB_BETS_WON = "";
	private String NB_BETS_LOSE = "";
	private String POINTS = "";
	private String POINTS_NET = "";
	private String POINTS_RESTANT = "";
	private String POINTS_THIS_MONTH = "";
	public String PERF_POINT_HIER = "";
	public String NB_AMIS = "";
	public String PERF_NB_AMIS_HIER = "";
	public String RANK = "";
	public String PERF_RANK_HIER = "";
	private String GCM_REGISTER_ID = "";
	public String CODE_PARRAIN = "";
	public String AJOUT_PARRAIN = "";
	public boolean HAS_PARRAIN = false;
	public String NOM_PARRAIN = "";
	public String CODE_PAYS = "";
	private String PAYS_String = "";
	public boolean CHALLENGE_ACCEPTED = false;
	public boolean CHALLENGED_WON = false ;
	public boolean CHALLENGED_LOSED = false;
	public boolean IS_YOUR_FRIEND = false;
	public boolean SENT_REQUEST_FRIEND = false;
	public boolean WANT_TO_BE_YOUR_FRIEND_FRIEND = false;
	public int NB_NOTIF_FRIEND = 0;
	public int NB_NOTIF_CHALLENGE = 0;
	public int NB_NOTIF_RESULTS = 0;
	public boolean NOTIF_BET_LOST = false;
	public boolean NOTIF_BET_WON = false;
	public boolean NOTIF_CHALLENGE = false;
	public boolean NOTIF_FRIEND_ACCEPTED = false;
	public boolean NOTIF_FRIEND_REQUEST = false;
	public boolean NOTIF_MARKETING_NEWS = false;
	public boolean NOTIF_UPCOMING_EVENT = false;
	private String TAG_SPORT_1 = ""; 
	private String TAG_SPORT_VALUE_1 = ""; 
	private String TAG_SPORT_2 = "";
	private String TAG_SPORT_VALUE_2 = ""; 
	private String TAG_SPORT_3 = ""; 
	private String TAG_SPORT_VALUE_3 = ""; 
	
	/**
	 * Sum of the three notification counters; for example, 2 friend, 1 challenge and 3 results
	 * give 6.
	 */
	public int getTotalNotif(){
		return NB_NOTIF_FRIEND + NB_NOTIF_CHALLENGE + NB_NOTIF_RESULTS;
	}	
	/**
	 * Names longer than 25 characters are cut to their first 24 plus "...", so a 30-character name
	 * becomes 27 characters, while a 25-character name is returned whole. getPseudoFull gives the
	 * uncut value.
	 */
	public String getPSEUDO() {
		String ret = PSEUDO;
		if(ret.length()>25){
			ret = ret.substring(0,24) + "...";
		}
		return ret;
	}
	public String getPseudoFull(){
		return PSEUDO;
	}
	/**
	 * Computes the country name once from CODE_PAYS and caches it in PAYS_String; with an empty
	 * code nothing is computed and the empty string is returned.
	 */
	public String getPaysString(){
		if(PAYS_String.equals("") && !CODE_PAYS.equals("")){
			try{
				// A Locale with an empty language and CODE_PAYS as its region gives the country's
				// name in the device's default locale, e.g. "FR" becomes "France" in English.
				Locale locale = new Locale("", CODE_PAYS);
				PAYS_String = locale.getDisplayCountry();

			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return PAYS_String;
	}
	public String getNB_AMIS() {
		if(NB_AMIS == null || NB_AMIS.equals("")){
			NB_AMIS = "0";
		}
		return NB_AMIS;
	}

	public String getNbBets() {
		if(NB_BETS == null || NB_BETS.equals("")){
			NB_BETS = "0";
		}
		return NB_BETS;
	}

	public String getNbWon() {
		if(NB_BETS_WON == null || NB_BETS_WON.equals("")){
			NB_BETS_WON = "0";
		}
		return NB_BETS_WON;
	}

	public String getNbLose() {
		if(NB_BETS_LOSE == null || NB_BETS_LOSE.equals("")){
			NB_BETS_LOSE = "0";
		}
		return NB_BETS_LOSE;
	}

	public String getPointsNet() {
		if(POINTS_NET == null || POINTS_NET.equals("")){
			POINTS_NET = "0";
		}
		return POINTS_NET;
	}

	public String getPOINTS() {
		if(POINTS == null || POINTS.equals("")){
			POINTS = "0";
		}
		return POINTS;
	}

	public String getPOINTS_RESTANT() {
		if(POINTS_RESTANT == null || POINTS_RESTANT.equals("")){
			POINTS_RESTANT = "0";
		}
		return POINTS_RESTANT;
	}

	public String getPOINTS_THIS_MONTH() {
		if(POINTS_THIS_MONTH == null || POINTS_THIS_MONTH.equals("")){
			POINTS_THIS_MONTH = "0";
		}
		return POINTS_THIS_MONTH;
	}

	public String getRank() {
		if(RANK == null || RANK.equals("")){
			RANK = "0";
		}
		return RANK;
	}

	/**
	 * Empty or null becomes "0" in the field before parsing. A non-numeric value such as "abc"
	 * throws and is printed, and 0 is returned with the field left as is. A signed value like "-3"
	 * parses to -3.
	 */
	public int getIntPerfNbAmis() {
		int ret = 0;
		try{
			if(PERF_NB_AMIS_HIER == null || PERF_NB_AMIS_HIER.equals("")){
				PERF_NB_AMIS_HIER = "0";
			}
			ret = Integer.parseInt(PERF_NB_AMIS_HIER);
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Same handling as getIntPerfNbAmis, applied to PERF_POINT_HIER.
	 */
	public int getIntPerfPoint() {
		int ret = 0;
		try{
			if(PERF_POINT_HIER == null || PERF_POINT_HIER.equals("")){
				PERF_POINT_HIER = "0";
			}
			ret = Integer.parseInt(PERF_POINT_HIER);
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same handling as getIntPerfNbAmis, applied to PERF_RANK_HIER.
	 */
	public int getIntPerfRank() {
		int ret = 0;

		try{
			if(PERF_RANK_HIER == null || PERF_RANK_HIER.equals("")){
				PERF_RANK_HIER = "0";
			}
			ret = Integer.parseInt(PERF_RANK_HIER);
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Never returns null; the push registration compares each new token against this value.
	 */
	public String getGCM_REGISTER_ID() {
		if(GCM_REGISTER_ID == null){
			GCM_REGISTER_ID = "";
		}
		return GCM_REGISTER_ID;
	}
	public String getTAG_SPORT_1() {
		if(TAG_SPORT_1 == null){
			TAG_SPORT_1 = "";
		}
		return TAG_SPORT_1;
	}
	public String getTAG_SPORT_VALUE_1() {
		if(TAG_SPORT_VALUE_1 == null){
			TAG_SPORT_VALUE_1 = "";
		}
		return TAG_SPORT_VALUE_1;
	}
	public String getTAG_SPORT_2() {
		if(TAG_SPORT_2 == null){
			TAG_SPORT_2 = "";
		}
		return TAG_SPORT_2;
	}
	public String getTAG_SPORT_VALUE_2() {
		if(TAG_SPORT_VALUE_2 == null){
			TAG_SPORT_VALUE_2 = "";
		}
		return TAG_SPORT_VALUE_2;
	}
	public String getTAG_SPORT_3() {
		if(TAG_SPORT_3 == null){
			TAG_SPORT_3 = "";
		}
		return TAG_SPORT_3;
	}
	public String getTAG_SPORT_VALUE_3() {
		if(TAG_SPORT_VALUE_3 == null){
			TAG_SPORT_VALUE_3 = "";
		}
		return TAG_SPORT_VALUE_3;
	}
}
