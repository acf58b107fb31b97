package com.ralrilin.selvarex_monitoring.services

import io.esper.telemetry.datasource.location.LocationService

/**
 * @see LocationService
 */
class LocationUpdateService : LocationService()
