/*
 * Exposes airplane mode as a toggle whose description, icon and active state are read from
 * AirplaneModeUtil on every call, so they track the current device state; setActive writes through
 * the same utility.
 */
package com.ralrilin.settings.items

import android.content.Context
import android.os.Bundle

import com.elrarex.knox.KnoxUtils
import com.ralrilin.accessibility2.AirplaneModeUtil
import com.ralrilin.elrarex.manager.SupervisorManager

import io.selvarex.elrarex.R

class AirplaneModeSettingItem(private val context: Context) :
    ToggleSettingItem(context.getString(R.string.airplane_mode),
        context.getString(R.string.airplane_mode_desc),
        R.drawable.ic_airplane_mode_off) {

    override fun getDescription(): String {
        return if (AirplaneModeUtil.isAirplaneModeOn(context)) {
            context.getString(R.string.on)
        } else {
            context.getString(R.string.off)
        }
    }

    override fun getIconRes():
            Int = if (AirplaneModeUtil.isAirplaneModeOn(context)) R.drawable.ic_airplane_mode_on else R.drawable.ic_airplane_mode_off

    /**
     * Available when the supervisor holds its required permissions, or else when the device
     * management extension is both supported and activated.
     */
    override fun isAvailable(): Boolean  = !SupervisorManager.lacksRequiredPermissions(context)
            || KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(context)

    /**
     * Both launch methods do nothing, so this item is used only through isActive and setActive.
     */
    override fun launch(context: Context?) {}

    override fun launchForResult(context: Context?, bundle: Bundle) {}

    override fun isActive(): Boolean = AirplaneModeUtil.isAirplaneModeOn(context)

    override fun setActive(state: Boolean) {
        AirplaneModeUtil.setAirplaneMode(context, state)
    }
}
