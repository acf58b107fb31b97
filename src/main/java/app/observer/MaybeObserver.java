/*
 * Observer for subscription and error events only, with no completion callback.
 */
package app.observer;

import io.reactivex.rxjava3.disposables.Disposable;

public interface MaybeObserver<T> {

    void onError(Throwable err);

    void onSubscribe(Disposable d);
}
