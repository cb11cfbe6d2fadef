/*
 * Plain JUnit checks of the date helpers in Utils: month names to numbers, and the Unix-second
 * bounds of a month or of the current year, printed in local time for comparison.
 */
package com.allemex.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class UtilsTest {

	private static String at(long unixSeconds) {
		// Seconds are multiplied by 1000 for Date, and the format uses the default time zone, like
		// the local bounds it checks.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(unixSeconds * 1000L));
	}

	@Test
	public void monthAndYearRangesRunFromTheFirstToTheLastSecond() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int december = Utils.convertToInt("December");
		assertEquals(12, december);
		assertEquals(year + "-12-01 00:00:00", at(Utils.getStartorEndofMonth(Utils.calculateMonthEndDate(december), true)));
		assertEquals(year + "-12-31 23:59:59", at(Utils.getStartorEndofMonth(Utils.calculateMonthEndDate(december), false)));
		// April has 30 days, so its end is 23:59:59 on the 30th.
		assertEquals(year + "-04-30 23:59:59", at(Utils.getStartorEndofMonth(Utils.calculateMonthEndDate(4), false)));
		assertEquals(year + "-01-01 00:00:00", at(Utils.getFirstorLastDayOfYear(true)));
		assertEquals(year + "-12-31 23:59:59", at(Utils.getFirstorLastDayOfYear(false)));
	}

	@Test
	public void monthNamesCountFromTheCurrentMonth() {
		Calendar now = Calendar.getInstance();
		// getMonthForInt(0) names the current month and 1 the next, so converting back gives
		// Calendar's zero-based MONTH plus one.
		assertEquals(now.get(Calendar.MONTH) + 1, Utils.convertToInt(Utils.getMonthForInt(0)));
		now.add(Calendar.MONTH, 1);
		assertEquals(now.get(Calendar.MONTH) + 1, Utils.convertToInt(Utils.getMonthForInt(1)));
	}
}
