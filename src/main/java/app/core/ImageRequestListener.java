package app.core;

/**
 * The listener type image requests take; the same contract as {@link core.ImageLoadListener}.
 */
public interface ImageRequestListener<T, R> extends core.ImageLoadListener<T, R> {
}
