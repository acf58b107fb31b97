/*
 * Declares an empty, open class visible only within its module.
 */
package io.selvarex.commons

internal open class ReservedHolder
