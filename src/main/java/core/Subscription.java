package core;

/**
 * A running subscription that can be cancelled; the RxJava 1 subscription under the project's name.
 */
public interface Subscription extends rx.Subscription {
}
