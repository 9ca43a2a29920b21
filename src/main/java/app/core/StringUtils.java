/*
 * Turns arbitrary objects into text. toText reads streams and readers to the end, joins arrays and
 * collections with a comma and space, and uses toString for anything else. join and the blank
 * checks call back into toText for each value.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class StringUtils {

    // join collection of objects
    public static <T> String join(String delim, Collection<T> texts) {
        if (texts == null || texts.isEmpty()) {
            return "";
        }
        Iterator<T> it = texts.iterator();
        // The first element is kept even when blank, while later blank values are skipped along
        // with their delimiter. For example, join(",", "", "a", " ", "b") gives ",a,b".
        StringBuilder result = new StringBuilder(toText(it.next()));
        while (it.hasNext()) {
            T value = it.next();
            if (isNotBlank(value)) {
                result.append(delim).append(toText(value));
            }
        }
        return result.toString();
    }

    // join array of objects
    public static <T> String join(String delim, T... texts) {
        return join(delim, Arrays.asList(texts));
    }

    public static String readStream(InputStream is) {
        StringWriter writer = new StringWriter();
        // Decodes with the platform default charset and reads until end of stream; the stream is
        // not closed here.
        copy(new InputStreamReader(is), writer);
        return writer.toString();
    }

    public static String readText(Reader reader) {
        StringWriter writer = new StringWriter();
        copy(reader, writer);
        return writer.toString();
    }

    public static int copy(Reader input, Writer output) {
        long count = copyLong(input, output);
        // Returns -1 when more than Integer.MAX_VALUE chars were copied, although the copy itself
        // has already completed.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLong(Reader input, Writer output) throws RuntimeException {
        try {
            char[] buffer = new char[1024 * 4];
            long count = 0;
            int n;
            // Copies in 4096-char chunks until read returns -1. An IOException is rethrown wrapped
            // in a RuntimeException, so callers never see a checked exception.
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
                count += n;
            }
            return count;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String toText(Object obj) {
        return toText(obj, "");
    }

    // convert any obj to text
    public static String toText(Object obj, String defValue) {
        if (obj == null) {
            return defValue;
        } else if (obj instanceof InputStream) {
            return readStream((InputStream) obj);
        } else if (obj instanceof Reader) {
            return readText((Reader) obj);
        } else if (obj instanceof Object[]) {
            return join(", ", (Object[]) obj);
        } else if (obj instanceof Collection) {
            return join(", ", (Collection) obj);
        } else {
            return obj.toString();
        }
    }

    public static boolean isBlank(Object obj) {
        // null counts as blank because toText maps it to an empty string.
        return toText(obj).trim().length() == 0;
    }

    public static boolean isNotBlank(Object obj) {
        return toText(obj).trim().length() != 0;
    }
}
