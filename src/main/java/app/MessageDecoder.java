package app;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;

/**
 * Turns each inbound frame into one message. A null result drops the frame: nothing is passed
 * on to the next stage.
 */
public abstract class MessageDecoder extends OneToOneDecoder {

    @Override
    protected final Object decode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception {
        return decode(new ChannelContext(), new FrameHeader(), msg);
    }

    protected abstract Object decode(ChannelContext ctx, FrameHeader header, Object m) throws Exception;
}
