/*
 * Turns Netty's upstream channel callbacks into four abstract hooks that a subclass implements:
 * connected, disconnected, error and packet. Each callback wraps the Netty event in the app's own
 * event type and passes a fresh, empty Connection, so the hooks share no per-call state.
 */
package app.core;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * The last stage of a pipeline: receives the session's state changes, errors and decoded packets.
 * onDisconnected follows only a session that was connected; a failed connect reports onError
 * alone.
 */
public abstract class BaseConnection extends SimpleChannelUpstreamHandler {

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        // Because super is not called, Netty does not pass these events on to later handlers.
        onConnected(new Connection(), new ConnectEvent(e));
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        onDisconnected(new Connection(), new ConnectEvent(e));
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        onError(new Connection(), new ErrorEvent(e));
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        // Each message that reaches this stage is handed on as one PacketEvent.
        onPacket(new Connection(), new PacketEvent(e));
    }

    public abstract void onConnected(Connection connection, ConnectEvent event) throws Exception;

    public abstract void onDisconnected(Connection connection, ConnectEvent event) throws Exception;

    public abstract void onError(Connection connection, ErrorEvent event) throws Exception;

    public abstract void onPacket(Connection connection, PacketEvent event) throws Exception;
}
