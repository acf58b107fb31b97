/*
 * Receiver for stream events: the subscription's Disposable, items, completion and errors.
 */
package app.observer;

import io.reactivex.rxjava3.disposables.Disposable;

public interface Emitter<T> {

    void onError(Throwable err);

    void onComplete();

    void onSubscribe(Disposable d);

    void onNext(T data);
}
