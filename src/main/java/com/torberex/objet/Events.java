/*
 * Wraps Event entries in an array that starts empty rather than null.
 */
package com.torberex.objet;

public class Events {
	public Event[] EVENTS;

	public Events() {
		super();
		EVENTS = new Event[0];
	}
}
