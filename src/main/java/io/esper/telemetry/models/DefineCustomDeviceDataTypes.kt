/*
 * Lets callers add their own device data types and pick a DataCongregator for each one.
 */
package io.esper.telemetry.models

import app.telemetry.congregator.DataCongregator

interface DefineCustomDeviceDataTypes {
    val allCustomDeviceDataTypes: List<DeviceDataType>
    fun getDataCongregatorForType(deviceDataType: DeviceDataType): DataCongregator
}
