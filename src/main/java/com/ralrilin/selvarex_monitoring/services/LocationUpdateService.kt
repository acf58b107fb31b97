package com.ralrilin.selvarex_monitoring.services

/**
 * @see LocationUpdateService2
 */
class LocationUpdateService : LocationUpdateService2()
