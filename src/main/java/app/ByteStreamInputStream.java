package app;

import app.core.ByteStream;

import org.jboss.netty.buffer.ChannelBufferInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream's readable bytes, from its reader position to its writer position at the time
 * of construction.
 */
public class ByteStreamInputStream extends InputStream {

    private final InputStream in;

    public ByteStreamInputStream(ByteStream stream) {
        this.in = new ChannelBufferInputStream(stream.getBuffer());
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }
}
