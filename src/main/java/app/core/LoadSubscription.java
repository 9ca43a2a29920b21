package app.core;

import core.Subscription;

/**
 * The subscription of a running query stream; unsubscribing stops its deliveries.
 */
public class LoadSubscription implements Subscription {
    private final rx.Subscription subscription;

    LoadSubscription(rx.Subscription subscription) {
        this.subscription = subscription;
    }

    @Override
    public void unsubscribe() {
        subscription.unsubscribe();
    }

    @Override
    public boolean isUnsubscribed() {
        return subscription.isUnsubscribed();
    }
}
