package app.core;

import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

/**
 * The outcome of a write or close that may not have finished yet.
 */
public class Result {

    private final ChannelFuture future;

    public Result(ChannelFuture future) {
        this.future = future;
    }

    /**
     * False while the operation is still running.
     */
    public boolean isSuccess() {
        return future.isSuccess();
    }

    /**
     * The listener runs once the operation finishes, at once if it already has.
     */
    public void addListener(final ResultListener listener) {
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture f) throws Exception {
                listener.operationComplete(Result.this);
            }
        });
    }
}
