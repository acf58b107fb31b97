package app.observer;

import app.subscription.SubscriptionHandle;

/**
 * Carries no values. It receives only subscription, error and completion signals.
 */
public interface SimpleObserver {

    void onError(Throwable err);

    void onComplete();

    void onSubscribe(SubscriptionHandle d);
}
