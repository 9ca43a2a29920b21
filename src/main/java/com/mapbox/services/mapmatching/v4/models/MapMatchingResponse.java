/*
 * A feature collection for map matching results that adds a response code and reads matched points
 * from a feature's properties; getMatchedPoints() with no argument uses the first feature.
 */
package com.mapbox.services.mapmatching.v4.models;

import app.core.Position;

import com.google.gson.JsonArray;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;

import java.util.List;

public class MapMatchingResponse extends FeatureCollection {

    private static final String KEY_MATCHED_POINTS = "matchedPoints";

    private String code;

    public MapMatchingResponse(List<Feature> features) {
      super(features);
    }

    public String  getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Position[] getMatchedPoints() {
      return getMatchedPoints(0);
    }

    /**
     * Reads the matchedPoints array of the feature at the given index. The first two numbers of
     * each inner array become one position, so [[13.4, 52.5]] yields a single position built from
     * 13.4 and 52.5. An index past the end of the feature list throws.
     */
    public Position[] getMatchedPoints(int index) {
      Feature feature = getFeatures().get(index);
      JsonArray nodePositions = feature.getProperties().getAsJsonArray(KEY_MATCHED_POINTS);
      Position[] positions = new Position[nodePositions.size()];
      for (int i = 0; i < nodePositions.size(); i++) {
        positions[i] = Position.withoutAltitude(
          nodePositions.get(i).getAsJsonArray().get(0).getAsDouble(),
          nodePositions.get(i).getAsJsonArray().get(1).getAsDouble()
        );
      }
      return positions;
    }
}
