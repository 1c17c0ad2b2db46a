/*
 * Checks how CountDown turns days, hours, minutes and seconds into an elapsed-time label. Only the
 * largest unit that is not zero is shown, and a count that is zero in every unit gives an empty
 * string.
 */
package com.torberex.objet;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CountDownTest {

	@Test
	public void showsTheLargestUnitThatIsNotZero() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("2 days ago", countDown(2, 5, 3, 1).getTextAffichage(ctx));
		assertEquals("5 hours ago", countDown(0, 5, 3, 1).getTextAffichage(ctx));
		assertEquals("3 minutes ago", countDown(0, 0, 3, 1).getTextAffichage(ctx));
		// The unit stays plural for a count of one, so "1 seconds ago" is the text the resources
		// must give.
		assertEquals("1 seconds ago", countDown(0, 0, 0, 1).getTextAffichage(ctx));
		assertEquals("", countDown(0, 0, 0, 0).getTextAffichage(ctx));
	}

	static CountDown countDown(int days, int hours, int min, int sec) {
		CountDown c = new CountDown();
		c.setDAYS(days);
		c.setHOURS(hours);
		c.setMIN(min);
		c.setSEC(sec);
		return c;
	}
}
