package core;

/**
 * Holds several subscriptions; clear and unsubscribe cancel every one held. Hands on to RxJava's
 * CompositeSubscription.
 */
public class CompositeSubscription implements Subscription {
    private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public void add(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * Unsubscribes the given subscription if it is held.
     */
    public void remove(Subscription subscription) {
        subscriptions.remove(subscription);
    }

    /**
     * Unsubscribes and drops every held subscription; the composite stays usable.
     */
    public void clear() {
        subscriptions.clear();
    }

    @Override
    public void unsubscribe() {
        subscriptions.unsubscribe();
    }

    @Override
    public boolean isUnsubscribed() {
        return subscriptions.isUnsubscribed();
    }
}
