package com.torberex.objet;

import java.text.NumberFormat;

/**
 * Odds (COTE_*) are whole numbers in hundredths, so 300 means 3.00. ETAT holds one of the
 * ConstApp.ETAT_MATCH strings.
 */
public class Match {
    /*
    GET_MATCHS
    {LIST_MATCHS:[
        {id_match(INT):[
            	{
                ID(STRING),DATE(DATETIME),
                TEAM_LOCAL(OBJET: ID team, LIBELLE team),
                TEAM_VISITOR(OBJET: ID team (null si touche), LIBELLE team (Touche si erty ID null)),
                SCORE_LOCAL(INT),
                SCORE_VISITOR(INT)
                COTE_LOCAL/VISITOR/NULL(INT),ETAT(STRING)
                (ETAT : à venir "SCHEDULED" en cours : "STARTED" terminer : "FINAL"),
                SCORE_LOCAL(null si à venir),SCORE_VISITOR(null si à venir)
		}
        {id_match(INT):[
        		{
                ID_MATCH(=id_match),DATE,TEAM_LOCAL,TEAM_VISITOR,SCORE_LOCAL(null si à venir),SCORE_VISITOR(null si à venir)
                COTE_LOCAL,COTE_VISITOR,COTE_NULL,ETAT,
                BET(OBJET):{
            					id_user:[
            						{Pari1:undefined},
            						{Pari2},
            						...
                    			]
            				}
                (AUTRE EXEMPLE DE MATCH :
                        			{
                            ID_MATCH:'2223',
                           	 		DATE:'25589',DATETIME
                           	 		TEAM_LOCAL:{ID:'005', LIBELLE:'Monaco'},
                            		TEAM_VISITOR:{ID:'001', LIBELLE:'Marseille'},
                            		SCORE_LOCAL:2,
                            		SCORE_VISITOR:0,
                            		COTE_LOCAL:300,
                            		COTE_VISITOR:170,
                            		COTE_NULL:200,
                            		ETAT:'STARTED' / , FINAL, SCHEDULED ...
                            		BET:{
                            			226412: [{CREATED:'62389', CREDIT_BET:10, TYPE:1, ETAT:0, NB_EQUIPES:3 (1 si simple, n si multiple), ESTIMATION_GAINS:0.2, ID_USER:226412}, 
                            					 {CREATED:'125589', CREDIT_BET:10, TYPE:2, ETAT:-1, NB_EQUIPES:3 (1 si simple, n si multiple), ESTIMATION_GAINS:0.2, ID_USER:226412}
                                			],
                                		226413: [{CREATED:'125589', CREDIT_BET:10, TYPE:2, ETAT:-1, NB_EQUIPES:3 (1 si simple, n si multiple), ESTIMATION_GAINS:0.2, ID_USER:226413}]
                            			}
			                        }
			          )
			     ]
			 }
		)
		]
	}
	 */

	public String ID = "";
	public String DATE = "";
	public Team TEAM_LOCAL = new Team();
	public Team TEAM_VISITOR = new Team();
	/**
	 * Boxed Integers: if one is set to null, passing it to getCoteToLocalFormat(int) throws
	 * NullPointerException on unboxing.
	 */
	public Integer COTE_LOCAL = 0;
	public Integer COTE_VISITOR = 0;
	public Integer COTE_NULL = 0;
	public String ETAT = "";

	public Bet BET = new Bet();

	/**
	 * Scores default to 0, so an unset score cannot be told apart from a real 0 by value alone.
	 */
	public Integer SCORE_LOCAL = 0;
	public Integer SCORE_VISITOR = 0;

	/**
	 * Kept as text, not a number, with "0" as the default.
	 */
	public String CHALLENGE_GAINS = "0";

	public String getCoteLocalFormat(){
		return this.getCoteToLocalFormat(COTE_LOCAL);
	}
	/**
	 * Turns an odds value in hundredths into text with exactly two decimals, using the device's
	 * default locale. For example, 170 gives "1.70" in English and "1,70" in French, and 5 gives
	 * "0.05".
	 */
	public String getCoteToLocalFormat(int cote){
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		// Dividing an int by 100 leaves at most two decimals, so nothing is rounded. Grouping
		// still applies: 123456 gives "1,234.56" in English.
		return format.format(cote/100d);
	}

	public String getCoteVisitorFormat(){
		return this.getCoteToLocalFormat(COTE_VISITOR);
	}

	public String getCoteNullFormat(){
		return this.getCoteToLocalFormat(COTE_NULL);
	}
}
