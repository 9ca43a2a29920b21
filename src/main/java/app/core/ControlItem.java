package app.core;

/**
 * One record of the server's controls packet, as UserButtons.parseMessages returns it.
 */
public interface ControlItem {
}
