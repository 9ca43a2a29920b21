package app.core;

import java.util.concurrent.TimeUnit;

import core.Consumer;
import rx.Observable;
import rx.Scheduler;
import rx.observables.BlockingObservable;

/**
 * A stream of query results: a live query emits its current result on subscription and again
 * after every write to its table. Hands on to an RxJava 1 Observable.
 */
public class ResultStream<T> {
    private final Observable<T> observable;

    ResultStream(Observable<T> observable) {
        this.observable = observable;
    }

    public ResultStream<T> subscribeOn(Scheduler scheduler) {
        return new ResultStream<>(observable.subscribeOn(scheduler));
    }

    public ResultStream<T> observeOn(Scheduler scheduler) {
        return new ResultStream<>(observable.observeOn(scheduler));
    }

    public <R> ResultStream<R> map(ListTransform<? super T, ? extends R> transform) {
        return new ResultStream<R>(observable.map(transform));
    }

    /**
     * Skips a result equal to the one before it.
     */
    public ResultStream<T> distinctUntilChanged() {
        return new ResultStream<>(observable.distinctUntilChanged());
    }

    /**
     * Passes a result on only once no newer one came within the given time.
     */
    public ResultStream<T> debounce(long timeout, TimeUnit unit) {
        return new ResultStream<>(observable.debounce(timeout, unit));
    }

    public LoadSubscription subscribe(Consumer<? super T> consumer) {
        return new LoadSubscription(observable.subscribe(consumer));
    }

    public BlockingObservable<T> toBlocking() {
        return observable.toBlocking();
    }

    public BlockingObservable<T> blocking() {
        return toBlocking();
    }
}
