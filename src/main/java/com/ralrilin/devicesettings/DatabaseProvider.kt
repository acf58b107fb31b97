/*
 * Acts as a function value that looks up the application info DAO wrapper from the context each
 * time it is invoked.
 */
package com.ralrilin.devicesettings

import android.content.Context
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper

internal class DatabaseProvider(private val context: Context) : () -> ApplicationInfoDaoWrapper? {

    override fun invoke(): ApplicationInfoDaoWrapper? {
        return ApplicationInfoDaoWrapper.getInstance(context)
    }
}
