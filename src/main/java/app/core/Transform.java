package app.core;

/**
 * Turns one value into another, such as a cursor row into an entity.
 */
public interface Transform<T, R> {
    R apply(T value);
}
