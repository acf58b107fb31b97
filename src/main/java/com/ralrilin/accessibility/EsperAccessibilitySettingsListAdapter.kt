/*
 * Shows a list of accessibility settings in a RecyclerView and picks a row layout from each item's
 * order: switch rows for BoolSetting, spinner rows for IntSetting, and a generic row for anything
 * else. Binding applies the stored value while a do-nothing listener is attached, and only then
 * attaches the real listener, so the stored value is applied with no update listener in place. An
 * update runs the setting's validate on the io dispatcher. Back on main, it sets the widget and
 * refreshes either that one row or, for switches with certain titles, the whole list. All spinner
 * rows share the one displaySizeAdapter passed in.
 */
package com.ralrilin.accessibility

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.logging2.Logger
import com.ralrilin.settings.aboutphone.GenericItemViewHolder
import com.ralrilin.settings.aboutphone.SpinnerItemViewHolder
import com.ralrilin.settings.aboutphone.SwitchItemViewHolder
import com.ralrilin.settings.items.accessibility.BaseSettingItem
import com.ralrilin.settings.items.accessibility.IntSetting
import com.ralrilin.settings.items.accessibility.BoolSetting
import io.selvarex.commons.DispatcherAccess
import io.selvarex.elrarex.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * items is read by position on every call and handed whole to each view holder, so it must not
 * change size without a matching notify call. displaySizeAdapter supplies the options for every
 * spinner row.
 */
