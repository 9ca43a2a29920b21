package app.core;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;

/**
 * Builds a fresh pipeline for each new session.
 */
public abstract class PipelineFactory implements ChannelPipelineFactory {

    public abstract Pipeline create() throws Exception;

    @Override
    public final ChannelPipeline getPipeline() throws Exception {
        return create();
    }
}
