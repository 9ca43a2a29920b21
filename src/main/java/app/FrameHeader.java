package app;

/**
 * The session a decoded frame came in on.
 */
public class FrameHeader {
}
