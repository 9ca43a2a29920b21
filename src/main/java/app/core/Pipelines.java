package app.core;

import org.jboss.netty.channel.ChannelHandler;

public class Pipelines {

    private Pipelines() {
    }

    /**
     * Inbound bytes pass the stages in the given order, outbound ones in reverse; each stage sees
     * only its own direction.
     */
    public static Pipeline build(ChannelHandler... stages) {
        Pipeline pipeline = new Pipeline();
        for (int i = 0; i < stages.length; i++) {
            pipeline.addLast("stage" + i, stages[i]);
        }
        return pipeline;
    }
}
