/*
 * Lazily builds one instance from the first argument given, using double-checked locking so that
 * creation runs at most once.
 */
package com.ralrilin.lazy

open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {

    @Volatile
    private var value: T? = null
    private var creator: ((A) -> T)? = creator

    fun getInstance(arg: A): T = getOrCreate(arg)

    fun getOrCreate(arg: A): T {
        val existing: T? = value
        if (existing != null) {
            return existing
        }

        // The value is checked again under the lock; after creation the creator is dropped and any
        // later argument is ignored.
        return synchronized(this) {
            val current: T? = value
            if (current == null) {
                value = creator!!(arg)
                creator = null
                value!!
            } else {
                current
            }
        }
    }
}
