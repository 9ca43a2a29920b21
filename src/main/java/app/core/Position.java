/*
 * Holds an immutable point given as longitude, latitude and an optional altitude, where a NaN
 * altitude marks absence; equals and hashCode both follow that convention.
 */
package app.core;

import java.util.Objects;

public class Position {
    private final double longitude;
    private final double latitude;
    private final double altitude;

    private Position(double longitude, double latitude, double altitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public static Position withAltitude(double longitude, double latitude, double altitude) {
        return new Position(longitude, latitude, altitude);
    }

    /**
     * Because NaN marks a missing altitude, withAltitude with a NaN altitude also gives a position
     * without one.
     */
    public static Position withoutAltitude(double longitude, double latitude) {
        return new Position(longitude, latitude, Double.NaN);
    }

    /**
     * Array order is longitude, latitude, altitude. Only length 3 keeps the altitude; longer
     * arrays use the first two and drop the rest, and fewer than two throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Position fromArray(double[] coordinates) {
        if (coordinates.length == 3) {
            return Position.withAltitude(coordinates[0], coordinates[1], coordinates[2]);
        }

        return Position.withoutAltitude(coordinates[0], coordinates[1]);
    }

    public boolean hasAltitude() {
        return !Double.isNaN(altitude);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Position)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        Position other = (Position) obj;

        // Coordinates are compared with ==, so 0.0 equals -0.0, but a NaN latitude never matches
        // another object. Altitudes match when both are absent or both are equal.
        return other.getLatitude() == latitude
                && other.getLongitude() == longitude
                && Double.isNaN(other.getAltitude()) == Double.isNaN(altitude)
                && (Double.isNaN(altitude) || other.getAltitude() == altitude);
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, which equals treats as the same value; all NaN
        // altitudes hash alike.
        return Objects.hash(longitude + 0.0, latitude + 0.0, altitude + 0.0);
    }

    @Override
    public String toString() {
        return "Position [longitude=" + longitude + ", latitude=" + latitude + ", altitude=" + altitude + "]";
    }
}
