/*
 * Parses a JSON string into a CurrentTime with the "YYYY-MM-dd" pattern. LocalDateSerializer
 * writes the same pattern, so values round-trip through one format.
 */
package app.core;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class LocalDateDeserializer extends JsonDeserializer<CurrentTime> {
	@Override
	public CurrentTime deserialize(JsonParser p, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		return readLocalDate(p, ctxt);
	}

	public CurrentTime readLocalDate(JsonParser jp, DeserializationContext ctxt)
			throws IOException {
		final String value = jp.getValueAsString();
		return CurrentTime.parse(value, DateFormats.forPattern("YYYY-MM-dd"));
	}
}
