package app.core;

import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;

/**
 * Outbound framing: each written stream gets its length prepended in lengthFieldLength bytes.
 */
public class FrameEncoder extends LengthFieldPrepender {

    public FrameEncoder(int lengthFieldLength, boolean lengthIncludesLengthField) {
        super(lengthFieldLength, lengthIncludesLengthField);
    }
}
