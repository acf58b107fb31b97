/*
 * Reads Google services settings. The Play Store, Assistant, EMM and account-limit values are live
 * policy state. FRP accounts, emails and domains are lists read from the repository by key.
 */
package com.ralrilin.security

import android.content.Context
import com.ralrilin.devicesettings.BlueprintRepository
import com.ralrilin.elrarex.models.device_template.blueprint.SecurityPolicy
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.PolicyUtils

/**
 * Reads raw values used to populate the GoogleServices policy section of a Blueprint.
 */
object GoogleServicesReader {

    fun isPlayStoreDisabled(context: Context): Boolean =
            PolicyUtils.isPlayStoreDisabled(context)

    fun isGoogleAssistantDisabled(context: Context): Boolean =
            PolicyUtils.isGoogleAssistantDisabled(context)

    fun isGoogleEmmAvailable(context: Context): Boolean =
            DpcUtils.isGoogleEmmAvailable(context)

    /**
     * Returns an Int with no null case, unlike the list readers below.
     */
    fun getMaxAccountsRestriction(context: Context): Int =
            PolicyUtils.getMaxAccounts(context)

    /**
     * The stored key is "frp_googles"; null means no list was saved.
     */
    fun getFrpAccounts(context: Context): List<SecurityPolicy.FrpAccount>? =
            BlueprintRepository.getInstance(context).getListByName("frp_googles")

    fun getEmails(context: Context): List<String>? =
            BlueprintRepository.getInstance(context).getListByName("emails")

    /**
     * Domains and emails are stored as separate string lists under their own keys.
     */
    fun getDomains(context: Context): List<String>? =
            BlueprintRepository.getInstance(context).getListByName("domains")
}
