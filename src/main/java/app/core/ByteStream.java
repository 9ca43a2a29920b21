package app.core;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * A big-endian byte buffer with separate reader and writer positions, handing the work on to a
 * Netty ChannelBuffer.
 */
public class ByteStream {

    private final ChannelBuffer buffer;

    public ByteStream(ChannelBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * The Netty buffer underneath; reads and writes on either side are seen by both.
     */
    public ChannelBuffer getBuffer() {
        return buffer;
    }

    public void writeByte(int value) {
        buffer.writeByte(value);
    }

    public void writeShort(int value) {
        buffer.writeShort(value);
    }

    public void writeInt(int value) {
        buffer.writeInt(value);
    }

    public void writeLong(long value) {
        buffer.writeLong(value);
    }

    /**
     * Coordinates arrive as doubles and go on the wire as 4-byte floats.
     */
    public void writeFloat(double value) {
        buffer.writeFloat((float) value);
    }

    public void writeBytes(byte[] bytes) {
        buffer.writeBytes(bytes);
    }

    public byte readByte() {
        return buffer.readByte();
    }

    public short readUnsignedByte() {
        return buffer.readUnsignedByte();
    }

    public short readShort() {
        return buffer.readShort();
    }

    public int readUnsignedShort() {
        return buffer.readUnsignedShort();
    }

    public int readInt() {
        return buffer.readInt();
    }

    public long readLong() {
        return buffer.readLong();
    }

    public void readBytes(byte[] target) {
        buffer.readBytes(target);
    }

    /**
     * Copies the next length bytes into a stream of their own.
     */
    public ByteStream readBytes(int length) {
        return new ByteStream(buffer.readBytes(length));
    }

    public void skipBytes(int length) {
        buffer.skipBytes(length);
    }

    public void skip(int length) {
        skipBytes(length);
    }

    public void discardReadBytes() {
        buffer.discardReadBytes();
    }

    public int readerIndex() {
        return buffer.readerIndex();
    }

    public void writerIndex(int index) {
        buffer.writerIndex(index);
    }

    public int readableBytes() {
        return buffer.readableBytes();
    }

    public int available() {
        return readableBytes();
    }

    public int remaining() {
        return readableBytes();
    }

    /**
     * Marks the start of a frame, so rewind can return to it while the frame is incomplete.
     */
    public void mark() {
        buffer.markReaderIndex();
    }

    /**
     * Reads the 2-byte unsigned frame length.
     */
    public int readLength() {
        return buffer.readUnsignedShort();
    }

    public void rewind() {
        buffer.resetReaderIndex();
    }
}
