/*
 * onStart reloads the whole file into points, resets the replay index and posts emit on the
 * main-thread handler. Each run of emit hands a time-stamped copy of the next point to the
 * listener and then re-posts itself after the request's fastest interval. onStop cancels the
 * pending run, and the track is read again on the next start.
 */
package app.core;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Replays a recorded track: each line of the source file is "latitude,longitude". One point is
 * reported per fastest interval of the request; until the first one, getLocation gives the
 * location set as the starting point.
 */
public class FileLocationSource extends LocationSource {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Location> points = new ArrayList<>();
    private File sourceFile;
    private Location lastLocation;
    /**
     * Index of the next point to emit; it is taken modulo the point count, so the track loops:
     * with 3 points it emits 0, 1, 2, 0, 1 and so on.
     */
    private int next;

    private final Runnable emit = new Runnable() {
        @Override
        public void run() {
            // With no points or no request the chain ends without re-posting, and only another
            // onStart begins it again.
            if (points.isEmpty() || getRequest() == null) {
                return;
            }
            // Copies the stored point so that setting the time does not alter the point reused on
            // the next lap.
            Location location = new Location(points.get(next % points.size()));
            next++;
            location.setTime(System.currentTimeMillis());
            lastLocation = location;
            if (getListener() != null) {
                getListener().onLocationChanged(FileLocationSource.this, location);
            }
            handler.postDelayed(this, getRequest().getFastestInterval());
        }
    };

    public FileLocationSource(Context context, LocationSourceListener listener) {
        super(context, listener);
    }

    public void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    @Override
    public Location getLocation() {
        return lastLocation;
    }

    @Override
    protected void onStart() {
        // Drops any pending run first, so a second onStart does not leave two chains emitting at
        // once.
        handler.removeCallbacks(emit);
        points.clear();
        next = 0;
        if (sourceFile != null) {
            try (BufferedReader reader = new BufferedReader(new FileReader(sourceFile))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split(",");
                    // Lines with fewer than two fields are skipped, and fields after the second
                    // are ignored.
                    if (parts.length < 2) continue;
                    Location location = new Location("file");
                    location.setLatitude(Double.parseDouble(parts[0].trim()));
                    location.setLongitude(Double.parseDouble(parts[1].trim()));
                    points.add(location);
                }
            } catch (IOException | NumberFormatException e) {
                Logger.error("Cannot read " + sourceFile, e);
            }
        }
        handler.post(emit);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(emit);
    }
}
