/*
 * Reads a Codeable enum from JSON, accepting either its numeric code or its constant name. The
 * constructor builds a code-to-constant map once from the enum's constants. readEnum then chooses
 * the lookup by the type of the current token.
 */
package app.core;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.elralix.android.tracker.entity.Codeable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CodeableEnumDeserializer<T extends Enum<T> & Codeable>
		extends JsonDeserializer<T> {
	private final Class<T> enumClass;
	private final Map<Integer, T> codeMap = new HashMap<>();

	public CodeableEnumDeserializer(Class<T> type) {
		enumClass = type;
		// If two constants share a code, the later one in declaration order wins.
		for (T value : type.getEnumConstants())
			codeMap.put(value.getCode(), value);
	}
	
	@Override
	public T deserialize(JsonParser p, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {

		return readEnum(p, ctxt);
	}

	public T readEnum(JsonParser jp, DeserializationContext ctxt)
			throws IOException {

		// Unknown numeric codes yield null; unknown names make Enum.valueOf throw
		// IllegalArgumentException.
		if (jp.getCurrentToken().isNumeric()) {

			final int code = jp.getIntValue();
			return codeMap.get(code);

		} else {

			final String name = jp.getValueAsString();
			return Enum.valueOf(enumClass, name);
		}
	}
}
