package app;

import org.jboss.netty.channel.ChannelHandlerContext;

/**
 * The place of a decoder in the session's pipeline.
 */
public class ChannelContext {

    private final ChannelHandlerContext context;

    public ChannelContext(ChannelHandlerContext context) {
        this.context = context;
    }

    public ChannelHandlerContext getContext() {
        return context;
    }
}
