/*
 * Groups one event's league, countdown, users and match; every nested object starts non-null.
 */
package com.torberex.objet;

public class Event {
	public int TYPE = 0;
	public Competition LIGUE = new Competition();
	public String NB_CHALLENGERS = "";
	public String BET_MISE = "";
	public String GAINS = "";
	public CountDown COUNTDOWN = new CountDown();
	public InfosUser USER = new InfosUser();
	public InfosUser FRIEND = new InfosUser();
	public Match MATCH = new Match();
}
