package com.torberex.objet;

/**
 * PLAYERS starts as an empty array rather than null, so code can loop over it or read its length
 * before any player data is filled in.
 */
public class ListePlayersMatchs {

 /* ROOT :
  *     {id_match(INT) : [
  *     	{ID_USER:'...', NOM:'...', URL_PICTURE:'http-ooo', MONTANT_BET:5, COTE_BET:222, GAINS:10, PARRAIN:'PARRAIN INFO', TYPE_LOGIN:'facebook / google/ ect', IS_USER_PENDING:0, IS_CHALLENGE_REJECTED:0, IS_CHALLENGE_ACCEPTED:1},
  *     	{ID_USER:'...', NOM:'...', URL_PICTURE:'http-ooo', MONTANT_BET:5, COTE_BET:222, GAINS:10, PARRAIN:'PARRAIN INFO', TYPE_LOGIN:'facebook / google/ ect', IS_USER_PENDING:0, IS_CHALLENGE_REJECTED:0, IS_CHALLENGE_ACCEPTED:1},
  *     	...
  *     	]
  *     },
  *     {id_match2(INT) : [
  *     	{ID_USER:'...', NOM:'...', URL_PICTURE:'http-ooo', MONTANT_BET:5, COTE_BET:222, GAINS:10, PARRAIN:'PARRAIN INFO', TYPE_LOGIN:'facebook / google/ ect', IS_USER_PENDING:0, IS_CHALLENGE_REJECTED:0, IS_CHALLENGE_ACCEPTED:1},
  *     	...
  *     	]
  *     },
  *     ...
  *     (id_matchN(INT) : [
  *     	...
  *	]
  * }
  */

    public InfosUser[] PLAYERS = new InfosUser[0];

}
