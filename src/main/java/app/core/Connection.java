package app.core;

import org.jboss.netty.channel.ChannelHandlerContext;

/**
 * The place of a handler in the session's pipeline.
 */
public class Connection {

    private final ChannelHandlerContext context;

    public Connection(ChannelHandlerContext context) {
        this.context = context;
    }

    public ChannelHandlerContext getContext() {
        return context;
    }
}
