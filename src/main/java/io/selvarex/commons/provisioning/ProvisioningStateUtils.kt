package io.selvarex.commons.provisioning

fun isProvisioningBegunForState(intState: Int): Boolean {
    // An intState matching no ProvisioningState gives null, so it counts as not begun.
    return fromIntState(intState)?.provisioningBegun ?: false
}

//This function will be used to check if we are onboarded or we are in provisioning
// Onboarded means intState equals ONBOARDED; provisioning means the matching state has provisioningBegun set
fun isOnboardedOrProvisioning(intState: Int): Boolean {
    // ONBOARDED has provisioningBegun false, so it needs its own check.
    return intState == ProvisioningState.ONBOARDED.intState || isProvisioningBegunForState(intState)
}

fun Any?.asStateEvent(): StateEvent? {
    return this as? StateEvent
}

fun fromIntState(intState: Int): ProvisioningState? {
    // Scans in declaration order, so the first matching intState wins.
    return ProvisioningState.values().firstOrNull { it.intState == intState }
}
