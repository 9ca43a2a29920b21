/*
 * Describes a status list: an id, a label, two flags for who may change it, and a list of integer
 * entries. isEmpty reports whether every field still holds its default. equals and hashCode use
 * the label, the two flags and the entries but not id.
 */
package com.elralix.android.commons.entity.status;

import com.elralix.android.commons.entity.AbstractIdentifiable;

import java.util.List;

public class StatusListing extends AbstractIdentifiable {

	public Integer id;
	public String label;
	public boolean employeeControlled;
	public boolean supervisorControlled;
	public List<Integer> entries;

	/**
	 * True only when nothing has been set, so a listing whose only change is employeeControlled
	 * set to true counts as non-empty.
	 */
	public boolean isEmpty() {
		return id == null && label == null && !employeeControlled && !supervisorControlled && entries == null;
	}

	@Override
	public boolean equals(Object object) {
		if (this != object) {
			if (object == null || getClass() != object.getClass())
				return false;

			StatusListing that = (StatusListing) object;

			if (employeeControlled != that.employeeControlled) return false;
			if (supervisorControlled != that.supervisorControlled) return false;
			if (!(label != null ? label.equals(that.label) : that.label == null)) return false;
			return entries != null ? entries.equals(that.entries) : that.entries == null;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		result = (label != null ? label.hashCode() : 0);
		// Example: label null, employeeControlled true, supervisorControlled false and entries
		// null give 0, then 1, then 31, then 961.
		result = 31 * result + (employeeControlled ? 1 : 0);
		result = 31 * result + (supervisorControlled ? 1 : 0);
		result = 31 * result + (entries != null ? entries.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "StatusListing{" +
				   "label='" + label + '\'' +
				   ", employeeControlled=" + employeeControlled +
				   ", supervisorControlled=" + supervisorControlled +
				   ", entries=" + entries +
				   "} " + super.toString();
	}
}
