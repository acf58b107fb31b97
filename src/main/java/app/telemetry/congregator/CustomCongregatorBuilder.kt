/*
 * Checks a custom telemetry type before creating its CustomDataCongregator, and throws
 * RuntimeException on bad input.
 */
package app.telemetry.congregator

import android.content.Context
import kotlin.text.isBlank

class CustomCongregatorBuilder(
    private val context: Context,
    private val typeName: String,
    private val typeId: Int
) {

    fun build(): CustomDataCongregator {
        // Ids up to 999 are reserved, so 999 throws and 1000 builds. The name check runs only
        // after the id passes.
        if (typeId < 1000) throw RuntimeException("Invalid Custom Telemetry Data Type Id. Id ust be > 999.")
        if (typeName.isBlank()) throw RuntimeException("Invalid Custom Telemetry Name. Name of the telemetry type cannot be null, empty or blank.")
        return CustomDataCongregator(
            context,
            typeName,
            typeId
        )
    }

}
