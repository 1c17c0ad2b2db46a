/*
 * Wraps ranked users in an array that starts empty rather than null.
 */
package com.torberex.objet;

public class ListRank {
	public InfosUser[] RANK ;

	public ListRank() {
		super();
		RANK = new InfosUser[0];
	}
	
}
