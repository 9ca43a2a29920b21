/*
 * Turns a URL template into tile URLs for Google Maps' UrlTileProvider by replacing placeholder
 * keys; placeholders a template lacks are simply not replaced.
 */
package app.core;

import android.util.Log;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class TemplateTileProvider extends UrlTileProvider {
    private static final Random random = new Random();

    private final static String KEY_Z = "{z}";
    private final static String KEY_X = "{x}";
    private final static String KEY_Y = "{y}";
    private final static String KEY_R6 = "{rand6}";
    private final static String KEY_WHOST = "{whost}";

    private String template;

    public TemplateTileProvider(int width, int height, String template) {
        super(width, height);
        this.template = template;
    }

    /**
     * {rand6} becomes a random 1..6 on each request. {whost} becomes x mod 4 plus 4 times y mod 4,
     * a value from 0 to 15 that stays the same for a given tile: x=5, y=6 gives 1 + 8 = 9. A
     * malformed result is logged and null is returned.
     */
    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        try {
            String url = template
                    .replace(KEY_Z, zoom + "")
                    .replace(KEY_X, x + "")
                    .replace(KEY_Y, y + "")
                    .replace(KEY_R6, (1 + random.nextInt(6)) + "")
                    .replace(KEY_WHOST, ((x % 4) + ((y % 4) * 4)) + "");

            return new URL(url);
        } catch (MalformedURLException e) {
            Log.e("ACME", "Error:", e);
            return null;
        }
    }
}
