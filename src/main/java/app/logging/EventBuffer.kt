package app.logging

import android.content.Context
import io.esper.analytics.models.Event

/**
 * Client side of MessengerService for analytics events: each event goes to the service, which
 * hands it to AnalyticsManager. Events given before the bind completes are sent as one batch.
 */
object EventBuffer : ServiceChannel(181, "GoldenEyeMessageToBeLogged", 182, "GoldenEyeMessagesToBeLogged") {
    fun dispatch(event: Event, context: Context) {
        sendItem(event, context)
    }
}
