package app.core;

import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

import java.util.concurrent.Executor;

/**
 * One connecting thread and one I/O thread, both taken from the given executor.
 */
public class EventGroup extends NioClientSocketChannelFactory {

    public EventGroup(Executor executor) {
        super(executor, executor, 1, 1);
    }
}
