/*
 * An exception type that carries only a message, with no cause.
 */
package io.selvarex.commons.exception

class CommonsException(message: String) : Exception(message)
