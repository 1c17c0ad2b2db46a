/*
 * Wraps Match entries in an array that starts empty rather than null.
 */
package com.torberex.objet;

public class ListeMatchs {
	public Match[] MATCHS ;

	public ListeMatchs() {
		super();
		MATCHS = new Match[0];
	}
}
