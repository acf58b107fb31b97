/*
 * Runs a task on an executor chosen by its tag.
 */
package app.executor.tagged

interface TagExecutor {
    fun execute(tag: String, task: Runnable)

    val name: String
}
