package com.torberex.objet;

public class OneCompetition {
	/**
	 * Starts as an empty Competition, so COMPETITION is not null before data is filled in.
	 */
	public Competition COMPETITION = new Competition();
	
	//BET_ETAT : -1 : perdu / 0 : non joué / n : montant gagné
	/*
	{COMPETITION:
		{
			MATCHS:{
					ID_MATCH(INT):{
							ID:'20',
							TEAM_LOCAL:{ID:'001', LIBELLE:'Monaco'},
							TEAM_VISITOR:{ID:'002', LIBELLE:'Marseille'},
							SCORE_LOCAL:2,
							SCORE_VISITOR:0,
							COTE_LOCAL:300,
							COTE_VISITOR:170,
							COTE_NULL:200,
							ETAT:'STARTED',
							BET_ETAT:-1,BET_ETAT:0,
							BET_ID:200
						}
					}
		}
	}*/
}
