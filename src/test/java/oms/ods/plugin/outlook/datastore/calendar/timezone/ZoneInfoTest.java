/*
 * Checks DstTimeZoneUtils and TimezoneInformation as they turn Java zone ids into Windows-style
 * bias and transition-rule fields, at the July dates built here.
 */
package oms.ods.plugin.outlook.datastore.calendar.timezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import oms.ods.plugin.outlook.datastore.calendar.timezone.TimezoneInformation.SystemTime;

import org.junit.Test;

public class ZoneInfoTest {

	private static Date july2024() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(2024, Calendar.JULY, 1);
		// Midnight UTC on 1 July 2024, since clear zeroed the time fields.
		return c.getTime();
	}

	@Test
	public void zoneRulesBecomeWindowsTimezoneInformation() {
		TimezoneInformation ny = DstTimeZoneUtils.convert("America/New_York", july2024());
		// The bias is in minutes west of UTC, so New York's standard offset of -5 hours gives 300;
		// daylight time adds -60.
		assertEquals(300, ny.getBias());
		assertEquals(-60, ny.getDaylightBias());
		assertEquals(0, ny.getStandardBias());
		SystemTime spring = ny.getDaylightDate();
		SystemTime autumn = ny.getStandardDate();
		// second Sunday of March, first Sunday of November
		assertEquals(3, spring.getWMonth());
		assertEquals(2, spring.getWDay());
		assertEquals(0, spring.getWDayOfWeek());
		assertEquals(11, autumn.getWMonth());
		assertEquals(1, autumn.getWDay());

		// An unknown id gives a zero bias instead of an exception.
		assertEquals(0, DstTimeZoneUtils.convert("No/Such_Zone", july2024()).getBias());
		assertNull(ZoneInfoDB.getTimeZone("AET"));
	}

	@Test
	public void unknownCandidateIdsAreSkipped() {
		// the ids with +10:00 include old ones (AET) the zone data does not resolve
		Date d = july2024();
		String id = TimezoneInformation.decodetimezone(
				TimezoneInformation.readTimezone(TimezoneInformation.writeTimezone("Australia/Sydney", d)), d);
		// Writing, reading and decoding must end on some id with a raw offset of +10 hours, not
		// necessarily Australia/Sydney itself.
		assertEquals(10 * 3600000, TimeZone.getTimeZone(id).getRawOffset());
	}

	@Test
	public void lastSundayRuleIsWrittenAsTheLastWeek() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(2023, Calendar.JULY, 1);
		// 2023-03-26 is the fourth and last Sunday of March
		assertEquals(5, DstTimeZoneUtils.convert("Europe/Berlin", c.getTime()).getDaylightDate().getWDay());
	}
}
