/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

public class Layer {
    private final String id;
    private final Map<String, Object> properties = new HashMap<>();

    public Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) properties.put(value.name, value.value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
