/*
 * Observer for subscription, completion and error events, with no item callback.
 */
package app.observer;

import io.reactivex.rxjava3.disposables.Disposable;

public interface GenericObserver<T> {

    void onError(Throwable err);

    void onComplete();

    void onSubscribe(Disposable d);
}
