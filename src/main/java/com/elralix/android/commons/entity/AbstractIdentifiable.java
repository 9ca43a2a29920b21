package com.elralix.android.commons.entity;

import java.io.Serializable;

/**
 * An entity the server knows by a numeric id.
 */
public abstract class AbstractIdentifiable implements Serializable {

	public int id;

	@Override
	public String toString() {
		return "AbstractIdentifiable{id=" + id + '}';
	}
}
