/*
 * The Builder collects a colour, a thickness in pixels and three flags, and the decoration copies
 * them into final fields. getItemOffsets reserves room for each line outside the items. onDraw
 * paints the lines at the row edges. Both methods use hasLine to decide whether a row gets a
 * bottom line.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A solid horizontal line between the rows of a vertical RecyclerView, made with {@link Builder}.
 * The line goes below each row (and above the first one when asked); the last row's line is
 * left out unless asked for. Inside an item the line is drawn over the row's bottom edge instead
 * of taking room below it.
 */
public class ListDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final boolean showFirst;
    private final boolean showLast;
    private final boolean insideItem;

    protected ListDivider(Builder builder) {
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
        size = builder.size;
        showFirst = builder.showFirst;
        showLast = builder.showLast;
        insideItem = builder.insideItem;
    }

    /**
     * True for a bound row other than the last, or for any bound row when showLast is set. With 5
     * items, positions 0 to 3 get a line, and position 4 gets one only with showLast.
     */
    private boolean hasLine(int position, int count) {
        return position != RecyclerView.NO_POSITION && (showLast || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Inside an item the line overlaps the row, so no space is reserved. Rows without an
        // adapter position also get no offsets.
        if (insideItem || position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // With size 2, showFirst set and 3 items, row 0 gets top 2 and bottom 2, row 1 gets top 0
        // and bottom 2, and row 2 gets 0 and 0.
        outRect.set(0, position == 0 && showFirst ? size : 0, 0, hasLine(position, state.getItemCount()) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Adds the translation so the lines move with rows during item animations.
            int top = child.getTop() + Math.round(child.getTranslationY());
            int bottom = child.getBottom() + Math.round(child.getTranslationY());
            if (position == 0 && showFirst) {
                // Outside the item, the first line fills the top offset reserved above row 0;
                // inside, it covers the row's top size pixels.
                int lineTop = insideItem ? top : top - size;
                c.drawRect(left, lineTop, right, lineTop + size, paint);
            }
            if (hasLine(position, count)) {
                // Outside the item, the line fills the bottom offset; inside, it covers the row's
                // last size pixels.
                int lineTop = insideItem ? bottom - size : bottom;
                c.drawRect(left, lineTop, right, lineTop + size, paint);
            }
        }
    }

    public static class Builder {
        protected final Context context;
        /**
         * The colour stays 0, fully transparent, unless colorRes sets it.
         */
        private int color;
        private int size = 1;
        private boolean showFirst;
        private boolean showLast;
        private boolean insideItem;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder colorRes(int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder sizeRes(int sizeRes) {
            size = context.getResources().getDimensionPixelSize(sizeRes);
            return this;
        }

        public Builder showFirstDivider(boolean show) {
            showFirst = show;
            return this;
        }

        /**
         * There is no call that turns showLast back off.
         */
        public Builder showLastDivider() {
            showLast = true;
            return this;
        }

        public Builder lastDivider() {
            return showLastDivider();
        }

        public Builder insideItem(boolean inside) {
            insideItem = inside;
            return this;
        }

        public ListDivider build() {
            return new ListDivider(this);
        }
    }
}