class EsperAccessibilitySettingsListAdapter(
    private val context: Context,
    private val items: List<BaseSettingItem>,
    private val displaySizeAdapter: ArrayAdapter<CharSequence>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Tag for the debug lines logged after a setting validates.
     */
    private val logTag: String = "EsperAccessibilitySettingsListAdapter"

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // This mapping must stay in step with onCreateViewHolder and onBindViewHolder. The casts
        // there expect an order 0 item to be a BoolSetting and an order 1
        // item to be a spinner item, and they throw otherwise.
        return when (item.order) {
            0 -> 0
            1 -> 1
            else -> -1
        }
    }

    /**
     * Rows whose order is neither 0 nor 1 get view type -1 and a GenericItemViewHolder, and
     * nothing is bound to them here. For example, an item with order 2 shows only its inflated
     * default layout.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (item.order) {
            0 -> bindSwitchItem(holder as SwitchItemViewHolder, item as BoolSetting, position)
            1 -> bindSpinnerItem(holder as SpinnerItemViewHolder, item as IntSetting, position)
            else -> {
                // Do nothing. Default case.
            }
        }
    }

    /**
     * The parent is passed to inflate only for layout params. attachToRoot is false because the
     * RecyclerView adds the view to itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                // Inflate view for SWITCH_ITEM
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.esper_accessibility_settings_list_item_switch, parent, false)
                // attach viewHolder to view
                SwitchItemViewHolder(view, items)
            }
            1 -> {
                // Inflate view for the SPINNER_ITEM
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.esper_accessibility_settings_list_item_spinner, parent, false)
                // attach viewHolder to view
                SpinnerItemViewHolder(view, items)
            }
            else -> {
                // Default case of generic viewHolder. Inflate view for the generic type item
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.esper_accessibility_settings_list_item_default, parent, false)
                // attach view to viewHolder
                GenericItemViewHolder(view, items)
            }
        }
    }

    /**
     * The steps run in this order: a do-nothing listener, then the adapter, then setSelection,
     * then the real listener. If the real listener were set first, applying the stored value would
     * call updateSpinnerStatus.
     */
    private fun bindSpinnerItem(
        holder: SpinnerItemViewHolder,
        setting: IntSetting,
        position: Int
    ) {

        holder.bind(position)

        // detach the previous listener while the initial selection is applied
        val spinner: Spinner = holder.statusSpinner
        spinner.onItemSelectedListener = SpinnerSelectionListener()

        // attach the adapter to spinner
        spinner.adapter = displaySizeAdapter

        // setting.value is used directly as the option index into displaySizeAdapter. If a later
        // selection callback reports this same index, the equality check in updateSpinnerStatus
        // ignores it.
        spinner.setSelection(setting.value)

        // assign onItemSelectionListener to the spinner
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View,
                                        position: Int, id: Long) {
                // This position is the chosen option's index in the spinner. It shadows the row
                // position of bindSpinnerItem.
                updateSpinnerStatus(holder, setting, position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * This follows the same pattern as bindSpinnerItem: a no-op listener is attached while
     * isChecked is set from the stored value, so the binding does not call updateSwitchStatus.
     */
    private fun bindSwitchItem(holder: SwitchItemViewHolder, setting: BoolSetting, position: Int) {
        holder.bind(position)

        val statusSwitch = holder.statusSwitch
        statusSwitch.setOnCheckedChangeListener(NoOpCheckedChangeListener())
        statusSwitch.isChecked = setting.isEnabled
        statusSwitch.setOnCheckedChangeListener(
            object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    updateSwitchStatus(holder, setting, isChecked)
                }
            }
        )
    }

    /**
     * Returns early when the chosen index equals the stored value. For example, a value of 2 with
     * a selection of 2 starts no coroutine.
     */
    private fun updateSpinnerStatus(
        holder: SpinnerItemViewHolder,
        setting: IntSetting,
        selectedOption: Int
    ) {
        if (setting.value == selectedOption) {
            return
        }

        // The coroutine is launched on main so that setSelection and the notify call run on the UI
        // thread. Only validate is moved to io.
        CoroutineScope(DispatcherAccess.getDispatcherProvider().main())
            .launch {
                val isValidated = withContext(DispatcherAccess.getDispatcherProvider().io())
                {
                    setting.validate(selectedOption)
                }

                // holder.adapterPosition is read when validation finishes, not when the listener
                // fired, so it gives the row's position at that moment.
                if (isValidated) {
                    Logger.debug(logTag, "updateSpinnerStatus: ${setting.title}: $selectedOption")
                    // update spinnerSelection provided the new value was applied
                    holder.statusSpinner.setSelection(selectedOption)

                    // refresh the row of this item
                    notifyItemChanged(holder.adapterPosition)
                }
            }
    }

    /**
     * Unlike the spinner path, there is no equality guard, so every toggle is passed to validate.
     */
    private fun updateSwitchStatus(
        holder: SwitchItemViewHolder,
        setting: BoolSetting,
        isChecked: Boolean
    ) {
        CoroutineScope(DispatcherAccess.getDispatcherProvider().main()).launch {
            val isValidated = withContext(DispatcherAccess.getDispatcherProvider().io())
            {
                setting.validate(isChecked)
            }

            if (isValidated) {
                Logger.debug(logTag, "updateSwitchStatus: ${setting.title}: $isChecked")
                val switch = holder.statusSwitch
                // The switch already shows isChecked after the user's toggle. Setting the same
                // state again does not make CompoundButton call the listener, so this does not
                // loop.
                switch.isChecked = isChecked

                // these settings affect other rows, so the whole list is refreshed
                if (listOf(context.getString(R.string.cc_deuteranomaly),
                        context.getString(R.string.cc_protanomaly),
                        context.getString(R.string.cc_tritanomaly),
                        context.getString(R.string.talkback),
                        context.getString(R.string.txt_to_speech))
                        .any {setting.title.equals(it, true)}) {
                    notifyDataSetChanged()
                } else {
                    // refresh the row of this item
                    notifyItemChanged(holder.adapterPosition)
                }
            }
        }
    }

    /**
     * This placeholder is attached only during binding, while setSelection applies the stored
     * value.
     */
    private class SpinnerSelectionListener: AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            // do nothing
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            // do nothing
        }
    }

    /**
     * This is the switch counterpart of SpinnerSelectionListener. It stays attached only while the
     * stored state is set on the switch.
     */
    private class NoOpCheckedChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
            // do nothing
        }
    }
}
