package app.observer;

import app.subscription.SubscriptionHandle;

/**
 * Has no completion or value callback. Only subscription and error are signalled.
 */
public interface MaybeObserver<T> {

    void onError(Throwable err);

    void onSubscribe(SubscriptionHandle d);
}
