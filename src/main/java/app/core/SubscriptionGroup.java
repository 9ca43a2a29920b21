package app.core;

import core.CompositeSubscription;

/**
 * The group of loads a screen holds while it is shown; cleared when it is paused.
 */
public class SubscriptionGroup extends CompositeSubscription {
}
