/*
 * Subclass of AbstractAidlExecutor that only forwards its Context to the base.
 */
package com.ralrilin.tesseractAidlExecutor

import android.content.Context

class GetIsAdbSupported (context: Context) :
    AbstractAidlExecutor (context)
