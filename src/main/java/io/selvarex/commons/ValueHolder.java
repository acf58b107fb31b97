package io.selvarex.commons;

// A utility class to keep accessing and changing a variable thread safe.
public class ValueHolder<T> {
    /**
     * Each read or write locks this holder, but a get followed by a set is not atomic.
     */
    private T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    public synchronized T getValue() {
        return this.value;
    }

    public synchronized void setValue(T value) {
        this.value = value;
    }
}
