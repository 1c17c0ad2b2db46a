package com.torberex.objet;

/**
 * TYPE stays -1 until set, which is outside the 0-4 codes in ConstApp.NOTIF.
 */
public class Notif {

	/*{
		TYPE:0/1/2/3/4(0=ASK_FRIEND, 1=ASK_CHALLENGE, 2=FRIEND_ACCEPTED, 3=BET_RESULT, 4=NEW_FILLEUL),
		USER:{...},
		MATCH:{...},
		LIGUE:{...},
		BET:{...}
	}*/

	public int TYPE = -1;
	public InfosUser USER = new InfosUser();
	public Match MATCH = new Match();
	public Competition LIGUE = new Competition();
	public Event BET = new Event();
}
