/*
 * Builds the Room database file Telemetry.db from the application context, so a passed-in Activity
 * is not held. TelemetryDatabase.getDatabase calls create.
 */
package io.esper.telemetry.db

import android.content.Context
import androidx.room.Room

fun create(context: Context): TelemetryDatabase {

    return buildDatabase(context)

}

private fun buildDatabase(context: Context): TelemetryDatabase {

    return Room.databaseBuilder(context.applicationContext,
            TelemetryDatabase::class.java, "Telemetry.db")
            .build()

}
