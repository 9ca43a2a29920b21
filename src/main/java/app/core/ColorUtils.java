/*
 * Offers theme and tint helpers plus a parser for CSS-style rgb() and rgba() strings.
 * parseRgbColor matches the whole string against one pattern. It turns the numeric groups into a
 * packed color through parseChannel and parseAlpha, and throws InvalidColorException when nothing
 * matches.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.widget.ImageView;

import com.elralix.android.tracker.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorUtils {
    public static int resolvePrimaryColor(Context context) {
        TypedValue c = new TypedValue();
        // resolveRefs is true, so data holds the value after theme references are followed.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, c, true);
        return c.data;
    }

    /**
     * The pressed state set and the empty default set both map to the same color, so the tint
     * stays constant across presses.
     */
    public static ColorStateList createTintList(int color) {
        return new ColorStateList(
                new int[][]{
                        new int[]{
                                android.R.attr.state_pressed,
                        },
                        new int[]{}
                },
                new int[]{
                        color,
                        color,
                }
        );
    }

    public static void tintImage(ImageView image, int color) {
        Drawable wrapped = DrawableCompat.wrap(image.getDrawable());
        DrawableCompat.setTintList(wrapped, ColorUtils.createTintList(color));
    }

    /**
     * Scales a 0 to 1 alpha to 0 to 255 and truncates, so "0.5" gives 127.
     */
    static int parseAlpha(String alpha) {
        return (int) (Float.parseFloat(alpha) * 255);
    }

    /**
     * Takes a 0 to 255 channel as it is, truncating: "127.9" gives 127.
     */
    static int parseChannel(String channel) {
        return (int) Float.parseFloat(channel);
    }

    public static int parseRgbColor(String color) {
        // Numbers must be unsigned decimals such as 12 or 0.5, so a negative value or a leading
        // dot fails to match and throws. An rgba string with only three numbers takes the rgb
        // branch and comes out opaque.
        Pattern pattern = Pattern.compile("rgba?\\s*\\(\\s*(\\d+\\.?\\d*)\\s*,\\s*(\\d+\\.?\\d*)\\s*,\\s*(\\d+\\.?\\d*)\\s*,?\\s*(\\d+\\.?\\d*)?\\s*\\)");
        Matcher matcher = pattern.matcher(color);
        // The pattern always has four groups; the fourth is absent for plain rgb values
        if (matcher.matches() && matcher.group(4) == null) {
            return Color.rgb(
                    parseChannel(matcher.group(1)),
                    parseChannel(matcher.group(2)),
                    parseChannel(matcher.group(3))
            );
        }

        // Here the fourth group holds an alpha, so "rgba(255, 0, 0, 0.5)" gives alpha 127 with red
        // 255.
        if (matcher.matches() && matcher.groupCount() == 4) {
            return Color.argb(
                    parseAlpha(matcher.group(4)),
                    parseChannel(matcher.group(1)),
                    parseChannel(matcher.group(2)),
                    parseChannel(matcher.group(3))
            );
        }

        throw new InvalidColorException("Not a valid rgb/rgba value");
    }
}
