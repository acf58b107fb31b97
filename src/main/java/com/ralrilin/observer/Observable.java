package com.ralrilin.observer;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A class that can be observed for changes on some underlying data.
 * <p>
 * Observers are notified on a shared cached thread pool.
 *
 * @param <T> type of the data
 */
public abstract class Observable<T> {

    /**
     * Every observer callback runs as a separate task on this shared pool, so order across
     * observers or across successive changes is not guaranteed.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Runnable NO_OP = () -> {};

    protected final ArrayList<Observer<T>> observers = new ArrayList<>();

    private Runnable onActive = NO_OP;
    private Runnable onIdle = NO_OP;

    /**
     * Adds an Observer to the current Observable.
     * The observer will trigger when the value changes.
     * <p>
     * The current value, if any, is posted to the observer right away.
     */
    public void observe(Observer<T> observer) {
        observe(observer, true);
    }

    public void observe(Observer<T> observer, boolean postCurrentValue) {
        synchronized (observers) {
            boolean wasIdle = observers.isEmpty();
            observers.add(observer);

            // onActive runs only when the first observer is added to an empty list.
            if (wasIdle) {
                executor.submit(onActive);
            }
        }

        // Posted synchronously on the caller's thread with oldValue null, outside the lock. A null
        // current value is not posted.
        if (postCurrentValue) {
            T value = getValue();
            if (value != null) {
                observer.onChanged(null, value);
            }
        }
    }

    protected void notifyObservers(T oldValue, T newValue) {
        synchronized (observers) {
            for (Observer<T> o : observers) {
                executor.submit(() -> o.onChanged(oldValue, newValue));
            }
        }
    }

    public abstract T getValue();

    public boolean hasValue() {
        return getValue() != null;
    }

    /**
     * Clear all subscribers - but do not send null value
     */
    public void clear() {
        synchronized (observers) {
            observers.clear();
            // onIdle is submitted even when the list was already empty.
            executor.submit(onIdle);
        }
    }

    public void removeObserver(Observer<T> observer) {
        synchronized (observers) {
            observers.remove(observer);
            if (observers.isEmpty()) {
                executor.submit(onIdle);
            }
        }
    }

    public void setOnIdle(Runnable onIdle) {
        // Null becomes NO_OP so executor.submit never receives null.
        if (onIdle == null) {
            onIdle = NO_OP;
        }
        this.onIdle = onIdle;
    }

    public void setOnActive(Runnable onActive) {
        if (onActive == null) {
            onActive = NO_OP;
        }
        this.onActive = onActive;
    }

    public interface Observer<T> {
        void onChanged(T oldValue, T newValue);
    }

}
