package com.ralrilin.elrarex.activities

import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Action of a snackbar that only closes it. */
class SnackbarDismissListener(private val snackbar: Snackbar?) : View.OnClickListener {
    override fun onClick(v: View?) {
        snackbar?.dismiss()
    }
}
