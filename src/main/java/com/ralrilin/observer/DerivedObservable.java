package com.ralrilin.observer;

public class DerivedObservable<T> extends Observable<T> {

    private final StateObservable<T> source;

    public DerivedObservable(StateObservable<T> source) {
        this.source = source;
        // Stays registered with the source for good, so source changes are relayed to this
        // object's observers.
        this.source.observe(this::notifyObservers);
    }

    @Override
    public T getValue() {
        return source.value;
    }
}
