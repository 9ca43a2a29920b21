/*
 * Supplies a time in milliseconds, leaving the clock to implementations.
 */
package app.core;

public interface TimestampSource {
    long getTimeMillis();
}
