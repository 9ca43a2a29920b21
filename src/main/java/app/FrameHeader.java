package app;

import org.jboss.netty.channel.Channel;

/**
 * The session a decoded frame came in on.
 */
public class FrameHeader {

    private final Channel channel;

    public FrameHeader(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
