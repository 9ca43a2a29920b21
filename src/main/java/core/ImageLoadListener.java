package core;

import app.core.LoadTarget;

/**
 * Hears how an image load ends. Returning true means the listener handled the result itself and
 * the target is left untouched.
 *
 * @param <T> the model loaded, such as a URL string
 * @param <R> the loaded resource
 */
public interface ImageLoadListener<T, R> {

	boolean onException(Exception e, T model, LoadTarget<R> target, boolean isFirstResource);

	boolean onResourceReady(R resource, T model, LoadTarget<R> target, boolean isFromMemoryCache,
			boolean isFirstResource);
}
