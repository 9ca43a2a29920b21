package app.core;

import org.jboss.netty.buffer.ChannelBuffers;

public class ByteStreamFactory {

    private ByteStreamFactory() {
    }

    /**
     * An empty big-endian stream that grows as it is written.
     */
    public static ByteStream create() {
        return new ByteStream(ChannelBuffers.dynamicBuffer());
    }

    public static ByteStream createSized(int size) {
        return new ByteStream(ChannelBuffers.dynamicBuffer(Math.max(size, 1)));
    }

    /**
     * A stream reading the given bytes, shared and not copied.
     */
    public static ByteStream create(byte[] bytes) {
        return new ByteStream(ChannelBuffers.wrappedBuffer(bytes));
    }

    /**
     * Hex of the readable bytes, leaving the reader position where it is.
     */
    public static String dump(ByteStream stream) {
        return ChannelBuffers.hexDump(stream.getBuffer());
    }
}
