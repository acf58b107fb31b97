package com.ralrilin.elrarex.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.logging2.Logger

/** OK of the "update available" dialog: opens the store page of the package to update. */
class DialogConfirmListener(private val context: Context, private val packageName: String) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.errorWithThrowable("DialogConfirmListener", "no store app for $packageName", e)
        }
        dialog?.dismiss()
    }
}
