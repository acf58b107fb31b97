/*
 * Extends TagExecutor and adds no members of its own.
 */
package app.executor.tagged

interface TagExecutorContract : TagExecutor
