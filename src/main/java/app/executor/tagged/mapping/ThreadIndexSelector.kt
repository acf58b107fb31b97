package app.executor.tagged.mapping

/**
 * The result must lie in 0 until the thread count, or the task is dropped.
 */
interface ThreadIndexSelector {
    /**
     *  Generate thread number (or the index for list of threads)
     *  for given tag
     *
     *  @param tag Input tag to generate thread index for
     *  @return Thread index
     */
    fun indexFor(tag: String): Int
}
