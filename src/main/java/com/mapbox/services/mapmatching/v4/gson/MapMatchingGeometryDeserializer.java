/*
 * Turns a map matching geometry into a LineString. A JSON object yields null; any other element is
 * read as a string holding an encoded polyline.
 */
package com.mapbox.services.mapmatching.v4.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mapbox.services.commons.geojson.Geometry;
import com.mapbox.services.commons.geojson.LineString;

import java.lang.reflect.Type;

/**
 * Gson deserializer for turning a Mapbox Map Matching JSON geometry object into a Java {@link Geometry} object.
 */
public class MapMatchingGeometryDeserializer implements JsonDeserializer<Geometry> {

  @Override
  public Geometry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    return parseGeometry(json, typeOfT, context);
  }

  public Geometry parseGeometry(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    if (json.isJsonObject()) {
      return null;
    } else {
      String polyline = json.getAsString();
      // Precision 6 decodes coordinates that were encoded as degrees times one million.
      return LineString.fromPolyline(polyline, 6);
    }
  }
}
