/*
 * Writes any Codeable as its bare numeric code, the form CodeableEnumDeserializer maps back
 * through its code table.
 */
package app.core;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.elralix.android.tracker.entity.Codeable;

import java.io.IOException;

public class CodeableSerializer extends StdSerializer<Codeable> {
	public CodeableSerializer() {
		super(Codeable.class);
	}

	@Override
	public void serialize(Codeable value, JsonGenerator jgen,
			SerializerProvider provider) throws IOException {

		writeCode(value, jgen, provider);
	}

	public void writeCode(Codeable value, JsonGenerator jg,
			SerializerProvider sp) throws IOException {

		jg.writeNumber(value.getCode());
	}
}
