package app.core;

/**
 * Thrown for a colour string that cannot be parsed.
 */
public class InvalidColorException extends IllegalArgumentException {
    public InvalidColorException(String message) {
        super(message);
    }
}
