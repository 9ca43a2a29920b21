/*
 * Converts bytes to and from Ascii85 text, where each four-byte big-endian group becomes five
 * base-85 digits offset from '!'. decode rebuilds groups with powers85 and unpacks them through
 * appendBytes into a ByteStream, which toByteArray drains at the end.
 */
package app.core;

import java.io.UnsupportedEncodingException;

/**
 * Ascii85 encoding and decoding.
 *
 */
public class Ascii85 {

	/**
	 * powers85[k] is 85 to the power 4 - k, the weight of digit k counted from the most
	 * significant.
	 */
	private static final long[] powers85 = {85*85*85*85, 85*85*85, 85*85, 85, 1};

	public static String encode(byte[] bytes) {

		StringBuilder sb = new StringBuilder(bytes.length * 5 / 4);

		int i = 0;
		long tuple = 0;
		for (byte aByte : bytes) {
			long bval = aByte & ((long) 0xFF); // no sign extension

			if (i >= 3) {
				tuple |= bval;
				if (tuple == 0) {
					sb.append('z');
				} else {
					appendEncoded(5, sb, tuple);
				}
				tuple = 0;
				i = 0;
			} else {
				tuple |= bval << 8 * (3-i);
				++i;
			}
		}
		// A trailing group of i bytes needs only i + 1 digits; one byte 0x41 gives tuple
		// 0x41000000 and two characters.
		if (i > 0) {
			appendEncoded(i + 1, sb, tuple);
		}
		return sb.toString();
	}

	private static void appendEncoded(int len, StringBuilder sb, long tuple) {
		byte[] chunk = new byte[5];
		for (int j = 4; j >= 0; --j) {
			chunk[j] = (byte) ('!' + tuple % 85);
			tuple /= 85;
		}
		String encoded;
		try {
			encoded = new String(chunk, "ASCII");
			for (int j = 0; j < len; ++j) {
				sb.append(encoded.charAt(j));
			}
		} catch (UnsupportedEncodingException ignore) {
			// Should not happen, all 85 chars are valid ASCII
		}
	}

	public static byte[] decode(String str) {

		ByteStream out = ByteStreamFactory.create();

		long tuple = 0;
		int i = 0;
		for (int j = 0; j < str.length(); ++j) {
			boolean skip = false;
			char c = str.charAt(j);
			switch (c) {
				case '\b':
				case '\n':
				case '\f':
				case '\r':
				case '\t':
				case 0:
					skip = true;
					break;
				case 'z':
					// 'z' is accepted only between groups. Elsewhere it ends decoding with the
					// bytes so far, as does any character outside '!'..'u'.
					if (i != 0) {
						return toByteArray(out);
					}
					// 'z' stands for four zero bytes
					out.writeInt(0);
					skip = true;
					break;
				default:
					if (c < '!' || c > 'u') {
						return toByteArray(out);
					}
			}
			if (!skip) {
				tuple += ((long) c - '!') * powers85[i];
				++i;
				if (i == 5) {
					appendBytes(4, out, tuple);
					tuple = 0;
					i = 0;
				}
			}
		}
		// A final group of i digits yields i - 1 bytes. Adding the last digit's weight rounds up
		// for the missing digits, which were counted as zero.
		if (i != 0) {
			if (i == 1) {
				return toByteArray(out);
			}
			tuple += powers85[i-1];
			appendBytes(i-1, out, tuple);
		}
		return toByteArray(out);
	}

	private static void appendBytes(int len, ByteStream out, long tuple) {
		for (int j = 0; j < len; ++j) {
			out.writeByte((byte) (tuple >> 8 * (3-j)));
		}
	}

	private static byte[] toByteArray(ByteStream out) {
		byte[] result = new byte[out.available()];
		out.readBytes(result);
		return result;
	}

}
