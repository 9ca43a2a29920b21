/*
 * Named date windows for filtering tasks. Each one produces a DateRange in the caller's zone and a
 * string resource for its label. Every window other than ALL starts at a day start and ends one
 * millisecond before the following boundary.
 */
package com.elralix.android.tracker.task.entity;

import app.core.AlarmTime;
import app.core.DateRange;
import app.core.Zone;

import com.elralix.android.tracker.R;

public enum TaskPeriod {
    ALL {
        @Override
        public DateRange getInterval(Zone timeZone) {
            // Ignores the given zone and spans from 1 ms to one below Long.MAX_VALUE in UTC,
            // covering nearly the whole positive time range.
            return new DateRange(1, Long.MAX_VALUE - 1, Zone.UTC);
        }
        @Override
        public int getStringRes() {
            return R.string.taskPeriodAll;
        }
    }, 
    YESTERDAY {
        @Override
        public DateRange getInterval(Zone timeZone) {
            // One millisecond before today's start is the last instant of yesterday, and that
            // instant's day start gives the beginning: 23:59:59.999 back to 00:00:00.000 of the
            // same day.
            AlarmTime to = new AlarmTime(timeZone).startOfDay().minusMillis(1);
            AlarmTime from = to.startOfDay();
            return new DateRange(from, to);
        }
        @Override
        public int getStringRes() {
            return R.string.taskPeriodYesterday;
        }
    }, 
    TODAY {
        @Override
        public DateRange getInterval(Zone timeZone) {
            AlarmTime from = new AlarmTime(timeZone).startOfDay();
            // Today's window ends at 23:59:59.999, one millisecond before tomorrow starts.
            AlarmTime to = from.plusDays(1).minusMillis(1);
            return new DateRange(from, to);
        }
        @Override
        public int getStringRes() {
            return R.string.taskPeriodToday;
        }
    }, 
    TOMORROW {
        @Override
        public DateRange getInterval(Zone timeZone) {
            AlarmTime from = new AlarmTime(timeZone).startOfDay().plusDays(1);
            AlarmTime to = from.plusDays(1).minusMillis(1);
            return new DateRange(from, to);
        }
        @Override
        public int getStringRes() {
            return R.string.taskPeriodTomorrow;
        }
    }, 
    WEEK {
        @Override
        public DateRange getInterval(Zone timeZone) {
            AlarmTime from = new AlarmTime(timeZone).startOfDay();
            // A rolling seven days starting today, not a calendar week: requested on a Wednesday,
            // it ends the following Tuesday at 23:59:59.999.
            AlarmTime to = from.plusWeeks(1).minusMillis(1);
            return new DateRange(from, to);
        }
        @Override
        public int getStringRes() {
            return R.string.taskPeriodWeek;
        }
    };

    /**
     * @return period's time range in the given time zone.
     */
    public abstract DateRange getInterval(Zone timeZone);
    
    public abstract int getStringRes();
}
