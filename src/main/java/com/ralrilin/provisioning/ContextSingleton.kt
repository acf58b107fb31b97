package com.ralrilin.provisioning

import android.content.Context
import com.ralrilin.lazy.SingletonHolder

/**
 * Constructor is private; obtain the single instance through the companion.
 */
class ContextSingleton private constructor(context: Context) : BaseOnboardingCoordinator (context) {

    // Holds the single instance, created from a Context on first use
    companion object : SingletonHolder<ContextSingleton, Context>(::ContextSingleton)
}
