/*
 * Holds account limits read by Gson; maxAccounts is written as "maxAccount" and also read from
 * "max_account".
 */
package com.ralrilin.elrarex.models.device_template

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AccountsRestrictions(
        @field:Expose val id: String,
        @field:Expose @field:SerializedName(value = "maxAccount", alternate = ["max_account"]) val maxAccounts: Int,
        @field:Expose val emails: List<String>,
        @field:Expose val domains: List<String>) {

}
