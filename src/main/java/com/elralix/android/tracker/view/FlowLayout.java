/*
 * A ViewGroup that lays children out along a main axis and wraps to a new line when the next child
 * would overrun the available main size, or when that child's params ask for a new line. onMeasure
 * measures every visible child, computes each child's position, stores it in the child's
 * FlowLayoutParams, centers each line along the main axis and sets this layout's own size.
 * onLayout only places children at those stored positions, so it depends on onMeasure having run
 * first. A child's own spacing overrides the layout-wide spacing. An optional debug mode draws
 * spacing arrows and new-line marks over the children. readAttributes fixes the orientation to
 * horizontal in every constructor.
 */
package com.elralix.android.tracker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class FlowLayout extends ViewGroup {
    /**
     * All three generate overrides delegate to the create and copy methods below, so every child
     * carries FlowLayoutParams, which onMeasure and onLayout cast to without checking.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return copyLayoutParams(p);
    }

    /**
     * Per-child settings: optional spacing that overrides the layout's, a flag that forces the
     * child to start a new line, and the x,y position computed during measure.
     */
    public static class FlowLayoutParams extends LayoutParams {
        /**
         * -1 marks a spacing not given in XML; the resolve methods in FlowLayout then fall back to
         * the layout-wide value.
         */
        private static int UNSET = -1;
        private int horizontalSpacing = UNSET;
        private int verticalSpacing = UNSET;
        private boolean newLine = false;
        /**
         * Written by FlowLayout.onMeasure and read by onLayout. These are offsets inside the
         * layout with padding already added.
         */
        private int x, y;

        /**
         * Params built in code or copied from plain LayoutParams keep only width and height;
         * spacing stays UNSET and newLine stays false.
         */
        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            readAttributes(context, attrs);
        }

        public FlowLayoutParams(LayoutParams source) {
            super(source);
        }

        public boolean hasHorizontalSpacing() {
            return horizontalSpacing != UNSET;
        }

        public boolean hasVerticalSpacing() {
            return verticalSpacing != UNSET;
        }

        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Missing attributes fall back to UNSET for spacing and false for newLine. The TypedArray
         * is recycled even if reading throws.
         */
        private void readAttributes(Context context, AttributeSet attrs) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs, com.elralix.android.tracker.R.styleable.FlowLayout_LayoutParams
            );
            try {
                horizontalSpacing = a.getDimensionPixelSize(
                        com.elralix.android.tracker.R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, UNSET);
                verticalSpacing = a.getDimensionPixelSize(
                        com.elralix.android.tracker.R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing, UNSET);
                newLine = a.getBoolean(
                        com.elralix.android.tracker.R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
            } finally {
                a.recycle();
            }
        }

        @Override
        public String toString() {
            return "LayoutParams{" +
                    "x=" + x +
                    ", y=" + y +
                    ", horizontalSpacing=" + horizontalSpacing +
                    ", verticalSpacing=" + verticalSpacing +
                    ", newLine=" + newLine +
                    "} " + super.toString();
        }
    }

    /**
     * Layout-wide spacing in pixels, used for any child whose params leave spacing UNSET.
     */
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    /**
     * 0 is LinearLayout.HORIZONTAL, the value readAttributes assigns in every constructor.
     */
    private int orientation = 0;
    private boolean showDebug = false;

    public FlowLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Space available for content with padding removed. In UNSPECIFIED main mode this value
        // never triggers wrapping.
        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec) -
                getPaddingRight() - getPaddingLeft();
        final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec) -
                getPaddingTop() - getPaddingBottom();
        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        // The main axis is the one lines run along and the cross axis is the one lines stack
        // along; with horizontal orientation these are width and height.
        int maxMainSize;
        int maxMainSizeMode;
        if (orientation == LinearLayout.HORIZONTAL) {
            maxMainSize = widthSize;
            maxMainSizeMode = widthMode;
        } else {
            maxMainSize = heightSize;
            maxMainSizeMode = heightMode;
        }

        int maxMainSizeActual = 0;
        int maxCrossSizeActual = 0;

        // main-axis position where the next child of the current line starts (spacing included)
        int nextMainPosition = 0;
        // cross-axis offset of the current line
        int lineCrossStart = 0;
        int maxLineCrossSizeActual = 0;
        int maxLineCrossSizeWithoutSpacing = 0;
        int lineMainSizeActual = 0;

        int lineStartIdx = 0;
        int lineEndIdx;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // An EXACTLY size is passed down as AT_MOST, so children size to their content instead
            // of filling the whole layout; other modes pass through unchanged.
            int widthSpec = MeasureSpec.makeMeasureSpec(
                    widthSize,
                    widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode
            );
            int heightSpec = MeasureSpec.makeMeasureSpec(
                    heightSize,
                    heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode
            );
            child.measure(widthSpec, heightSpec);

            FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();
            int childSpacingH = resolveHorizontalSpacing(params);
            int childSpacingV = resolveVerticalSpacing(params);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Maps width and height, and the matching spacing, onto the main and cross axes so the
            // rest of the loop does not depend on orientation.
            int childMainSize, childAdditionalMainSize;
            int childCrossSize, childAdditionalCrossSize;
            if (orientation == LinearLayout.HORIZONTAL) {
                childMainSize = childWidth;
                childAdditionalMainSize = childSpacingH;
                childCrossSize = childHeight;
                childAdditionalCrossSize = childSpacingV;
            } else {
                childMainSize = childHeight;
                childAdditionalMainSize = childSpacingV;
                childCrossSize = childWidth;
                childAdditionalCrossSize = childSpacingH;
            }

            // lineMainSizeActual is where this child would end on the current line, without its
            // own trailing spacing; mainSizeActual adds that spacing. E.g. with width 300, spacing
            // 10 and children 100 wide, the children end at 100, 210 and 320, so the third wraps.
            lineMainSizeActual = nextMainPosition + childMainSize;
            int mainSizeActual = lineMainSizeActual + childAdditionalMainSize;
            // Overflow wraps only when the main size is bounded; in UNSPECIFIED mode only newLine
            // breaks a line. A first child that triggers this closes an empty line, and any child
            // that is too wide still gets a line of its own.
            boolean lineFull = params.newLine ||
                    maxMainSizeMode != MeasureSpec.UNSPECIFIED &&
                            lineMainSizeActual > maxMainSize;

            if (lineFull) {
                lineEndIdx = i;
                // The new line starts after the largest cross size on the finished line, with that
                // child's spacing included.
                lineCrossStart += maxLineCrossSizeActual;
                if (maxMainSizeMode != MeasureSpec.UNSPECIFIED) {
                    // center the finished line along the main axis
                    for (int j = lineStartIdx; j < lineEndIdx; j++) {
                        View line = getChildAt(j);
                        FlowLayoutParams llp =
                                (FlowLayoutParams) line.getLayoutParams();
                        // The shift is half the free space, measured against nextMainPosition,
                        // which includes the last child's trailing spacing. E.g. with max 300 and
                        // nextMainPosition 220, each child moves by 40.
                        int x = llp.x, y = llp.y;
                        if (orientation == LinearLayout.HORIZONTAL)
                            x += (maxMainSize - nextMainPosition) / 2;
                        else
                            y += (maxMainSize - nextMainPosition) / 2;
                        llp.setPosition(x, y);
                    }
                }

                // The current child opens the new line: the line maxima restart from it, and its
                // main extent starts at 0.
                lineStartIdx = i;
                maxLineCrossSizeWithoutSpacing = childCrossSize;
                maxLineCrossSizeActual = childCrossSize + childAdditionalCrossSize;
                lineMainSizeActual = childMainSize;
                mainSizeActual = lineMainSizeActual + childAdditionalMainSize;
            }

            maxLineCrossSizeActual =
                    Math.max(
                            maxLineCrossSizeActual,
                            childCrossSize + childAdditionalCrossSize
                    );
            maxLineCrossSizeWithoutSpacing =
                    Math.max(
                            maxLineCrossSizeWithoutSpacing,
                            childCrossSize
                    );
            int x, y;
            if (orientation == LinearLayout.HORIZONTAL) {
                // The start position on the line plus half the spacing, so the spacing splits
                // evenly before and after the child. E.g. a second child 100 wide with spacing 10
                // gets padding plus 110 plus 5.
                x = getPaddingLeft() + lineMainSizeActual - childMainSize +
                        childAdditionalMainSize / 2;
                y = getPaddingTop() + lineCrossStart;
            } else {
                x = getPaddingLeft() + lineCrossStart;
                y = getPaddingTop() + lineMainSizeActual - childMainSize +
                        childAdditionalMainSize / 2;
            }
            params.setPosition(x, y);

            // maxCrossSizeActual uses the cross size without spacing for the last line, so no gap
            // is left after the final row.
            maxMainSizeActual = Math.max(maxMainSizeActual, lineMainSizeActual);
            maxCrossSizeActual = lineCrossStart + maxLineCrossSizeWithoutSpacing;
            // The next child starts after this child's trailing spacing, which the centering math
            // also counts as used space.
            nextMainPosition = mainSizeActual;
        }

        // center the last line along the main axis
        lineEndIdx = count;
        // The last line is centered like the finished ones, using nextMainPosition. As there, an
        // UNSPECIFIED main size leaves it uncentered. Children in this range that are GONE get
        // shifted too.
        if (maxMainSizeMode != MeasureSpec.UNSPECIFIED)
        for (int j = lineStartIdx; j < lineEndIdx; j++) {
            View line = getChildAt(j);
            FlowLayoutParams llp =
                    (FlowLayoutParams) line.getLayoutParams();
            int x = llp.x, y = llp.y;
            if (orientation == LinearLayout.HORIZONTAL)
                x += (maxMainSize - nextMainPosition) / 2;
            else
                y += (maxMainSize - nextMainPosition) / 2;
            llp.setPosition(x, y);
        }
        int width;
        int height;
        if (orientation == LinearLayout.HORIZONTAL) {
            // resolveSize returns the spec size for EXACTLY and caps the content size, padding
            // included, at it for AT_MOST.
            width = resolveSize(maxMainSizeActual + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            height = resolveSize(maxCrossSizeActual + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        } else {
            width = resolveSize(maxCrossSizeActual + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            height = resolveSize(maxMainSizeActual + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * A child's own spacing wins when it was set in XML; otherwise the layout-wide value applies,
     * which is 0 unless configured.
     */
    private int resolveVerticalSpacing(FlowLayoutParams params) {
        if (params.hasVerticalSpacing()) {
            return params.verticalSpacing;
        } else {
            return verticalSpacing;
        }
    }

    private int resolveHorizontalSpacing(FlowLayoutParams params) {
        if (params.hasHorizontalSpacing()) {
            return params.horizontalSpacing;
        } else {
            return horizontalSpacing;
        }
    }

    /**
     * Places each child at the position stored during onMeasure, at its measured size. The l, t,
     * r, b arguments are not needed because the stored positions are already relative to this
     * layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();
            child.layout(
                    params.x, params.y,
                    params.x + child.getMeasuredWidth(),
                    params.y + child.getMeasuredHeight()
            );
        }
    }

    /**
     * Markers are drawn right after each child, so they appear over it.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        drawDebugMarkers(canvas, child);
        return more;
    }

    /**
     * When this returns false, ViewGroup replaces the params through
     * generateLayoutParams(LayoutParams), which keeps the casts in onMeasure and onLayout valid.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof FlowLayoutParams;
    }

    /**
     * Default for children added without params: wrap content, no spacing override and no forced
     * new line.
     */
    protected FlowLayoutParams createDefaultLayoutParams() {
        return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public FlowLayoutParams createLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    protected FlowLayoutParams copyLayoutParams(LayoutParams p) {
        return new FlowLayoutParams(p);
    }

    /**
     * Reads the layout-wide spacing in pixels, defaulting to 0, and the debug flag. Orientation is
     * set to horizontal here rather than read from XML. The TypedArray is recycled in finally.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.elralix.android.tracker.R.styleable.TrackerFlowLayout);
        try {
            horizontalSpacing = a.getDimensionPixelSize(
                    com.elralix.android.tracker.R.styleable.TrackerFlowLayout_horizontalSpacing, 0);
            verticalSpacing = a.getDimensionPixelSize(
                    com.elralix.android.tracker.R.styleable.TrackerFlowLayout_verticalSpacing, 0);
            orientation = LinearLayout.HORIZONTAL;
            showDebug = a.getBoolean(
                    com.elralix.android.tracker.R.styleable.TrackerFlowLayout_debugDraw, false);
        } finally {
            a.recycle();
        }
    }

    /**
     * Draws only when debug is on. A yellow arrow shows a child's own positive spacing; otherwise
     * a green arrow shows a positive layout-wide spacing. Each arrow starts at the child's right
     * or bottom edge and is as long as the spacing. A short red line on the leading edge marks a
     * forced new line.
     */
    private void drawDebugMarkers(Canvas canvas, View child) {
        if (!showDebug) {
            return;
        }

        // Paints are created on every call, so once per child on each draw pass while debug is on.
        Paint yellow = createPaint(Color.YELLOW);
        Paint green = createPaint(Color.GREEN);
        Paint red = createPaint(Color.RED);
        FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();

        if (params.horizontalSpacing > 0) {
            float cx = child.getRight();
            float cy = child.getTop() + child.getHeight() / 2f;
            canvas.drawLine(cx, cy,
                    cx + params.horizontalSpacing, cy,
                    yellow);
            canvas.drawLine(cx + params.horizontalSpacing - 4, cy - 4,
                    cx + params.horizontalSpacing, cy,
                    yellow);
            canvas.drawLine(cx + params.horizontalSpacing - 4, cy + 4,
                    cx + params.horizontalSpacing, cy,
                    yellow);
        } else if (horizontalSpacing > 0) {
            float cx = child.getRight();
            float cy = child.getTop() + child.getHeight() / 2f;
            canvas.drawLine(cx, cy,
                    cx + horizontalSpacing, cy,
                    green);
            canvas.drawLine(cx + horizontalSpacing - 4, cy - 4,
                    cx + horizontalSpacing, cy,
                    green);
            canvas.drawLine(cx + horizontalSpacing - 4, cy + 4,
                    cx + horizontalSpacing, cy,
                    green);
        }

        if (params.verticalSpacing > 0) {
            float cx = child.getLeft() + child.getWidth() / 2f;
            float cy = child.getBottom();
            canvas.drawLine(cx, cy,
                    cx, cy + params.verticalSpacing,
                    yellow);
            canvas.drawLine(cx - 4, cy + params.verticalSpacing - 4,
                    cx, cy + params.verticalSpacing,
                    yellow);
            canvas.drawLine(cx + 4, cy + params.verticalSpacing - 4,
                    cx, cy + params.verticalSpacing,
                    yellow);
        } else if (verticalSpacing > 0) {
            float cx = child.getLeft() + child.getWidth() / 2f;
            float cy = child.getBottom();
            canvas.drawLine(cx, cy,
                    cx, cy + verticalSpacing,
                    green);
            canvas.drawLine(cx - 4, cy + verticalSpacing - 4,
                    cx, cy + verticalSpacing,
                    green);
            canvas.drawLine(cx + 4, cy + verticalSpacing - 4,
                    cx, cy + verticalSpacing,
                    green);
        }

        if (params.newLine) {
            float startX, startY, stopX, stopY;
            // With horizontal orientation, the mark is a 12 px vertical line on the child's left
            // edge, centered on its mid-height.
            if (orientation == LinearLayout.HORIZONTAL) {
                startX = child.getLeft();
                startY = child.getTop() + child.getHeight() / 2f;
                stopX = startX;
                stopY = startY + 6;
                startY -= 6;
            } else {
                startX = child.getLeft() + child.getWidth() / 2f;
                startY = child.getTop();
                stopX = startX + 6;
                stopY = startY;
                startX -= 6;
            }
            canvas.drawLine(startX, startY,
                    stopX, stopY,
                    red);
        }
    }

    private Paint createPaint(int color) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(color);
        p.setStrokeWidth(2f);
        return p;
    }
}
