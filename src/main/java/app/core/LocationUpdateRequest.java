/*
 * Holds mutable, chainable location request settings that are built only through create; each
 * setter returns this.
 */
package app.core;

/**
 * Keeps Object's equals and hashCode, so LocationProviderImpl maps each instance separately, and
 * changing settings does not move an instance within that map.
 */
public final class LocationUpdateRequest {
    private long interval = 3600000;
    private long fastestInterval = 600000;
    private float smallestDisplacement = 0;
    private int priority = 102;

    private LocationUpdateRequest() {
    }

    public static LocationUpdateRequest create() {
        return new LocationUpdateRequest();
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public LocationUpdateRequest setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
        return this;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    /**
     * Stores any value unchecked, negative values included.
     */
    public LocationUpdateRequest setSmallestDisplacement(float smallestDisplacement) {
        this.smallestDisplacement = smallestDisplacement;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public LocationUpdateRequest setPriority(int priority) {
        // Only the four listed codes are accepted; any other value throws and leaves the earlier
        // priority in place.
        switch (priority) {
            case 102:
            case 100:
            case 104:
            case 105:
                this.priority = priority;
                break;
            default:
                throw new IllegalArgumentException("Invalid priority: " + priority);
        }
        return this;
    }
}
