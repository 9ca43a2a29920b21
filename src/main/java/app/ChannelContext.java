package app;

/**
 * The place of a decoder in the session's pipeline.
 */
public class ChannelContext {
}
