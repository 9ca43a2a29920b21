/*
 * Writes an AlarmTime as the number from getMillis alone. The zone is not written, so
 * ZonedTimeDeserializer must be built with the zone to restore.
 */
package app.core;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class ZonedTimeSerializer extends StdSerializer<AlarmTime> {
	public ZonedTimeSerializer() {
		super(AlarmTime.class);
	}

	@Override
	public void serialize(AlarmTime value, JsonGenerator jgen,
			SerializerProvider provider) throws IOException {

		writeZonedTime(value, jgen, provider);
	}

	public void writeZonedTime(AlarmTime value, JsonGenerator jg,
			SerializerProvider sp) throws IOException {

		jg.writeNumber(value.getMillis());
	}
}
