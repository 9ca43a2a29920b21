/*
 * Converts coordinate lists to and from encoded polyline text. Each point is scaled by
 * 10^precision, rounded, and stored as its difference from the previous point, latitude before
 * longitude, in 5-bit chunks offset by 63. decode must use the precision the encoder used.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class PolylineCodec {
    public static List<Position> decode(String polyline, int precision) {
        int len = polyline.length();

        double factorDouble = Math.pow(10, precision);

        int index = 0;
        int lat = 0;
        int lng = 0;

        List<Position> coordinates = new ArrayList<>();

        while (index < len) {
            // Decode latitude
            int result = 1;
            int shift = 0;
            int b;
            do {
                // With result started at 1, taking an extra 1 off each character adds 31 per
                // continuation chunk and subtracts one unit of the last chunk's place, and these
                // cancel. For "_@", b is 31 then 0, result is 32 and the value is 16.
                b = polyline.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // An odd result marks a negative value stored inverted. A string that ends inside a
            // value makes charAt throw StringIndexOutOfBoundsException.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            // Decode longitude
            result = 1;
            shift = 0;
            do {
                b = polyline.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            coordinates.add(Position.withoutAltitude(lng / factorDouble, lat / factorDouble));
        }

        return coordinates;
    }

    public static String encode(List<Position> coordinates, int precision) {
        StringBuffer output = new StringBuffer();

        long lastLat = 0;
        long lastLng = 0;

        double factorDouble = Math.pow(10, precision);
        for (Position c : coordinates) {
            long lat = Math.round(c.getLatitude() * factorDouble);
            long lng = Math.round(c.getLongitude() * factorDouble);

            appendEncodedValue(lat - lastLat, output);
            appendEncodedValue(lng - lastLng, output);

            lastLat = lat;
            lastLng = lng;
        }

        return output.toString();
    }

    private static void appendEncodedValue(long value, StringBuffer output) {
        // Doubles the value and inverts negatives so the sign sits in the low bit: -1 becomes 1
        // and is written as '@'.
        long v = (value < 0) ? ~(value << 1) : (value << 1);

        while (v >= 0x20) {
            output.append(Character.toChars((int) ((0x20 | (v & 0x1f)) + 63)));
            v >>= 5;
        }

        output.append(Character.toChars((int) (v + 63)));
    }
}
