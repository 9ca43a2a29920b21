package app.core;

import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;

/**
 * Outbound framing: each written stream gets its length prepended in lengthFieldLength bytes.
 */
public class FrameSettings extends LengthFieldPrepender {

    public FrameSettings(int lengthFieldLength, boolean lengthIncludesLengthField) {
        super(lengthFieldLength, lengthIncludesLengthField);
    }
}
