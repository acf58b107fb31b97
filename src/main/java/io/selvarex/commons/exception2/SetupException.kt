/*
 * Checked-style exception that only forwards its message string to Exception.
 */
package io.selvarex.commons.exception2

class SetupException(message: String) : Exception(message)
