/*
 * Holds one bet: the stake, gains, the two side scores, the state code ETAT and the challenged
 * users, an array that starts empty.
 */
package com.torberex.objet;

import com.torberex.utils.ConstApp;

public class Bet {
	public boolean HAS_BET = false;
	private String MISE = "0";
	public String GAINS="0";
	public Integer SCORE_LOCAL = 0;
	public Integer SCORE_VISITOR = 0;
	public int ETAT = 0;
	public int NB_CHALLENGED_LOSED = 0;
	public Bet() {
		super();
		CHALLENGED = new InfosUser[0];
	}
	public InfosUser[] CHALLENGED ;
	public String getMise() {
		// An empty or "0" stake is overwritten with "20" in the field, so the default sticks until
		// setMise changes it.
		if(MISE.equals("") || MISE.equals("0")){
			MISE="20";
		}
		return MISE;
	}
	public void setMise(String mISE) {
		MISE = mISE;
	}
	
	// ETAT 2, 3 and 4 are won states, 1 is lost
	public boolean hasWon(){
		return ETAT == ConstApp.ETAT_PARI.GAGNE_LOCAL || ETAT ==  ConstApp.ETAT_PARI.GAGNE_NULL
				|| ETAT == ConstApp.ETAT_PARI.GAGNE_VISITOR;
	}
	/**
	 * Also true for PERDU, unlike hasWon; any other ETAT is neither.
	 */
	public boolean isTermine(){
		return ETAT == ConstApp.ETAT_PARI.GAGNE_LOCAL || ETAT ==  ConstApp.ETAT_PARI.GAGNE_NULL
				|| ETAT == ConstApp.ETAT_PARI.GAGNE_VISITOR || ETAT == ConstApp.ETAT_PARI.PERDU;
	}
}
