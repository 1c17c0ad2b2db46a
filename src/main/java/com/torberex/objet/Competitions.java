/*
 * Wraps Competition rows in an array that starts empty rather than null.
 */
package com.torberex.objet;

public class Competitions {
	public Competition[] COMPETITIONS;

	public Competitions() {
		super();
		COMPETITIONS = new Competition[0];
	}
}
