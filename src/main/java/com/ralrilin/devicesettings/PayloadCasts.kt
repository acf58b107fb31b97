/*
 * Casts any value to a StateEvent, or gives null otherwise.
 */
package com.ralrilin.devicesettings

import io.selvarex.commons.provisioning.StateEvent

inline fun Any.asStateDetails() : StateEvent? = this as? StateEvent
