/*
 * Functional interface taking two values, which fetchDeviceGroupDetails uses with a Boolean and
 * DeviceGroupDetails.
 */
package io.esper.telemetry.init

fun interface PairConsumer<T,U> {

    fun accept(t: T,u: U)

}
