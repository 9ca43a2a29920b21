package com.elralix.android.tracker.api.call.config;

/**
 * Local data of a ConfigCall; the call needs none beyond its type.
 */
public class ConfigData {
}
