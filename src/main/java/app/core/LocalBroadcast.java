/*
 * Each getInstance or get call makes a new wrapper around the context's LocalBroadcastManager.
 * Every method hands the call straight on, and each short name calls its long counterpart.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-process broadcasts through the support library's LocalBroadcastManager, with the short
 * names (get, register, unregister) that some callers use.
 */
public final class LocalBroadcast {
    private final LocalBroadcastManager manager;

    private LocalBroadcast(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static LocalBroadcast getInstance(Context context) {
        return new LocalBroadcast(LocalBroadcastManager.getInstance(context));
    }

    public static LocalBroadcast get(Context context) {
        return getInstance(context);
    }

    /**
     * Returns true when at least one registered receiver matched the intent; the delivery itself
     * happens later on the main thread.
     */
    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    /**
     * Takes the same receiver instance that was registered, and removes it from every filter it
     * was registered with.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public void unregister(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }
}
