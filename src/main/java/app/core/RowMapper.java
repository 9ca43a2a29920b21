/*
 * Converts between SQLite rows and Java objects by going through a generic string-to-value map and
 * the dbMapper Jackson mapper. Reading turns each cursor column into a map entry typed by its
 * SQLite storage class, then converts the map into the target class. Writing converts an object to
 * a map, quotes each key in backticks and stores each value in ContentValues with a matching type.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

final class RowMapper {
	/**
	 * Reads the cursor's current row; the caller must have already positioned the cursor. If two
	 * columns share a name, the later one overwrites the earlier one in the map.
	 */
	private static Map<String, Object> readRow(Cursor cursor) {
		Map<String, Object> row = new HashMap<>();
		int columns = cursor.getColumnCount();
		for (int i = 0; i < columns; i++) {
			int type = cursor.getType(i);
			String name = cursor.getColumnName(i);
			Object value;
			switch (type) {
				case Cursor.FIELD_TYPE_NULL:
					value = null;
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					// SQLite REAL becomes Double and INTEGER becomes Long, so the dbMapper
					// conversion must narrow these to the target field types.
					value = cursor.getDouble(i);
					break;
				case Cursor.FIELD_TYPE_INTEGER:
					value = cursor.getLong(i);
					break;
				case Cursor.FIELD_TYPE_STRING:
					value = cursor.getString(i);
					break;
				case Cursor.FIELD_TYPE_BLOB:
					value = cursor.getBlob(i);
					break;
				default:
					throw new IllegalArgumentException("Unknown cursor field type: " + type);
			}
			row.put(name, value);
		}

		return row;
	}

	static ContentValues toContentValues(Object object) {
		Map<String, Object> values = JsonMappers.dbMapper.convertValue(object, new TypeReference<Map<String, Object>>() {});
		ContentValues contentValues = new ContentValues();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			// Keys are wrapped in backticks so column names that are SQL keywords, such as the
			// `from` and `to` used by task queries, are accepted; callers that remove a key must
			// use this quoted form.
			String key = '`' + entry.getKey() + '`';
			Object value = entry.getValue();
			if (value == null) {
				contentValues.putNull(key);
				continue;
			}
			if (value instanceof Boolean) {
				contentValues.put(key, (Boolean) value);
			} else if (value instanceof Byte) {
				contentValues.put(key, (Byte) value);
			} else if (value instanceof Short) {
				contentValues.put(key, (Short) value);
			} else if (value instanceof Long) {
				contentValues.put(key, (Long) value);
			} else if (value instanceof Integer) {
				contentValues.put(key, (Integer) value);
			} else if (value instanceof Float) {
				contentValues.put(key, (Float) value);
			} else if (value instanceof Double) {
				contentValues.put(key, (Double) value);
			} else if (value instanceof byte[]) {
				contentValues.put(key, (byte[]) value);
			} else {
				// Any value that is not a primitive wrapper or byte array is stored via
				// String.valueOf.
				contentValues.put(key, String.valueOf(value));
			}
		}

		return contentValues;
	}

	static <T> T readRowAs(Cursor cursor, Class<T> clazz) {
		Map<String, Object> row = readRow(cursor);
		// Jackson's convertValue maps the row map onto the class's properties by column name.
		return JsonMappers.dbMapper.convertValue(row, clazz);
	}
}
