/*
 * Wraps a Netty ExceptionEvent so callers read only its cause through getCause.
 */
package app.core;

import org.jboss.netty.channel.ExceptionEvent;

public class ErrorEvent {

    private final ExceptionEvent event;

    public ErrorEvent(ExceptionEvent event) {
        this.event = event;
    }

    public Throwable getCause() {
        return event.getCause();
    }
}
