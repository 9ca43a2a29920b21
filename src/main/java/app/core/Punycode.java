package app.core;

import java.util.StringTokenizer;

/**
 * Punycode encoder (RFC 3492).
 */

public class Punycode
{
    /**
     * The RFC 3492 bias adaptation with base 36, tmin 1, tmax 26, skew 38 and damp 700. The loop
     * threshold is (35*26)/2 = 455.
     */
    private static int adaptBias(final int delta, final int length,
                                 final boolean firstTime)
    {
        int newDelta;
        if (firstTime)
            newDelta = delta / 700;
        else
            newDelta = delta / 2;
        // length is the count of code points handled so far plus one, so it is never zero.
        newDelta += newDelta / length;
        int k = 0;
        while (newDelta > ((36 - 1) * 26) / 2)
        {
            newDelta /= 36 - 1;
            k += 36;
        }
        return k + (36 * newDelta / (newDelta + 38));
    }


    /**
     * Converts a (possible) unicode domain name to ascii name
     *
     * @param s the original domain name
     *
     * @return the converted domain name
     */
    public static String toAscii(String s)
    {
        final StringBuilder sb = new StringBuilder(s.length());
        // StringTokenizer drops empty labels, so "a..b" becomes "a.b" and leading or trailing dots
        // vanish.
        final StringTokenizer st = new StringTokenizer(s, ".");
        while (st.hasMoreTokens())
        {
            final String next = st.nextToken();
            if (sb.length() > 0)
            {
                sb.append('.');
            }
            final String asciiVersion = encodeLabel(next);
            // An all-ASCII label encodes as itself plus '-', and stripping the dash restores it
            // ("abc"). Others get "xn--", so "ü" encodes to "tda" and becomes "xn--tda".
            if (asciiVersion != null && asciiVersion.endsWith("-"))
            {
                sb.append(asciiVersion.substring(0, asciiVersion.length() - 1));
            }
            else
            {
                sb.append("xn--");
                sb.append(asciiVersion);
            }
        }
        return sb.toString();
    }

    /**
     * Digits 0-25 map to 'a'-'z' and 26-35 to '0'-'9'; for example, 27 gives '1'. Larger values
     * throw.
     */
    public static int digitToChar(int digit)
    {
        if (digit < 26)
            return ((int) 'a') + digit;
        if (digit < 36)
            return ((int) '0') + digit - 26;
        throw new RuntimeException("punycode encoding bad input: " + digit);
    }

    /**
     * Works on Java char values, not code points, and applies no case folding. Overflow throws a
     * RuntimeException.
     */
    public static String encodeLabel(String label)
    {
        /*
             * Copy the basic code points to the output in order, followed by
             * a delimiter if there are any. h and b count them.
             */
        final StringBuilder sb = new StringBuilder();
        int h = 0;
        for (int i = 0; i < label.length(); ++i)
        {
            final char next = label.charAt(i);
            if (isBasic(next))
            {
                sb.append(next);
                ++h;
            }
        }
        // The delimiter is added only when basic characters exist. b keeps their count so the
        // first adaptation can use the larger damping.
        if (h > 0)
            sb.append('-');
        final int b = h;

        /*
             * Initialize the state: Let n = 128, delta = 0, bias = 72
             */
        final int initial_n = 0x80;
        int n = initial_n;
        int delta = 0;
        final int initial_bias = 72;
        int bias = initial_bias;

        /*
             * While the input contains more than h basic code points that have
             * not yet been handled, repeat the following:
             */
        while (h < label.length())
        {
            /*
                 * Let m = the minimum code point >= n that has not yet been
                 * handled
                 */
            int m = Integer.MAX_VALUE;
            for (int i = 0; i < label.length(); ++i)
            {
                final char next = label.charAt(i);
                if (next >= n && next < m)
                {
                    m = next;
                }
            }

            /*
                 * Increase delta enough to advance the decoder's <n,i> state to
                 * <m,0>, but guard against overflow: Let delta = delta + (m -
                 * n) * (h + 1). Let n = m. For each code point c in the input
                 * (in order), do the following:
                 */
            if (m - n > (Integer.MAX_VALUE - delta) / (h + 1))
                throw new RuntimeException("OVERFLOW: punycode encoding "
                        + label);
            delta += (m - n) * (h + 1);
            n = m;
            for (int i = 0; i < label.length(); ++i)
            {
                final char c = label.charAt(i);
                /*
                     * (while c < n) increment delta, unless overflow is detected
                     */
                if (c < n && ++delta == 0)
                {
                    throw new RuntimeException("OVERFLOW: punycode encoding "
                            + label);
                }

                /*
                     * If c == n then Let q = delta
                     */
                if (c == n)
                {
                    int q = delta;

                    /*
                         * For k = base to infinity in steps of base do the
                         * following:
                         */
                    for (int k = 36;; k += 36)
                    {
                        /*
                             * Let t = tmin if k <= bias {+ tmin}, or tmax if k
                             * >= bias + tmax, or k - bias otherwise
                             */
                        final int t = k <= bias ? 1 : k >= bias + 26 ? 26
                                : k - bias;
                        /* If q < t then break */
                        if (q < t)
                            break;
                        /*
                             * Let digit = the code point for digit q - t in the
                             * basic code points
                             */
                        final int digit = t + ((q - t) % (36 - t));
                        /* Output the code point for digit digit */
                        sb.append((char) digitToChar(digit));
                        /* Let q = (q - t) div (base - t) */
                        q = (q - t) / (36 - t);
                    }
                    /*
                         * Output the code point for digit q
                         */

                    sb.append((char) digitToChar(q));
                    /*
                         * Let bias = adapt(delta, h + 1, test h equals
                         * b)
                         */
                    bias = adaptBias(delta, h + 1, h == b);
                    /* Let delta = 0 */
                    delta = 0;
                    /* Increment h */
                    ++h;
                }
            }
            /* Increment delta and n */
            ++delta;
            // n moves past m because every occurrence of m was handled in the pass above.
            ++n;
        }
        return sb.toString();
    }

    private static boolean isBasic(char c)
    {
        return c < 0x80;
    }

}
