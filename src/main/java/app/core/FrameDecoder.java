package app.core;

public class FrameDecoder extends BaseFrameDecoder {

    @Override
    protected Object decode(Connection connection, Channel channel, ByteStream buffer) throws Exception {
        // Fewer than 2 bytes cannot hold the header and the length.
        if (buffer.remaining() < 2) {
            return null;
        }
        buffer.mark();

        int size = buffer.readLength();
        // A length of 0 means a 4-byte length follows. Example: 0 followed by 300 reads a 300-byte
        // frame.
        if (size == 0) {
            if (buffer.remaining() < 4) {
                // extended 4-byte length not yet available, must wait
                buffer.rewind();
                return null;
            }
            size = buffer.readInt();
        }

        if (buffer.remaining() < size) {
            // incomplete packet, must wait
            buffer.rewind();
            return null;
        }

        // carve out a piece!
        return buffer.readBytes(size);
    }
}
