/*
 * Renders icon resources into square bitmaps recolored with a chosen stroke color, and keeps them
 * in a cache whose entries are measured in bytes. getCachedBitmap keys the cache by icon, color
 * and size. The cache's create override calls renderBitmap, which draws the icon through drawIcon
 * onto a new ARGB_8888 bitmap. Display metrics read in the constructor drive every dp conversion,
 * so the sizes here are physical pixels.
 */
package app.core;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class BitmapRenderer {
    public static final int ACCENT_COLOR = Color.parseColor("#049CDB");

    private final DisplayMetrics metrics;
    public final float strokeWidth;
    public final float thinStrokeWidth;
    public final boolean isSmallScreen;

    private final BoundedCache<BitmapCacheKey, Bitmap> cache;
    private Resources resources;
    private final int largeSize;
    private final int smallSize;
    private final int borderWidth;

    public BitmapRenderer(Activity activity) {
        this.resources = activity.getResources();

        this.metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        this.isSmallScreen = metrics.widthPixels <= 640 || metrics.heightPixels <= 640;
        // dp reads the metrics filled just above, so these fields must be computed after
        // getMetrics.
        this.strokeWidth = this.dp(2.3f);
        this.thinStrokeWidth = this.dp(1.6f);
        // The casts truncate: at density 1.5, dp(24) is 36, but dp(1.3f) is 1.95 and gives 1.
        this.largeSize = (int) dp(24);
        this.smallSize = (int) dp(12);
        this.borderWidth = (int) dp(1.3f);

        this.cache = new BoundedCache<BitmapCacheKey, Bitmap>(8 * 1024 * 1024) {
            @Override
            protected Bitmap create(BitmapCacheKey key) {
                return renderBitmap(key.iconId, key.color, key.size);
            }

            @Override
            protected int sizeOf(final BitmapCacheKey key, final Bitmap bitmap) {
                // A 72-pixel-square ARGB_8888 bitmap has 288 row bytes, so it counts 20736 toward
                // the 8·1024·1024 limit.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

            @Override
            protected void entryRemoved(final boolean evicted, final BitmapCacheKey key, final Bitmap oldValue, final Bitmap newValue) {
                // Recycling frees the pixels, and a recycled bitmap can no longer be drawn, so
                // callers must not keep bitmaps that the cache has released.
                oldValue.recycle();
            }
        };
    }

    /**
     * Keeps the RGB channels and sets alpha to alpha·255, truncated, so 0.5 gives 127; values
     * outside 0 to 1 throw.
     */
    public static int withAlpha(int color, float alpha) {
        if (alpha < 0 || alpha > 1) {
            throw new IllegalArgumentException("Transparency not in range");
        }

        alpha *= 255;

        return Color.argb((int) alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.metrics);
    }

    public Bitmap getCachedBitmap(int iconId, int strokeColor, int size) {
        BitmapCacheKey key = new BitmapCacheKey(iconId, strokeColor, size);
        return this.cache.get(key);
    }

    private Bitmap renderBitmap(int iconId, int strokeColor, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        this.drawIcon(iconId, strokeColor, canvas, size, 0, 0);

        return bitmap;
    }

    /**
     * Passes ACCENT_COLOR and the stroke color to swapColor before parsing. drawPicture then
     * scales the picture into the size-by-size square at x, y, which renderBitmap passes as 0, 0.
     */
    private void drawIcon(int iconId, int strokeColor, Canvas canvas, int size, int x, int y) {
        Picture picture = new SvgBuilder()
                .fromResource(this.resources, iconId)
                .swapColor(ACCENT_COLOR, strokeColor)
                .parse()
                .render()
                .getPicture();

        //noinspection SuspiciousNameCombination
        canvas.drawPicture(picture, new Rect(x, y, x + size, y + size));
    }

    /**
     * A drawable without an intrinsic size reports -1, and createBitmap then throws
     * IllegalArgumentException.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
