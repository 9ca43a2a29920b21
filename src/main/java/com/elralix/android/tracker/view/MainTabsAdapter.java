/*
 * Supplies the main screen's pager with its fragments and titles from a tab list fixed in the
 * constructor. On a tablet in landscape the map tab is left out, giving three tabs instead of
 * four. Each Tab subclass pairs a fragment factory, its fragment class, a title resource and a
 * fixed stable id. The adapter's lookups go through that list by position, by fragment class or by
 * stable id, and the stable id also feeds both getItemId and the fragment tags built by getTabTag.
 */
package com.elralix.android.tracker.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.chat.ChatFragment;
import com.elralix.android.tracker.map.MapFragment;
import com.elralix.android.tracker.status.StatusFragment;
import com.elralix.android.tracker.task.TaskListFragment;

public class MainTabsAdapter extends FragmentPagerAdapter {
    private final Tab[] tabs;

    public MainTabsAdapter(FragmentManager fm, Context context) {
        super(fm);

        boolean tabletLandscape = context.getResources().getBoolean(R.bool.isTabletLandscape);

        // Positions depend on the layout: the chat tab is at index 1 in tablet landscape but at
        // index 2 otherwise, so callers should ask getChatTabPosition or getTaskTabPosition rather
        // than hard-code indexes.
        tabs = tabletLandscape ? new Tab[]{
                new StatusTab(context),
                new ChatTab(context),
                new TaskTab(context)
        } : new Tab[]{
                new MapTab(context),
                new StatusTab(context),
                new ChatTab(context),
                new TaskTab(context)
        };
    }

    public String getTabTag(int position) {
        // A position past the end yields null instead of throwing.
        if (tabs.length <= position) return null;
        // Follows FragmentPagerAdapter's "android:switcher:<viewId>:<itemId>" tag format with the
        // stable id as item id, so the tag matches an already added fragment only if the pager's
        // view id is R.id.pager.
        return "android:switcher:" + R.id.pager + ":" + tabs[position].getStableId();
    }

    /**
     * @return chat tab position, or -1 if there's no such tab in the current layout
     */
    public int getChatTabPosition() {
        for (int i = 0; i < tabs.length; ++i) {
            if (tabs[i] instanceof ChatTab) return i;
        }
        return -1;
    }

    /**
     * @return task tab position, or -1 if there's no such tab in the current layout
     */
    public int getTaskTabPosition() {
        for (int i = 0; i < tabs.length; ++i) {
            if (tabs[i] instanceof TaskTab) return i;
        }
        return -1;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position].title;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public Fragment getItem(int position) {
        return tabs[position].createFragment();
    }

    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < tabs.length; ++i) {
            // Matching by fragment class lets a fragment kept across a layout change map to its
            // new index; a MapFragment in tablet landscape matches nothing and gets POSITION_NONE,
            // so the pager drops it.
            if (tabs[i].getFragmentClass().isInstance(object)) return i;
        }
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // Returning the stable id rather than the position keeps fragment tags the same in both
        // layouts even though tab indexes shift.
        return tabs[position].getStableId();
    }

    public int getPositionForId(long id) {
        for (int i = 0; i < tabs.length; ++i) {
            if (tabs[i].getStableId() == id) return i;
        }
        // Unlike the chat and task lookups, an unknown id falls back to the first tab instead of
        // -1.
        return 0;
    }

    private static class MapTab extends Tab {
        public MapTab(Context context) {
            super(context);
        }

        @Override
        Fragment createFragment() {
            return new MapFragment();
        }

        @Override
        public Class<? extends Fragment> getFragmentClass() {
            return MapFragment.class;
        }

        @Override
        protected int getTitleResId() {
            return R.string.mapSection;
        }

        @Override
        public long getStableId() {
            // The ids 100 to 103 must stay distinct, since getItemId, getPositionForId and
            // getTabTag all tell tabs apart by them.
            return 100;
        }
    }

    private static class ChatTab extends Tab {
        public ChatTab(Context context) {
            super(context);
        }

        @Override
        Fragment createFragment() {
            return new ChatFragment();
        }

        @Override
        public Class<? extends Fragment> getFragmentClass() {
            return ChatFragment.class;
        }

        @Override
        protected int getTitleResId() {
            return R.string.chatSection;
        }

        @Override
        public long getStableId() {
            return 101;
        }
    }

    private static class StatusTab extends Tab {
        public StatusTab(Context context) {
            super(context);
        }

        @Override
        Fragment createFragment() {
            return new StatusFragment();
        }

        @Override
        public Class<? extends Fragment> getFragmentClass() {
            return StatusFragment.class;
        }

        @Override
        protected int getTitleResId() {
            return R.string.statusesSection;
        }

        @Override
        public long getStableId() {
            return 102;
        }
    }

    private static class TaskTab extends Tab {
        public TaskTab(Context context) {
            super(context);
        }

        @Override
        Fragment createFragment() {
            return new TaskListFragment();
        }

        @Override
        public Class<? extends Fragment> getFragmentClass() {
            return TaskListFragment.class;
        }

        @Override
        protected int getTitleResId() {
            return R.string.tasksSection;
        }

        @Override
        public long getStableId() {
            return 103;
        }
    }

    private static abstract class Tab {
        public final CharSequence title;

        public Tab(Context context) {
            // The title is resolved by calling the abstract getTitleResId from this constructor,
            // before subclass fields exist, so implementations must return a constant rather than
            // read their own fields.
            this.title = context.getString(getTitleResId());
        }

        abstract Fragment createFragment();

        public abstract Class<? extends Fragment> getFragmentClass();

        protected abstract int getTitleResId();

        public abstract long getStableId();
    }
}
