/*
 * Checks which flag drawable MyDrapeau picks. A known country code gives drapeau_ plus that code
 * in lower case. An empty or unknown country falls back to the sport's flag, and a sport with no
 * flag gives 0.
 */
package com.torberex.utils;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyDrapeauTest {

	@Test
	public void countryFirstThenSportElseNone() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (String pays : new String[] {"FR", "BE", "DE", "ES", "GR", "IT", "SE", "US", "BR"})
			assertEquals("drapeau_" + pays.toLowerCase(), res.getResourceEntryName(MyDrapeau.getRessource(pays, "TENNIS")));
		assertEquals("drapeau_foot", res.getResourceEntryName(MyDrapeau.getRessource("", "FOOTBALL")));
		assertEquals("drapeau_tennis", res.getResourceEntryName(MyDrapeau.getRessource("CH", "TENNIS")));
		assertEquals(0, MyDrapeau.getRessource("CH", "RUGBY"));
	}
}
