/*
 * Reads a JSON string into an AlarmTime using a fixed year-month-day hour:minute:second pattern,
 * parsed by the formatter bound to the zone given at construction. deserialize only delegates to
 * parseDate.
 */
package app.core;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

public class DateDeserializer extends JsonDeserializer<AlarmTime> {
    public final static DateFormatter DATE_FORMAT = DateFormats.forPattern("yyyy-MM-dd HH:mm:ss");
    private final TimeZoneInfo zone;

    public DateDeserializer(TimeZoneInfo zone) {
        this.zone = zone;
    }

    public AlarmTime deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        return parseDate(jsonParser, ctxt);
    }

    public AlarmTime parseDate(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // Surrounding whitespace is trimmed first, so padded strings still match the pattern.
        String text = jp.getText().trim();
        try {
            return DATE_FORMAT.withZone(this.zone).parse(text);
        } catch (IllegalArgumentException e) {
            JsonMappingException mappingException = JsonMappingException.from(jp, "Can not construct instance of " + AlarmTime.class.getName() + " from String value '" + text + "': Invalid date format", e);
            mappingException.prependPath(AlarmTime.class, jp.getCurrentName());
            throw mappingException;
        }
    }
}
