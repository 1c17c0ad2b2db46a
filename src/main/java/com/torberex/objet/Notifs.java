package com.torberex.objet;

/**
 * NOTIFS starts empty, so an absent list means zero notifications, not null.
 */
public class Notifs {

	/*
	{NOTIFS:[
		{
		TYPE:0/1/2/3/4(0=ASK_FRIEND, 1=ASK_CHALLENGE, 2=FRIEND_ACCEPTED, 3=BET_RESULT, 4=NEW_FILLEUL),
		USER:{...},
		MATCH:{...},
		LIGUE:{...},
		BET:{...}
		},
		...
		]}
	 */


	public Notif[] NOTIFS = new Notif[0];
	
}
