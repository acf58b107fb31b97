/*
 * Abstract base class whose constructor takes a Context but does not store it.
 */
package com.ralrilin.tesseractAidlExecutor

import android.content.Context

abstract class AbstractAidlExecutor(
    context: Context
)
