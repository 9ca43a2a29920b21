/*
 * Task list sort orders, each tied to a menu item id and supplying a comparator for task entries;
 * only the distance order uses the location passed in. The label and end-time comparators are
 * stateless shared instances. The distance comparator is built anew for each request because it
 * holds the location it measures from.
 */
package com.elralix.android.tracker.task.entity;

import android.location.Location;

import com.elralix.android.tracker.R;

import java.util.Comparator;

public enum TaskSortType {
    alphabetically(R.id.taskSortMenuAlphabetically) {
        @Override
        public Comparator<TaskEntry> getComparator(Location actualLocation) {
            return AlphabeticComparator.INSTANCE;
        }
    },
    endTime(R.id.taskSortEndTime) {
        @Override
        public Comparator<TaskEntry> getComparator(Location actualLocation) {
            return EndTimeComparator.INSTANCE;
        }
    },
    distance(R.id.taskSortDistance) {
        @Override
        public Comparator<TaskEntry> getComparator(Location actualLocation) {
            return new DistanceComparator(actualLocation);
        }
    };
    
    public final int menuId;
    
    private TaskSortType(int menuId) {
        this.menuId = menuId;
    }

    public static TaskSortType menuIdToSortType(int menuId) {
        for (TaskSortType sortType : values()) {
            if (sortType.menuId == menuId) {
                return sortType;
            }
        }
        // Null when no sort order uses the given menu id.
        return null;
    }

    public abstract Comparator<TaskEntry> getComparator(Location actualLocation);

    private static class AlphabeticComparator implements Comparator<TaskEntry> {

        private static final AlphabeticComparator INSTANCE = new AlphabeticComparator();

        public int compare(TaskEntry task1, TaskEntry task2) {
            // Case-insensitive label order, so labels that differ only in case compare as equal.
            return task1.label.compareToIgnoreCase(task2.label);
        }
    }

    private static class EndTimeComparator implements Comparator<TaskEntry> {
        private static final EndTimeComparator INSTANCE = new EndTimeComparator();

        public int compare(TaskEntry task1, TaskEntry task2) {
            // Orders by the end of each task's time window, earliest first.
            return task1.to.compareTo(task2.to);
        }
    }

    private static class DistanceComparator implements
            Comparator<TaskEntry> {
        private final Location actualLocation;

        private DistanceComparator(Location actualLocation) {
            this.actualLocation = actualLocation;
        }

        public int compare(TaskEntry task1, TaskEntry task2) {
            int result;
            // Without a location, the distance order falls back to the label order.
            if (actualLocation == null) {
                // There's nothing to sort by so sort alphabetically:
                result = AlphabeticComparator.INSTANCE.compare(task1, task2);
            } else {
                // Nearest task first; each comparison recomputes both distances from the stored
                // location.
                result = Float.compare(
                        task1.distanceTo(actualLocation),
                        task2.distanceTo(this.actualLocation));
            }
            return result;
        }
    }
}
