/*
 * Two speed categories that commands are sorted into for dispatching.
 */
package com.ralrilin.command.dispatch.speed

enum class CommandSpeed {
	SLOW, FAST
}
