package com.obtalin.ravenesslibrary.divers;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the server's "yyyy-MM-dd HH:mm:ss" date-times in the device time zone. Text that does
 * not parse counts as not passed and displays as "".
 */
public class MyDate {

	private static Date parse(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
	}

	public static boolean isDatePassed(String date) {
		try {
			return parse(date).before(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Short localized day and date, e.g. "Sat, Mar 12".
	 */
	public static String getDateForAff(Context ctx, String date) {
		try {
			return DateUtils.formatDateTime(ctx, parse(date).getTime(),
					DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * Time of day as "HH:mm", e.g. "20:45".
	 */
	public static String getHeureForAff(String date) {
		try {
			return new SimpleDateFormat("HH:mm", Locale.US).format(parse(date));
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * Full localized day and date followed by the time, e.g. "Saturday, March 12, 2016 20:45".
	 */
	public static String getDateForAffComplet(Context ctx, String date) {
		try {
			return DateUtils.formatDateTime(ctx, parse(date).getTime(),
					DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)
					+ " " + getHeureForAff(date);
		} catch (ParseException e) {
			return "";
		}
	}
}
