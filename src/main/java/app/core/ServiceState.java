/*
 * Lists the states of the tracking service, each marked active or inactive; only DISABLED is
 * inactive.
 */
package app.core;

import android.content.Intent;

/**
 * Service state.
 */
public enum ServiceState {
    DISABLED(false),
    STANDBY(true),
    CONNECTING(true),
    CONNECTED(true);

    private final boolean active;

    ServiceState(boolean active){
        this.active = active;
    }

    /**
     * Indexes values() by the "state" extra, using 0 (DISABLED) when the extra is missing.
     * Reordering the constants changes which state a number decodes to, and an out-of-range number
     * throws.
     */
    public static ServiceState fromIntent(Intent intent) {
        return values()[intent.getIntExtra("state", 0)];
    }

    public static ServiceState fromBroadcast(Intent intent) {
        return values()[intent.getIntExtra("state", 0)];
    }

    public boolean isActive() {
        return active;
    }
}
