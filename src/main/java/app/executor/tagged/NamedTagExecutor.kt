/*
 * Sends each tagged task to one of the single-worker pools, chosen by the tag's hash, so tasks
 * sharing a tag run one at a time.
 */
package app.executor.tagged

import app.executor.tagged.mapping.ThreadIndexSelector
import kotlin.math.abs

class NamedTagExecutor(private val executorName: String, executorThreadCount: Int) :
    AbstractTagExecutor(executorThreadCount) {
    override val name: String
        get() = executorName

    override fun execute(tag: String, task: Runnable) {
        assignThreadAndExecuteTask(tag, task)
    }

    override val indexSelector: ThreadIndexSelector by lazy {
        object : ThreadIndexSelector {
            /**
             * The remainder keeps the hash's sign, so -7 % 3 gives -1 and abs makes it 1, inside 0
             * until the thread count.
             */
            override fun indexFor(tag: String): Int = abs(tag.hashCode() % getThreadCount())
        }
    }
}
