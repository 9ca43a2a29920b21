package core;

import rx.functions.Action1;

/**
 * Receives each value a stream emits, in call(value).
 */
public interface Consumer<T> extends Action1<T> {
}
