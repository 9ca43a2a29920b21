/*
 * Checks that task periods become whole local days in a given zone and that DateRange overlap and
 * narrowing work as expected. The test pins Joda's clock to a fixed instant on the day New York's
 * clocks jump forward, and releases it after each test. It computes the expected bounds from New
 * York midnights with day() and compares them through assertRange.
 */
package com.elralix.android.tracker.task.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.DateRange;
import app.core.Zone;
import app.core.TimeZoneInfo;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

public class TaskPeriodTest {
	private static final DateTimeZone NEW_YORK = DateTimeZone.forID("America/New_York");

	@After
	public void releaseClock() {
		// Puts the Joda clock back on system time so that a fixed instant from one test does not
		// leak into the next.
		DateTimeUtils.setCurrentMillisSystem();
	}

	@Test
	public void periodsCoverWholeDaysOfTheGivenZoneAcrossDaylightSavingStart() {
		// Clocks in New York moved forward at 2:00 on 10 March 2024.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 10, 15, 0, NEW_YORK).getMillis());
		Zone zone = TimeZoneInfo.of(TimeZone.getTimeZone("America/New_York"));

		assertRange(TaskPeriod.YESTERDAY.getInterval(zone), day(9), day(10) - 1);
		assertRange(TaskPeriod.TODAY.getInterval(zone), day(10), day(11) - 1);
		assertRange(TaskPeriod.TOMORROW.getInterval(zone), day(11), day(12) - 1);
		// WEEK starts at today's midnight and ends one millisecond before the midnight seven days
		// later, the 17th.
		assertRange(TaskPeriod.WEEK.getInterval(zone), day(10), day(17) - 1);
		// 10 March is only 23 hours long, so this passes only if TODAY is bounded by real local
		// midnights rather than by adding 24 hours to the start.
		assertEquals(23 * 3600 * 1000L - 1, day(11) - 1 - day(10));
	}

	@Test
	public void rangesOverlapWhenTheyShareAnInstantAndNarrowToTheSyncRange() {
		DateRange range = new DateRange(10, 20, Zone.UTC);
		// Bounds are inclusive: ranges that share only the instant 20 or 10 still overlap, while a
		// gap of one unit (21 or 9) does not.
		assertTrue(range.overlaps(new DateRange(20, 30, Zone.UTC)));
		assertTrue(range.overlaps(new DateRange(12, 15, Zone.UTC)));
		assertTrue(range.overlaps(new DateRange(0, 10, Zone.UTC)));
		assertFalse(range.overlaps(new DateRange(21, 30, Zone.UTC)));
		assertFalse(range.overlaps(new DateRange(0, 9, Zone.UTC)));

		DateRange all = TaskPeriod.ALL.getInterval(Zone.UTC);
		// Narrowing ALL to a sync range yields exactly that range; narrowing 10..20 by 15..40
		// keeps the intersection 15..20.
		assertRange(all.withSyncRange(range), 10, 20);
		assertRange(range.withSyncRange(new DateRange(15, 40, Zone.UTC)), 15, 20);
	}

	private static long day(int dayOfMarch) {
		return new DateTime(2024, 3, dayOfMarch, 0, 0, NEW_YORK).getMillis();
	}

	private static void assertRange(DateRange range, long from, long to) {
		// The failure message shows the expected instant as New York time, so a wrong bound can be
		// read at once.
		assertEquals(new DateTime(from, NEW_YORK) + " start", from, range.getFrom().getMillis());
		assertEquals(new DateTime(to, NEW_YORK) + " end", to, range.getTo().getMillis());
	}
}
