package app.core;

import org.jboss.netty.channel.DefaultChannelPipeline;

/**
 * The stages a session's bytes pass through, in order.
 */
public class Pipeline extends DefaultChannelPipeline {
}
