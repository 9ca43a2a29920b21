package app.core;

/**
 * An open socket session.
 */
public class Channel {

    private final org.jboss.netty.channel.Channel channel;

    public Channel(org.jboss.netty.channel.Channel channel) {
        this.channel = channel;
    }

    /**
     * Queues the stream for writing; the result tells when it has gone out.
     */
    public Result write(ByteStream stream) {
        return new Result(channel.write(stream.getBuffer()));
    }

    public boolean isOpen() {
        return channel.isOpen();
    }

    public Result close() {
        return new Result(channel.close());
    }
}
