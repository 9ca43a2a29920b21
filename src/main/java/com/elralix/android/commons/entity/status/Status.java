/*
 * Holds a status label and color; equals and hashCode use only those two fields, so statuses with
 * different ids but the same label and color compare equal. toString ends with the superclass
 * text.
 */
package com.elralix.android.commons.entity.status;

import com.elralix.android.commons.entity.AbstractIdentifiable;

import java.io.Serializable;

public class Status extends AbstractIdentifiable implements Serializable {

	public String label;
	public String color;

	@Override
	public boolean equals(Object object) {
		if (this != object) {
			if (object == null || getClass() != object.getClass())
				return false;

			Status status = (Status) object;
			if (!(label != null ? label.equals(status.label) : status.label == null)) return false;
			return color != null ? color.equals(status.color) : status.color == null;

		}

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		// A null field contributes 0, so a status with both fields null hashes to 0, which agrees
		// with the null-tolerant comparisons in equals.
		result = (label != null ? label.hashCode() : 0);
		result = 31 * result + (color != null ? color.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "Status{" +
				   "label='" + label + '\'' +
				   ", color='" + color + '\'' +
				   "} " + super.toString();
	}
}
