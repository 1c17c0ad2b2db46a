package com.torberex.objet;

/**
 * USERS defaults to an empty array, so a missing list yields zero users, not null.
 */
public class Users {
    /*
    {USERS:[
    	{ID_USER:'...', NOM:'...', URL_PICTURE:'http-ooo', MONTANT_BET:5, COTE_BET:222, GAINS:10, PARRAIN:'PARRAIN INFO', TYPE_LOGIN:'facebook / google/ ect', IS_USER_PENDING:0, IS_CHALLENGE_REJECTED:0, IS_CHALLENGE_ACCEPTED:1,},
    	...,
    	...
    	]
    }
     */

    public InfosUser[] USERS = new InfosUser[0];
}
