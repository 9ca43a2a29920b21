/*
 * Wraps a Netty channel state event and exposes its channel as the app's Channel wrapper.
 */
package app.core;

import org.jboss.netty.channel.ChannelStateEvent;

/**
 * A session was opened or closed.
 */
public class ConnectEvent {

    private final ChannelStateEvent event;

    public ConnectEvent(ChannelStateEvent event) {
        this.event = event;
    }

    public Channel getChannel() {
        return new Channel(event.getChannel());
    }
}
