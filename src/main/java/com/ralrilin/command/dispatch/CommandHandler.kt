package com.ralrilin.command.dispatch

import android.content.Context

import com.ralrilin.command.Command
import com.ralrilin.command.dispatch.strategy.CommandStrategyProvider

import app.logging2.Logger
/**
 * Dispatches a new Command based on the dispatching mechanism determined
 * by the current strategy for executing the command. We determine the
 * strategy on runtime via feature flag.
 */
object CommandHandler : CommandDispatcher {
	/**
	 * A null argument is logged and dropped, and task is then not run.
	 */
	override fun dispatch(context: Context?, command: Command?, task: Runnable?) {
		val tag: String = "CommandHandler"
		val methodName: String = "handleCommand"
		
		if (context == null) {
			Logger.error(tag, "$methodName: context is null. Skipping execution.")
			return
		}
		
		if (command == null) {
			Logger.error(tag, "$methodName: Command object is null. Skipping execution.")
			return
		}
		
		if (task == null) {
			Logger.error(tag, "$methodName: task is null. Skipping execution.")
			return
		}
		
		// The strategy is looked up on every dispatch, so a remote config change applies from the
		// next command on.
		CommandStrategyProvider.getStrategy(context).execute(command, task)
	}
}
