/*
 * Writes an AlarmTime as a JSON string in the same year-month-day hour:minute:second pattern that
 * DateDeserializer reads; serialize only forwards to writeDate.
 */
package app.core;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class DateSerializer extends StdSerializer<AlarmTime> {
    private static final DateFormatter DATE_FORMAT = DateFormats.forPattern("yyyy-MM-dd HH:mm:ss");

    public DateSerializer() {
        // Passing AlarmTime.class tells the Jackson base class which type this serializer handles.
        super(AlarmTime.class);
    }

    public void serialize(AlarmTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        this.writeDate(value, gen, provider);
    }

    public void writeDate(AlarmTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeString(DATE_FORMAT.format(value));
    }
}
