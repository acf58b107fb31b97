/*
 * Holds personal_accounts_limit_value as an integer from JSON; it is null when absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class PersonalAccountsSettings(
        @SerializedName("personal_accounts_limit_value")
        val personalAccountsLimitValue: Int? = null
)
