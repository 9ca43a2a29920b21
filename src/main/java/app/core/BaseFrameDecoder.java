package app.core;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;

/**
 * Cuts the inbound bytes into frames. Netty keeps the bytes that arrive until decode returns a
 * frame; null means more bytes are needed.
 */
public abstract class BaseFrameDecoder extends org.jboss.netty.handler.codec.frame.FrameDecoder {

    @Override
    protected final Object decode(ChannelHandlerContext ctx, org.jboss.netty.channel.Channel channel,
            ChannelBuffer buffer) throws Exception {
        return decode(new Connection(), new Channel(channel), new ByteStream(buffer));
    }

    protected abstract Object decode(Connection connection, Channel channel, ByteStream buffer) throws Exception;
}
