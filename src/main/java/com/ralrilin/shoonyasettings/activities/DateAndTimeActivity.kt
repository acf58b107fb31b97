/*
 * Shows and changes the device's date, time and automatic-time setting. The switch reads the
 * global AUTO_TIME value and writes it through Knox when Knox is supported and activated, or else
 * through the supervisor's event injector; a failed write flips the switch back. The manual
 * section is shown only while automatic time is off, and it holds two collapsible parts: a
 * calendar for the date and hour, minute and AM/PM spinners for the time. Each manual change
 * builds a Calendar from the current moment, replaces the chosen fields and hands the millis to
 * setDeviceDateTime, which does the work on a background executor. The suppressAutoTimeListener
 * flag is shared so that switch changes made by code never start a write.
 */
package com.ralrilin.shoonyasettings.activities

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elrarex.knox.KnoxUtils
import com.ralrilin.eventinjector.EventInjector
import com.ralrilin.elrarex.manager.SupervisorManager
import com.ralrilin.elrarex.manager.SupervisorManager.SupervisorCallback
import com.ralrilin.elrarex.utils.DpcBaseUtils
import com.ralrilin.elrarex.utils.ExecutorUtils
import app.logging2.Logger
import io.selvarex.elrarex.R
import java.text.SimpleDateFormat
import java.util.Calendar

class DateAndTimeActivity : BaseSettingsActivity() {
    companion object {
        private const val LOG_TAG = "DateAndTimeActivity"
        /**
         * The hours are 1 to 12 for a 12-hour clock and are paired with AM_PM_OPTIONS;
         * onSetTimeClicked maps 12 to 0 before storing it.
         */
        private val HOURS: List<Int> = (1..12).toList()
        private val MINUTES: List<Int> = (0..59).toList()
        private val AM_PM_OPTIONS = arrayOf("AM", "PM")
    }

    /**
     * Both sections start collapsed, onCreate applies that state, and the click handlers flip it.
     */
    private var dateExpanded = false
    private var timeExpanded = false

    /**
     * Set to true only around setChecked calls made by code, so the switch listener returns early
     * and does not call setAutoTime.
     */
    private var suppressAutoTimeListener = false

    /**
     * These start at today's date, each read from its own Calendar instance; the month is
     * zero-based.
     */
    private var selectedYear = Calendar.getInstance().get(Calendar.YEAR)
    private var selectedMonth = Calendar.getInstance().get(Calendar.MONTH)
    private var selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

