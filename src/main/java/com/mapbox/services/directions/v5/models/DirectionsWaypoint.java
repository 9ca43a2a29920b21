/*
 * Holds a waypoint's name and coordinate array. asPosition reads location[0] and location[1], so
 * location needs at least two entries.
 */
package com.mapbox.services.directions.v5.models;

import app.core.Position;

/**
 * The waypoints.
 */
public class DirectionsWaypoint {
  private String name;
  private double[] location;

  public String getName() {
    return name;
  }

  public double[] getLocation() {
    return location;
  }

  public Position asPosition() {
    return Position.withoutAltitude(location[0], location[1]);
  }
}
