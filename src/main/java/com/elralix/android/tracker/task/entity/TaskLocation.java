/*
 * Task place: a center point with an optional radius and an address. It offers value equality and
 * a test of whether a device location falls within the radius, measured in the meters the
 * platform's distance calculation returns.
 */
package com.elralix.android.tracker.task.entity;

import android.location.Location;

public class TaskLocation {
	public Integer radius;
	public String  address;
	public double  lat;
	public double  lng;

	@Override
	public String toString() {
		return "TaskLocation{" +
				"radius=" + radius +
				", address='" + address + '\'' +
				", lat=" + lat +
				", lng=" + lng +
				'}';
	}

	public boolean contains(Location currentLocation) {
		boolean result;
		// Without a device location or a radius, the point is never inside.
		if (currentLocation == null) result = false;
		else if (radius == null) result = false;
		else {
			Location l = new Location("");
			l.setLatitude(lat);
			l.setLongitude(lng);
			// The boundary counts as inside: with radius 50, a distance of exactly 50.0 m returns
			// true.
			result = currentLocation.distanceTo(l) <= radius;
		}

		return result;
	}


	@Override
	public boolean equals(Object o) {
		boolean result;

		if (this == o) result = true;
		else if (o == null || getClass() != o.getClass()) result = false;
		else {
			TaskLocation that = (TaskLocation) o;

			// Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
			// agrees with the bit-based hashing below.
			if (Double.compare(that.lat, lat) != 0) result = false;
			else if (Double.compare(that.lng, lng) != 0) result = false;
			else if (radius != null ? !radius.equals(that.radius) : that.radius != null) result = false;
			else if (address != null) result = address.equals(that.address);
			else result = that.address == null;
		}

		return result;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		result = radius != null ? radius.hashCode() : 0;
		result = 31 * result + (address != null ? address.hashCode() : 0);
		temp = Double.doubleToLongBits(lat);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(lng);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
}
