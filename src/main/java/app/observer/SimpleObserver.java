/*
 * Non-generic observer for subscription, completion and error events, without items.
 */
package app.observer;

import io.reactivex.rxjava3.disposables.Disposable;

public interface SimpleObserver {

    void onError(Throwable err);

    void onComplete();

    void onSubscribe(Disposable d);
}
