/*
 * Holds one immutable recorded position with its speed, heading, satellite count, event id, time,
 * input bitset, location source, radius and extended text. Everything is set once in the
 * constructor and read back through getters. distanceKm compares the stored coordinates with an
 * Android Location using the haversine formula, and toString renders every field for logging.
 */
package app.core;

import android.location.Location;

public class LocationPoint {

    /**
     * Multiplying a degree value by this constant converts it to radians for the trigonometric
     * calls.
     */
    private static final double DEGREES_TO_RADIANS = 0.017453292519943295;

    private final int id;
    private final double latitude;
    private final double longitude;
    private final int speed;
    private final int heading;
    private final int satellites;
    private final int eventId;
    private final long time;
    private final int inputStatus;
    private final String extData;
    private final int locationSource;
    private final int locationRadius;

    public LocationPoint(int id, double latitude, double longitude, int speed, int heading, int satellites, int eventId, long time, int inputStatus, int locationSource, int locationRadius, String extData) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.heading = heading;
        this.satellites = satellites;
        this.eventId = eventId;
        this.time = time;
        this.inputStatus = inputStatus;
        this.locationSource = locationSource;
        this.locationRadius = locationRadius;
        this.extData = extData;
    }

    /**
     * Creates a point without a stored id, using -1 as the "not set" value that getId reports.
     */
    public LocationPoint(double latitude, double longitude, int speed, int heading, int satellites, int eventId, long time, int inputStatus, int locationSource, int locationRadius, String extData) {
        this(-1, latitude, longitude, speed, heading, satellites, eventId, time, inputStatus, locationSource, locationRadius, extData);
    }

    /**
     * ID of the point, -1 if not set.
     */
    public int getId() {
        return id;
    }

    /**
     * Point's latitude.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Point's longitude.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Speed.
     */
    public int getSpeed() {
        return speed;
    }

    /**
     * Heading of a tracked object.
     */
    public int getHeading() {
        return heading;
    }

    /**
     * A number of satellites.
     */
    public int getSatellites() {
        return satellites;
    }

    /**
     * Point's event ID.
     */
    public int getEventId() {
        return eventId;
    }

    /**
     * Time of the point.
     */
    public long getTime() {
        return time;
    }

    /**
     * A bitset of discrete input states.
     */
    public int getInputStatus() {
        return inputStatus;
    }

    /**
     * Extended data.
     */
    public String getExtData() {
        return extData;
    }

    /**
     * Location source identifier.
     */
    public int getLocationSource() {
        return locationSource;
    }

    /**
     * Location radius.
     */
    public int getLocationRadius() {
        return locationRadius;
    }

    /**
     * Calculate distance in kilometers between current object and a provided location (haversine formula).
     */
    public double distanceKm (Location location) {
        // Differences are taken in degrees and converted to radians inside the sine calls.
        final double latitudeDifference = location.getLatitude() - this.latitude;
        final double longitudeDifference = location.getLongitude() - this.longitude;
        // innerValue is the haversine term: the squared sine of half the latitude difference plus
        // the cosine-weighted squared sine of half the longitude difference.
        final double innerValue = Math.pow(Math.sin(latitudeDifference * DEGREES_TO_RADIANS / 2.0), 2) + Math.cos(this.latitude * DEGREES_TO_RADIANS) * Math.cos(location.getLatitude() * DEGREES_TO_RADIANS) * Math.pow(Math.sin(longitudeDifference * DEGREES_TO_RADIANS / 2.0), 2);
        // atan2 of sqrt(a) and sqrt(1-a), doubled, gives the central angle in radians; multiplying
        // by 6367 yields kilometres. Example: two points one degree of latitude apart on the same
        // meridian give an angle of about 0.017453 rad, so about 111.1 km.
        return 2 * Math.atan2(Math.sqrt(innerValue), Math.sqrt(1-innerValue)) * 6367;
    }

    @Override
    public String toString() {
        return "Record{" +
                "id=" + id +
                ", lat=" + latitude +
                ", lon=" + longitude +
                ", speed=" + speed +
                ", heading=" + heading +
                ", satellites=" + satellites +
                ", eventId=" + eventId +
                ", time=" + time +
                ", inputStatus=" + inputStatus +
                ", extData=\'" + extData + '\'' +
                ", locationSource=" + locationSource +
                ", locationRadius=" + locationRadius +
                '}';
    }
}
