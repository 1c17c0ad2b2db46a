/*
 * Checks two values MyBddParam keeps in the local database: the launch counter and the stored
 * sign-in details. A MyBddParam built on a fresh MyBdd link reads the same stored values, as the
 * third count shows.
 */
package com.torberex.utils;

import com.torberex.objet.InfosConnexion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyBddParamTest {

	MyBddParam bp = new MyBddParam(new MyBdd(RuntimeEnvironment.getApplication()).getLink());

	@Test
	public void launchCountReadsOneUnsetAndCountsUp() {
		// With no count stored, the getter gives 1 rather than 0.
		assertEquals(1, bp.getNbLaunch());
		bp.addNbLaunch();
		assertEquals(2, bp.getNbLaunch());
		bp.addNbLaunch();
		assertEquals(3, new MyBddParam(new MyBdd(RuntimeEnvironment.getApplication()).getLink()).getNbLaunch());
	}

	@Test
	public void connexionIsStoredThenCleared() {
		assertFalse(bp.hasConnexion());
		assertEquals("", bp.getInfosConnexion().getToken());

		bp.setInfosConnexion(new InfosConnexion(ConstApp.TYPE_CONNECT.MANUAL, "alice@stub.test", "tok"));
		assertTrue(bp.hasConnexion());
		InfosConnexion ic = bp.getInfosConnexion();
		assertEquals(ConstApp.TYPE_CONNECT.MANUAL, ic.getTypeConnect());
		assertEquals("alice@stub.test", ic.getIdOAuth());
		assertEquals("tok", ic.getToken());

		bp.setInfosConnexion(null);
		assertFalse(bp.hasConnexion());
		// Clearing gives null, whereas before anything was stored the getter gave an object with
		// an empty token.
		assertNull(bp.getInfosConnexion());
	}
}
