/*
 * Creates BaseDashboardViewModel instances for a ViewModelProvider. It passes each instance the
 * same four dependencies the factory was built with.
 */
package com.ralrilin.elrarex.viewmodels

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper
import io.selvarex.commons.DispatcherProvider
import io.selvarex.commons.SharedDataStore

class BaseDashboardViewModelFactory(
    private val applicationInfoDaoWrapper: ApplicationInfoDaoWrapper,
    private val application: Application,
    private val esperSharedDataDBWrapper: SharedDataStore,
    private val coroutineDispatcherProvider: DispatcherProvider
) : ViewModelProvider.Factory {
    /**
     * Any class assignable from BaseDashboardViewModel gets a new instance, cast unchecked to T.
     * Every other requested class ends in IllegalArgumentException.
     */
    override fun <T : ViewModel > create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(BaseDashboardViewModel::class.java)) {
            return BaseDashboardViewModel(
                applicationInfoDaoWrapper,
                application,
                esperSharedDataDBWrapper,
                coroutineDispatcherProvider
            )  as T
        }
        throw IllegalArgumentException("ViewModel Not Found")
    }
}
