/*
 * Holds a Gson-mapped list of managed app configurations: a total count plus its results.
 */
package com.ralrilin.elrarex.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ManagedAppConfigurationList(
    @SerializedName("count") @Expose val count: Int?,
    @SerializedName("results") @Expose val configList: List<ManagedAppConfigurationRequest>?
)
