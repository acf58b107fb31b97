package com.ralrilin.observer;

import io.selvarex.commons.CommonsUtils;

public class StateObservable<T> extends Observable<T> {

    protected T value;
    private Observable<T> derived;

    public StateObservable(T initialValue) {
        this.value = initialValue;
    }

    @Override
    public T getValue() {
        return value;
    }

    /**
     * Created once, on the first call. It is a view that exposes no setValue.
     */
    public Observable<T> asObservable() {
        if (derived == null) {
            derived = new DerivedObservable<>(this);
        }
        return derived;
    }

    public void setValue(T newValue) {
        // Equal values, including null to null, notify no one.
        if (CommonsUtils.equalsNullSafe(newValue, value)) {
            return;
        }

        T old = this.value;
        this.value = newValue;
        notifyObservers(old, newValue);
    }

}
