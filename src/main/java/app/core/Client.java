package app.core;

import org.jboss.netty.bootstrap.ClientBootstrap;

/**
 * Opens client sockets on the threads of its event group.
 */
public class Client extends ClientBootstrap {

    public Client(EventGroup group) {
        super(group);
    }
}
