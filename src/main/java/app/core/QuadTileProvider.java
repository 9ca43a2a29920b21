/*
 * Wraps another TileProvider so that each tile it returns is built from the source's four child
 * tiles at the next zoom level, giving twice the pixel size for the same map area. The four child
 * fetches run in parallel on one executor that all instances share and write into a TileQuad. The
 * calling thread waits for them, stitches the bitmaps on a canvas and re-encodes the result as
 * PNG.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Combines the four tiles of the next zoom level into one double-size tile.
public class QuadTileProvider implements TileProvider {
    private static final Executor EXECUTOR = createExecutor();

    /**
     * Up to 8 core threads, growing toward 32 only once 128 tasks are queued; idle threads, core
     * ones included, stop after one second.
     */
    private static ThreadPoolExecutor createExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 32, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private final int minZoom;
    private final int maxZoom;
    public final TileProvider sourceProvider;
    protected final Paint paint;

    public QuadTileProvider(TileProvider sourceProvider, int minZoom, int maxZoom) {
        this.sourceProvider = sourceProvider;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.paint = new Paint();
    }

    /**
     * Written by the four worker tasks and read by the calling thread after the wait; volatile
     * makes those writes visible across threads. Missing or undecodable quadrants stay null.
     */
    private static class TileQuad {
        public volatile Bitmap topLeft;
        public volatile Bitmap bottomLeft;
        public volatile Bitmap topRight;
        public volatile Bitmap bottomRight;

        public void recycleAll() {
            if (topLeft != null)
                topLeft.recycle();

            if (bottomLeft != null)
                bottomLeft.recycle();

            if (topRight != null)
                topRight.recycle();

            if (bottomRight != null)
                bottomRight.recycle();
        }
    }

    /**
     * Outside minZoom..maxZoom, returns NO_TILE without fetching. Tile (x, y) at zoom z covers
     * children 2x..2x+1 and 2y..2y+1 at z+1; for x=3, y=5, zoom=10 they are (6,10), (7,10), (6,11)
     * and (7,11) at zoom 11.
     */
    @Override
    public Tile getTile(final int x, final int y, final int zoom) {
        if (zoom < minZoom || zoom > maxZoom) return NO_TILE;

        final TileQuad quad = new TileQuad();
        final List futures = new LinkedList<>();
        final int baseX = x * 2;
        final int baseY = y * 2;

        futures.add(ExecutorHolder.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Tile topLeftTile = sourceProvider.getTile(baseX, baseY, zoom + 1);
                quad.topLeft = decodeTile(topLeftTile);
                return null;
            }
        }, EXECUTOR));

        futures.add(ExecutorHolder.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Tile bottomLeftTile = sourceProvider.getTile(baseX, baseY + 1, zoom + 1);
                quad.bottomLeft = decodeTile(bottomLeftTile);
                return null;
            }
        }, EXECUTOR));


        futures.add(ExecutorHolder.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Tile topRightTile = sourceProvider.getTile(baseX + 1, baseY, zoom + 1);
                    quad.topRight = decodeTile(topRightTile);
                    return null;
                }
            }, EXECUTOR));

        futures.add(ExecutorHolder.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Tile bottomRightTile = sourceProvider.getTile(baseX + 1, baseY + 1, zoom + 1);
                quad.bottomRight = decodeTile(bottomRightTile);
                return null;
            }
        }, EXECUTOR));

        // An interruption is logged and the method goes on with whatever quadrants are already
        // decoded.
        try {
            ExecutorHolder.submitAll(futures).waitForCompletion();
        } catch (InterruptedException e) {
            Log.e("Acme", "WTF?", e);
        }

        // The top-left child sets the size, so without it null is returned; other missing
        // quadrants stay transparent in the new ARGB_8888 bitmap.
        if (quad.topLeft == null) {
            return null;
        }

        // Each child is drawn as if it matched the top-left size; with 256 px source tiles the
        // result is 512 x 512.
        final int width = quad.topLeft.getWidth();
        final int height = quad.topLeft.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width * 2, height * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(quad.topLeft, 0, 0, paint);

        if (quad.bottomLeft != null)
            canvas.drawBitmap(quad.bottomLeft, 0, height, paint);

        if (quad.topRight != null)
            canvas.drawBitmap(quad.topRight, width, 0, paint);

        if (quad.bottomRight != null)
            canvas.drawBitmap(quad.bottomRight, width, height, paint);

        // The four child bitmaps are not needed once drawn, so their pixel memory is released
        // here.
        quad.recycleAll();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] data = stream.toByteArray();
        return new Tile(bitmap.getWidth(), bitmap.getHeight(), data);
    }

    /**
     * Returns null when the source gave no tile or its no-tile value, and also when the bytes
     * cannot be decoded.
     */
    private static Bitmap decodeTile(Tile sourceTile) {
        if (sourceTile == null || sourceTile.data == null) {
            return null;
        } else {
            return BitmapFactory.decodeByteArray(sourceTile.data, 0, sourceTile.data.length);
        }
    }
}
