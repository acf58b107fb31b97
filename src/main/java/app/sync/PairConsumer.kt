/*
 * Functional interface that takes two values and returns nothing, usable as a lambda.
 */
package app.sync

/**
 * Two-argument consumer.
 */
fun interface PairConsumer<K, V> {
    fun accept(k: K, v: V)
}
