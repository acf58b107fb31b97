/*
 * Chooses the ExecutionStrategy that runs commands, based on a remote-config string. The string is
 * read again on every call and defaults to tag-based.
 */
package com.ralrilin.command.dispatch.strategy

import android.content.Context

import com.ralrilin.command.strategy.ExecutionStrategy
import com.ralrilin.command.strategy.ParallelStrategy
import com.ralrilin.command.strategy.SequentialStrategy
import com.ralrilin.command.strategy.TagBasedStrategy

import app.logging2.Logger
import remoteconfig.RemoteManager

/**
 * Provides the CommandHandlingStrategy
 */
object CommandStrategyProvider {
	/**
	 * Remembers the last name read only so that a change is logged once rather than on every call.
	 */
	private var lastStrategy: String? = null
	
	fun getStrategy(context: Context): ExecutionStrategy {
		val strategyName = RemoteManager.getInstance(context)
			.getStringWithDefault(
				"esper.dpc.command.handlingStrategy",
				"tag-based"
			)
		
		if (lastStrategy == null || lastStrategy != strategyName) {
			Logger.debug("CommandHandlingStrategyProvider",
				"getStrategy: command handling strategy = $strategyName")
			lastStrategy = strategyName
		}
		
		// An unrecognised name, such as "fifo", is logged and falls back to TagBasedStrategy.
		return when (strategyName) {
			"sequential" -> SequentialStrategy
			"parallel" -> ParallelStrategy
			"tag-based" -> TagBasedStrategy
			else -> {
				Logger.debug("CommandHandlingStrategyProvider", "getStrategy: $strategyName " +
						"is not a known command handling strategy. Falling back to default strategy: tag-based")
				TagBasedStrategy
			}
		}
	}
}
