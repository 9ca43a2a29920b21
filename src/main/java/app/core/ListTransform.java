package app.core;

import rx.functions.Func1;

/**
 * Maps each value of a stream, typically a whole list of rows, to a new value in call(value).
 */
public interface ListTransform<T, R> extends Func1<T, R> {
}
