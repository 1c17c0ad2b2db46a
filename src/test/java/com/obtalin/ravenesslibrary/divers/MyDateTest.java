/*
 * Robolectric tests of MyDate: isDatePassed for times a minute before and an hour after now, the
 * three display forms for one fixed server date-time, and unparsable text giving "".
 */
package com.obtalin.ravenesslibrary.divers;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyDateTest {

	@Test
	public void serverDateTimesArePassedOrNot() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// The date is formatted with the same pattern and default time zone that MyDate parses
		// with, so the round trip is exact to the second and one minute is enough margin.
		assertTrue(MyDate.isDatePassed(f.format(new Date(System.currentTimeMillis() - 60000))));
		assertFalse(MyDate.isDatePassed(f.format(new Date(System.currentTimeMillis() + 3600000))));
		assertFalse(MyDate.isDatePassed(""));
	}

	@Test
	public void displayForms() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("20:45", MyDate.getHeureForAff("2016-03-12 20:45:00"));
		// The expected strings rely on Robolectric's default English locale.
		assertEquals("Sat, Mar 12, 2016", MyDate.getDateForAff(ctx, "2016-03-12 20:45:00"));
		assertEquals("Saturday, March 12, 2016 20:45", MyDate.getDateForAffComplet(ctx, "2016-03-12 20:45:00"));
		assertEquals("", MyDate.getDateForAff(ctx, "tomorrow"));
		// A different layout fails to parse, and MyDate turns that into an empty string rather
		// than an exception.
		assertEquals("", MyDate.getHeureForAff("12/03/2016 20:45"));
	}
}
