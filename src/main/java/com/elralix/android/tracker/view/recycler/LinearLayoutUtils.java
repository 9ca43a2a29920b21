/*
 * Finds a list child that lies fully inside the list's visible area after a block of given height
 * is cut off its end.
 */
package com.elralix.android.tracker.view.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

public class LinearLayoutUtils {
    public static int getFirstVisiblePosition(LinearLayoutManager layoutManager, int blockHeightPx) {
        // Scanning runs from the last attached child down to index 0 and accepts only fully
        // visible children, so the result is the adapter position of the highest-index fully
        // visible child, or -1 when none fits.
        View view = findVisibleChild(layoutManager, layoutManager.getChildCount() - 1, -1, true, false, blockHeightPx);
        return view == null ? -1 : layoutManager.getPosition(view);
    }

    private static View findVisibleChild(final LinearLayoutManager lm, int fromIndex, int toIndex,
                                         boolean completelyVisible, boolean acceptPartiallyVisible, int blockHeightPx) {
        final boolean isVertical = lm.getOrientation() == LinearLayoutManager.VERTICAL;

        // the visible area ends where the block of the given height begins
        final int boundsEnd = (isVertical ? lm.getHeight() : lm.getWidth()) - blockHeightPx;

        // The step follows the order of the bounds, so the same loop can scan forward or backward;
        // toIndex itself is never visited.
        int next = toIndex > fromIndex ? 1 : -1;

        View acceptableView = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = lm.getChildAt(i);

            final int childStart = isVertical ? child.getTop() : child.getLeft();
            final int childEnd = isVertical ? child.getBottom() : child.getRight();

            // Overlap test: e.g. height 1000 and block 56 give boundsEnd 944, and a child spanning
            // 900 to 980 passes here but fails the full-containment check below.
            if (childStart < boundsEnd && childEnd > 0) {
                if (completelyVisible) {
                    if (childStart >= 0 && childEnd <= boundsEnd) {
                        return child;
                    } else if (acceptPartiallyVisible && acceptableView == null) {
                        acceptableView = child;
                    }
                } else {
                    return child;
                }
            }

        }
        // With acceptPartiallyVisible false, as getFirstVisiblePosition passes it, this is always
        // null.
        return acceptableView;
    }
}
