package app.core;

import org.jboss.netty.channel.MessageEvent;

public class PacketEvent {

    private final MessageEvent event;

    public PacketEvent(MessageEvent event) {
        this.event = event;
    }

    /**
     * The message as the last decoder of the pipeline produced it.
     */
    public Object getPacket() {
        return event.getMessage();
    }
}
