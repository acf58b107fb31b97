/*
 * Abstract holder for a setting's title, description, icon and order.
 */
package com.ralrilin.settings.items.accessibility

abstract class BaseSettingItem(
    val title: String,
    val description: String,
    val icon: Int,
    val order: Int) {

}
