/*
 * Turns a JSON number into an AlarmTime by pairing its long millisecond value with the zone given
 * at construction. The JSON carries no zone of its own.
 */
package app.core;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class ZonedTimeDeserializer extends JsonDeserializer<AlarmTime> {
	private final TimeZoneInfo zone;

	@Override
	public AlarmTime deserialize(JsonParser p, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {

		return readZonedTime(p, ctxt);
	}

	public ZonedTimeDeserializer(TimeZoneInfo zone) {
		this.zone = zone;
	}

	public AlarmTime readZonedTime(JsonParser jp, DeserializationContext ctxt)
			throws IOException {

		long millis = jp.getLongValue();
		return new AlarmTime(millis, zone);
	}
}
