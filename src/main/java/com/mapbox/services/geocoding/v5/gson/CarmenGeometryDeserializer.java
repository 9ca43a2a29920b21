package com.mapbox.services.geocoding.v5.gson;

import app.core.Position;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mapbox.services.commons.geojson.Geometry;
import com.mapbox.services.commons.geojson.Point;

import java.lang.reflect.Type;

/**
 * Gson deserializer for turning a Carmen JSON geometry object into a Java {@link Geometry} object.
 */
public class CarmenGeometryDeserializer implements
  JsonDeserializer<Geometry>
{

  /**
   * Custom deserialize method for creating a Geometry object out of the
   * "geometry" JSON object inside of the Carmen JSON file.
   * </p>
   * If the "geometry-type" isn't a supported Geometry an {@link JsonParseException}
   * gets thrown.
   *
   * @return a built {@link Geometry} object.
   */
  @Override
  public Geometry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    throws JsonParseException {
    return parseGeometry(json, typeOfT, context);
  }

  /**
   * Only "Point" geometries are built. A non-object element fails on the cast, and a missing
   * "type" member fails before the type check.
   */
  public Geometry parseGeometry(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    throws JsonParseException {
    JsonObject jsonObject = (JsonObject) json;
    String type = jsonObject.get("type").getAsString();

    if (type.equals("Point")) {
      // Coordinates specific to the the geometry type
      JsonArray coordinates = jsonObject.getAsJsonArray("coordinates");
      // Only the first two coordinate values are used, so any third (altitude) value is dropped.
      Position position = Position.withoutAltitude(
          coordinates.get(0).getAsDouble(),
          coordinates.get(1).getAsDouble());
      return Point.fromCoordinates(new double[] {position.getLongitude(), position.getLatitude()});
    } else {
      // Geometry type currently isn't supported
      throw new JsonParseException("Unexpected geometry found: " + type);
    }
  }
}
