package com.elralix.android.tracker.entity;

/**
 * A constant with a fixed numeric code, which is what gets stored in place of its name.
 */
public interface Codeable {
	int getCode();
}