    /**
     * Swaps the arrow icon and shows or hides the calendar container; setTimeExpanded does the
     * same for the time spinners.
     */
    private fun setDateExpanded(expanded: Boolean) {
        findViewById<ImageView>(R.id.iv_set_date_toggle).apply {
            setImageDrawable(
                if (expanded) {
                    ContextCompat.getDrawable(this@DateAndTimeActivity, R.drawable.ic_arrow_up)
                } else {
                    ContextCompat.getDrawable(this@DateAndTimeActivity, R.drawable.ic_keyboard_arrow_down)
                }
            )
        }

        findViewById<LinearLayout>(R.id.ll_calendar_container).apply {
            visibility = if (expanded) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
    private fun setTimeExpanded(expanded: Boolean) {
        findViewById<ImageView>(R.id.iv_set_time_toggle).apply {
            setImageDrawable(
                if (expanded) {
                    ContextCompat.getDrawable(this@DateAndTimeActivity, R.drawable.ic_arrow_up)
                } else {
                    ContextCompat.getDrawable(this@DateAndTimeActivity, R.drawable.ic_keyboard_arrow_down)
                }
            )
        }

        findViewById<LinearLayout>(R.id.ll_set_time_container).apply {
            visibility = if (expanded) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun getLogTag() = "DateAndTimeActivity"

    /**
     * A stored value of 1 counts as enabled and any other value counts as off.
     */
    private fun isAutoTimeEnabled(): Boolean {
        val autoTime = Settings.Global.getInt(contentResolver, Settings.Global.AUTO_TIME)
        Logger.debug(LOG_TAG, "Auto Time : $autoTime")
        return autoTime == 1
    }

    /**
     * The result comes back through the callback instead of a return value, because on the
     * supervisor path it is only known inside onSupervisorBound.
     */
    private fun setAutoTime(context: Context, enable: Boolean, callback: (isSuccess: Boolean) -> Unit) {
        try {
            when {
                // Knox is tried first whenever it is supported and activated, and its boolean
                // result is passed straight through.
                KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(context) -> {
                    val isSuccess = KnoxUtils.setAutomaticTime(context, enable)
                    callback(isSuccess)
                }

                !SupervisorManager.lacksRequiredPermissions(context) -> {
                    // The callback receives the injector's result from onSupervisorBound, or false
                    // if requestRemoteService reports that the request could not be made.
                    if (!
                        SupervisorManager.getInstance(this)
                            .requestRemoteService(object : SupervisorCallback {
                                override fun onSupervisorBound(injector: EventInjector?) {
                                    // A null injector counts as a failure.
                                    val isSuccess = injector?.putGlobalInt(
                                        Settings.Global.AUTO_TIME, if (enable) 1 else 0
                                    ) ?: false
                                    callback(isSuccess)
                                }
                            })
                    ) callback(false)
                }

                else -> {
                    Logger.error(LOG_TAG, "setAutoTime: Knox and Supervisor not supported")
                    callback(false)
                }
            }
        } catch (e: Exception) {
            // Any exception, including one from the Knox calls, becomes a toast and a false
            // result, so the switch listener reverts the switch.
            Logger.error(LOG_TAG, "setAutoTime: error ${e.message}")
            DpcBaseUtils.showToast(getString(R.string.automatic_time_error), this)
            callback(false)
        }
    }

    /**
     * Callers pass the inverse of the automatic-time state, so manual controls are visible only
     * while automatic time is off.
     */
    private fun setManualSettingsVisible(visible: Boolean) {
        findViewById<LinearLayout>(R.id.ll_manual_date_time_settings).apply {
            visibility = if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * This follows the same Knox-then-supervisor order as setAutoTime but reports no result to the
     * caller. If neither path is available, the block ends without setting anything.
     */
    fun setDeviceDateTime(context: Context, time: Long) {
        ExecutorUtils.runDefault {
            try {
                when {
                    KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(context) -> {
                        KnoxUtils.setDateTime(context, time)
                    }

                    !SupervisorManager.lacksRequiredPermissions(context) -> {
                        SupervisorManager.getInstance(this@DateAndTimeActivity)
                            .requestRemoteService(object : SupervisorCallback {
                                override fun onSupervisorBound(injector: EventInjector?) {
                                    // When the injector is null, the time is not set and no error
                                    // is shown.
                                    injector?.setTime(time)
                                }
                            })
                    }
                }
            } catch (e: Exception) {
                Logger.error(LOG_TAG, "setDateTime: error ${e.message}")
                // The toast is posted to the UI thread because this block runs on the executor.
                runOnUiThread {
                    DpcBaseUtils.showToast(getString(R.string.set_datetime_error), this@DateAndTimeActivity)
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun showCurrentDate() {
        val date = Calendar.getInstance().time
        val formatter = SimpleDateFormat("dd.MM.yyyy")
        val formattedDate: String = formatter.format(date)

        findViewById<TextView>(R.id.tv_device_date).apply {
            text = formattedDate
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity_date_and_time)
        setTitle(R.string.date_and_time)
        // Opens the calendar at the current moment, without animation and centred on that date.
        findViewById<CalendarView>(R.id.calendarView).setDate(System.currentTimeMillis(), false, true)
        showCurrentDate()
        findViewById<Switch>(R.id.sw_automatic_data_time).apply {
            // setAutoTime runs on the default executor, and its callback switches back to the UI
            // thread before it touches any view.
            setOnCheckedChangeListener { compoundButton, isChecked ->
                if (suppressAutoTimeListener) return@setOnCheckedChangeListener
                ExecutorUtils.runDefault {
                    setAutoTime(this@DateAndTimeActivity, isChecked) {
                        runOnUiThread {
                            if (it) {
                                // On success the manual section follows the new state, for example
                                // it becomes visible when automatic time was just turned off.
                                setManualSettingsVisible(!isChecked)
                            } else {
                                // Revert the switch when the change could not be applied
                                findViewById<Switch>(R.id.sw_automatic_data_time).apply {
                                    // The change listener is suppressed while the switch is
                                    // reverted, so no further setAutoTime call is queued.
                                    suppressAutoTimeListener = true
                                    setChecked(!isChecked)
                                    suppressAutoTimeListener = false
                                }
                            }
                        }
                    }
                }
            }
            // This is set after the listener is registered. The listener is suppressed here, so
            // the stored value is only shown and not applied again.
            suppressAutoTimeListener = true
            isChecked = isAutoTimeEnabled()
            suppressAutoTimeListener = false
            // The visibility uses the stored state that was just read into the switch.
            setManualSettingsVisible(!isChecked)
        }
        // Applies the initial collapsed state to both sections.
        setTimeExpanded(timeExpanded)
        setDateExpanded(dateExpanded)

        // onSetTimeClicked casts selectedItem back to Int or String, so these adapters must keep
        // their element types.
        val hoursAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, HOURS).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
        findViewById<Spinner>(R.id.spinner_hours).apply { adapter = hoursAdapter }

        val minutesAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, MINUTES).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
        findViewById<Spinner>(R.id.spinner_minutes).apply { adapter = minutesAdapter }

        val amPmAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, AM_PM_OPTIONS).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
        findViewById<Spinner>(R.id.spinner_am_pm).apply { adapter = amPmAdapter }

        findViewById<CalendarView>(R.id.calendarView).apply {
            // The callback only records the selection; nothing is applied until onSetDateClicked.
            setOnDateChangeListener { calendarView, year, month, dayOfMonth ->
                selectedYear = year
                selectedMonth = month
                selectedDay = dayOfMonth
            }
        }
    }

    /**
     * Flips the stored flag and applies the new state to the views.
     */
    fun onExpandSetDateClicked(view: View) {
        dateExpanded = !dateExpanded
        setDateExpanded(dateExpanded)
    }

    fun onExpandSetTimeClicked(view: View) {
        timeExpanded = !timeExpanded
        setTimeExpanded(timeExpanded)
    }

    fun onSetDateClicked(view: View) {
        // The selected fields hold today's date until the calendar's date-change listener fires.
        // The month is zero-based, as reported by CalendarView.
        Logger.debug(LOG_TAG, "onSetDateClicked year $selectedYear month $selectedMonth date $selectedDay")
        // Starting from now keeps the current time of day. Only the year, month and day are
        // replaced, so selectedMonth 0 means January.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, selectedYear)
        calendar.set(Calendar.MONTH, selectedMonth)
        calendar.set(Calendar.DATE, selectedDay)

        setDeviceDateTime(this, calendar.timeInMillis)
        // Refreshes the date label shown at the top.
        showCurrentDate()
    }

    fun onSetTimeClicked(view: View) {
        // These casts depend on the element types of the adapters set in onCreate.
        val hour = findViewById<Spinner>(R.id.spinner_hours).selectedItem as Int
        val minute = findViewById<Spinner>(R.id.spinner_minutes).selectedItem as Int
        val amPm = findViewById<Spinner>(R.id.spinner_am_pm).selectedItem as String
        Logger.debug(LOG_TAG, "onSetTimeClicked hour $hour minute $minute AmPm $amPm")

        val calendar = Calendar.getInstance()
        // Calendar.HOUR runs from 0 to 11 within each half-day, so 12 becomes 0: 12 with AM gives
        // midnight and 12 with PM gives noon, while 7 with PM gives 19:00. The date and seconds
        // stay those of the current moment.
        calendar.set(Calendar.HOUR, hour % 12)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.AM_PM, if (amPm == "AM") Calendar.AM else Calendar.PM)
        setDeviceDateTime(this, calendar.timeInMillis)

    }
}
