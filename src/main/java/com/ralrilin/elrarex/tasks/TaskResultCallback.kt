package com.ralrilin.elrarex.tasks

/**
 * Told once a sync task ends, with the errors it gathered (none given when there are none).
 */
interface TaskResultCallback {
    fun onResult(errorFileList: List<String?>? = null)
}
