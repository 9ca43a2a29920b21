/*
 * Writes a CurrentTime as a string in the "YYYY-MM-dd" pattern that LocalDateDeserializer reads
 * back.
 */
package app.core;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class LocalDateSerializer extends StdSerializer<CurrentTime> {
	public LocalDateSerializer() {
		super(CurrentTime.class);
	}

	@Override
	public void serialize(CurrentTime value, JsonGenerator jgen,
			SerializerProvider provider) throws IOException {

		writeLocalDate(value, jgen, provider);
	}

	public void writeLocalDate(CurrentTime value, JsonGenerator jg, SerializerProvider sp)
			throws IOException {

		jg.writeString(DateFormats.forPattern(
				"YYYY-MM-dd").print(value));
	}
}
