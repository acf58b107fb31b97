/*
 * Subclass of AbstractAidlExecutor that only forwards its Context to the base.
 */
package com.ralrilin.tesseractAidlExecutor

import android.content.Context

class GetSystemWritePermission (context: Context) :
    AbstractAidlExecutor (context)
