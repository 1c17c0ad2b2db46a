/*
 * Wraps friend users in an array that starts empty rather than null.
 */
package com.torberex.objet;

public class Friends {
	public InfosUser[] FRIENDS;

	public Friends() {
		super();
		FRIENDS = new InfosUser[0];
	}
	
}
