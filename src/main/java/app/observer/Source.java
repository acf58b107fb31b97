/*
 * Functional producer that is handed an Emitter when subscribed and can push events into it.
 */
package app.observer;

@FunctionalInterface
public interface Source<T> {
    void subscribe(Emitter<? super T> emitter);
}
