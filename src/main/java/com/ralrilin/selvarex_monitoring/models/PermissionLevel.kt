/*
 * Permission tiers whose constant names serve as keys into the remote config permission map.
 */
package com.ralrilin.selvarex_monitoring.models

enum class PermissionLevel {
    RUNTIME,
    APPOPS,
    SUPERVISOR
}
