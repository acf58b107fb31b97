package com.ralrilin.lazy

open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {

    @Volatile
    private var value: T? = null
    private var creator: ((A) -> T)? = creator

    fun getInstance(arg: A): T = getOrCreate(arg)

    fun getOrCreate(arg: A): T {
        val i: T? = value
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2: T? = value
            if (i2 == null) {
                value = creator!!(arg)
                creator = null
                value!!
            } else {
                i2
            }
        }
    }
}
