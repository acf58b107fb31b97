package app.observer;

import app.subscription.SubscriptionHandle;

/**
 * Same signals as SimpleObserver. No method here uses the type parameter T.
 */
public interface GenericObserver<T> {

    void onError(Throwable err);

    void onComplete();

    void onSubscribe(SubscriptionHandle d);
}
