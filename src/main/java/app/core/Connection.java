package app.core;

/**
 * The place of a handler in the session's pipeline.
 */
public class Connection {
}
