/*
 * Controls whether the app bar may collapse, allowing it only when the scrolled list holds more
 * than fits on screen. Dragging the app bar directly is always refused. Each nested scroll start
 * refreshes scrollEnabled from the RecyclerView found at the scroll target, and touch interception
 * and flings reuse that stored flag. The refresh is cached by item count, so it only runs when the
 * adapter's count differs from the last one seen.
 */
package com.elralix.android.tracker.view.recycler;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elralix.android.tracker.R;

public class ToolbarBehavior extends AppBarLayout.Behavior {

    /**
     * Starts false, so touches on the app bar are not intercepted until a nested scroll has
     * computed the flag.
     */
    private boolean scrollEnabled = false;
    /**
     * Starts at 0, so an adapter with zero items never triggers a recomputation and the flag keeps
     * its previous value.
     */
    private int lastItemCount;

    public ToolbarBehavior() {
        setupDragCallback();
    }

    public ToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDragCallback();
    }

    public void setupDragCallback() {
        // Refusing every drag stops the app bar from being scrolled by touching the bar itself.
        setDragCallback(new DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
    }


    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return shouldInterceptTouch(parent, child, ev);
    }


    public boolean shouldInterceptTouch(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // The flag is tested first, so the superclass is not consulted while scrolling is
        // disabled.
        return scrollEnabled && super.onInterceptTouchEvent(parent, child, ev);
    }


    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View directTargetChild,
                                       View target, int nestedScrollAxes) {
        return shouldHandleNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    public boolean shouldHandleNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild,
                                            View target, int nestedScrollAxes) {
        // The flag is refreshed before it is read, making nested scroll start the point where it
        // changes.
        updateScrollEnabled(target);
        return scrollEnabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                                 float velocityX, float velocityY, boolean consumed) {

        return shouldHandleNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);

    }

    public boolean shouldHandleNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        return scrollEnabled && super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    private void updateScrollEnabled(View target) {
        View scrollTarget;
        if (target instanceof RecyclerView) {
            scrollTarget = target;
        } else if (target instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) target;
            int count = vg.getChildCount();
            scrollTarget = null;
            for (int i = 0; i < count; ++i) {
                View child = vg.getChildAt(i);
                if (child instanceof RecyclerView) {
                    scrollTarget = child;
                    break;
                }
            }
        } else {
            scrollTarget = null;
        }
        if (scrollTarget instanceof RecyclerView) {
            // getDimension already gives pixels for the screen density.
            float blockHeight = scrollTarget.getContext().getResources().getDimension(R.dimen.task_filter_bar_height);
            // getDimension already returns pixels for the screen density; the cast drops any
            // fraction.
            final int blockHeightPx = (int) blockHeight;

            RecyclerView list = (RecyclerView) scrollTarget;
            RecyclerView.Adapter adapter = list.getAdapter();
            // With an unchanged item count the earlier result is kept even if the list has
            // scrolled since.
            if (adapter != null && adapter.getItemCount() != lastItemCount) {
                // Reset first so the flag stays false when the list has no layout manager.
                scrollEnabled = false;
                lastItemCount = adapter.getItemCount();
                RecyclerView.LayoutManager lm = list.getLayoutManager();
                if (lm != null) {
                    int lastVisibleItem = 0;
                    if (lm instanceof LinearLayoutManager) {
                        int firstVisibleRow = LinearLayoutUtils.getFirstVisiblePosition((LinearLayoutManager) lm, blockHeightPx);
                        // Math.abs turns the -1 for no fully visible child into 1; e.g. with 10
                        // items, 1 is below 9, so scrolling is enabled.
                        lastVisibleItem = Math.abs(firstVisibleRow);
                    } else if (lm instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager slm = (StaggeredGridLayoutManager) lm;

                        int[] firstVisibleRows = slm.findFirstVisibleItemPositions(new int[slm.getSpanCount()]);

                        // The first visible position of the last span is used, and no filter block
                        // height is taken off here.
                        int firstVisibleRow = firstVisibleRows[firstVisibleRows.length - 1];

                        lastVisibleItem = Math.abs(firstVisibleRow);
                    }
                    // Enabled unless the found position is the last item; e.g. with 10 items,
                    // position 9 disables scrolling and position 5 enables it.
                    scrollEnabled = lastVisibleItem < lastItemCount - 1;
                }
            }
        } else {
            // Targets without a reachable RecyclerView always allow collapsing.
            scrollEnabled = true;
        }
    }
}
