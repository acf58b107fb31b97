package com.ralrilin.command.dispatch

import android.content.Context

import com.ralrilin.command.Command

/**
 * A simple contract for classes that want to provide a way to dispatch or prioritise incoming commands.
 */
interface CommandDispatcher {
	/**
	 * Implementations decide how and when task runs for command, and every argument may be null.
	 */
	fun dispatch(context: Context?, command: Command?, task: Runnable?)
}
