/*
 * Wraps users in a FRIENDS array that starts empty rather than null.
 */
package com.torberex.objet;

public class ListeFriendsMatchs {
	public InfosUser[] FRIENDS ;

	public ListeFriendsMatchs() {
		super();
		FRIENDS = new InfosUser[0];
	}
}
