/*
 * Hosts a single app widget inside a given ViewGroup. AppWidgetHost allocates ids and builds
 * views, and AppWidgetManager looks up providers and binds ids. A widget comes either from the
 * system picker (pickWidget, then handleWidgetResult with the returned Intent) or from a provider
 * class name (createAndBindWidgetForClassName). On the picker path, an existing widget triggers a
 * confirm-removal dialog. The picked id then goes straight to createAndBindWidget if its provider
 * has no configure activity, or the configure activity is launched with
 * REQUEST_CODE_CONFIG_WIDGET. activeWidget is the shared state: it changes immediately, while
 * changes to holder are posted through ExecutorUtils.runOnMainCoroutine.
 */
package com.ralrilin.elrarex.manager

import android.app.Activity
import android.app.AlertDialog
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.view.ViewGroup
import app.logging2.Logger
import com.ralrilin.elrarex.utils.ExecutorUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.elrarex.R

/**
 * applicationContext serves for the host, string lookups and preferences, and widgetHolder is the
 * ViewGroup that receives widget views.
 */
class WidgetManager(applicationContext: Context, widgetHolder: ViewGroup) {

    private val context: Context
    private val holder: ViewGroup
    private val appWidgetManager: AppWidgetManager

    val host: AppWidgetHost
    /**
     * The view most recently added to holder by this class, or null; removeActiveWidget clears it
     * and deletes its id.
     */
    private var activeWidget: AppWidgetHostView? = null

    init {
        host = AppWidgetHost(applicationContext, HOST_ID)
        context = applicationContext
        appWidgetManager = AppWidgetManager.getInstance(applicationContext)
        holder = widgetHolder
    }

    /**
     * Binding needs the provider's consent. If bindAppWidgetIdIfAllowed refuses, the user is asked
     * through the system bind screen, and its outcome arrives under REQUEST_CODE_BIND_WIDGET.
     */
    private fun bindWidget(activity: Activity, appWidgetHostView: AppWidgetHostView) {
        val appWidgetId = appWidgetHostView.appWidgetId
        val appWidgetInfo = appWidgetHostView.appWidgetInfo
        Logger.debug(TAG, "bindAppWidget: Bind widget for { appWidgetId: $appWidgetId, label: ${appWidgetInfo.label}, providerName: ${appWidgetInfo.provider}, configureName: ${appWidgetInfo.configure} }")

        val isBindAllowed =
          bindWidgetIfAllowed(appWidgetId, appWidgetInfo)

        if (!isBindAllowed) {
            Logger.debug(TAG, "bindAppWidget: Binding is not allowed.")
            activity.startActivityForResult(getBindIntent(appWidgetHostView), REQUEST_CODE_BIND_WIDGET)
        }
    }

    private fun bindWidgetIfAllowed(
      appWidgetId: Int,
      appWidgetInfo: AppWidgetProviderInfo,
    ): Boolean {
        Logger.debug(TAG, "bindAppWidgetIdIfAllowed: Bind widget for { appWidgetId: $appWidgetId, label: ${appWidgetInfo.label}, providerName: ${appWidgetInfo.provider}, configureName: ${appWidgetInfo.configure} }")
        // Returns false when this app may not bind the provider without asking the user, which
        // sends bindWidget to the bind intent.
        return appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidgetInfo.provider)
    }

    /**
     * Reads the picked id from the result Intent. A null bundle or a missing extra both give -1,
     * which is still passed to the provider lookup, and the method returns early if that lookup
     * yields null.
     */
    private fun configureWidget(activity: Activity, data: Intent) {
        val bundle = data.extras
        val widgetId = bundle?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) ?: -1
        Logger.debug(TAG, "configureWidget: Configure widget with widgetID: $widgetId")
        val info = getProviderInfoForWidgetId(widgetId)
        if (info == null) {
            Logger.debug(TAG, "configureWidget: Widget with id $widgetId is not present.")
            return
        }

        // Providers without a configure activity need no extra step and are created and bound
        // right away.
        if (info.configure == null) {
            createAndBindWidget(activity, data)
            return
        }

        val intent = getConfigureIntent(widgetId, info)
        // From API 21 the host launches the configure activity itself. Below that the activity is
        // started directly, and a SecurityException is only logged, so the widget is neither
        // created nor bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug(TAG, "configureWidget: Launching configure activity via app widget host method")
            host
              .startAppWidgetConfigureActivityForResult(
                activity,
                widgetId,
                intent.flags,
                REQUEST_CODE_CONFIG_WIDGET,
                intent.extras
              )
        } else {
            Logger.debug(TAG, "configureWidget: Launching configure activity via normal method")
            try {
                activity.startActivityForResult(intent, REQUEST_CODE_CONFIG_WIDGET)
            } catch (se: SecurityException) {
                Logger.errorWithThrowable(TAG, "configureWidget: Widget configuration failed.", se)
            }
        }
    }

    /**
     * Allocates a new id for the provider found by class name, then replaces any current widget.
     * Error text for the caller is appended to errorMessageBuilder when one is given.
     */
    private fun createWidgetForClassName(
      widgetClass: String,
      errorMessageBuilder: StringBuilder?,
    ): AppWidgetHostView? {
        val appWidgetHostView =
          createHostViewForClassName(widgetClass, errorMessageBuilder)
            ?: run {
                Logger.debug(TAG, "createWidget: appWidgetHostView is null.")
                errorMessageBuilder?.append("Something went wrong. Try again with a device reboot.")
                return null
            }

        // Remove old widget if it exists
        removeActiveWidget()

        // Set new active widget
        activeWidget = appWidgetHostView

        // Add new widget
        ExecutorUtils.runOnMainCoroutine(Runnable {
            holder.addView(appWidgetHostView)
        })
        return appWidgetHostView
    }

    /**
     * Uses the id already carried in the result Intent rather than allocating one. Unlike
     * createWidgetForClassName it does not call removeActiveWidget first.
     */
    private fun createWidget(data: Intent): AppWidgetHostView? {
        val bundle = data.extras
        val widgetId = bundle?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) ?: -1
        Logger.debug(TAG, "createWidget: Create widget with widgetID: $widgetId")
        val appWidgetHostView = createHostViewForWidgetId(widgetId) ?: run {
            Logger.debug(TAG, "createWidget: appWidgetHostView is null. Couldn't create the widget")
            return null
        }

        // Set new active widget
        activeWidget = appWidgetHostView

        // Add new widget
        ExecutorUtils.runOnMainCoroutine(Runnable {
            holder.addView(appWidgetHostView)
        })
        return appWidgetHostView
    }

    private fun deleteWidgetId(appWidgetId: Int) {
        Logger.debug(TAG, "deleteAppWidgetId: appWidgetId = $appWidgetId")
        host.deleteAppWidgetId(appWidgetId)
    }

    private fun hasActiveWidget(): Boolean {
        return activeWidget != null
    }

    private fun createHostView(appWidgetProviderInfo: AppWidgetProviderInfo): AppWidgetHostView? {
        // Each call allocates a fresh id, and bindWidget later binds this new id.
        val appWidgetId = host.allocateAppWidgetId()
        Logger.debug(TAG, "getAppWidgetHostView: Generated appWidgetId = $appWidgetId, label = ${appWidgetProviderInfo.label}")
        return createViewForInfo(appWidgetId, appWidgetProviderInfo)
    }

    private fun createHostViewForClassName(className: String, errorMessageBuilder: StringBuilder?): AppWidgetHostView? {
        Logger.debug(TAG, "getAppWidgetHostViewForClassName: Given widget class name: $className")
        val appWidgetProviderInfo = findProviderInfoByClassName(className) ?: run {
            val errorMsg = "Required widget is not present."
            Logger.debug(TAG, "getAppWidgetHostViewForClassName: $errorMsg")
            errorMessageBuilder?.append(errorMsg)
            return null
        }
        return createHostView(appWidgetProviderInfo)
    }

    /**
     * The id here was allocated by getPickIntent, so no new id is allocated, unlike
     * createHostView.
     */
    private fun createHostViewForWidgetId(widgetId: Int): AppWidgetHostView? {
        Logger.debug(TAG, "getAppWidgetHostViewForWidgetId: Given widget id: $widgetId")
        val appWidgetProviderInfo = getProviderInfoForWidgetId(widgetId) ?: run {
            val errorMsg = "Required widget with id: { $widgetId }is not present."
            Logger.debug(TAG, "getAppWidgetHostViewForWidgetId: $errorMsg")
            return null
        }
        return createViewForInfo(widgetId, appWidgetProviderInfo)
    }

    private fun createViewForInfo(
      appWidgetId: Int,
      appWidgetProviderInfo: AppWidgetProviderInfo,
    ): AppWidgetHostView? {
        Logger.debug(TAG, "getAppWidgetHostViewForWidgetId: appWidgetId = $appWidgetId, label = ${appWidgetProviderInfo.label}")
        // setAppWidget attaches the id and provider to the returned view, so appWidgetId and
        // appWidgetInfo can be read from it later in bindWidget and getBindIntent.
        return host.createView(
          context,
          appWidgetId,
          appWidgetProviderInfo
        )?.also {
            it.setAppWidget(appWidgetId, appWidgetProviderInfo)
        }
    }

    /**
     * Matches only the class part of each installed provider's ComponentName, ignoring the
     * package. If two packages share a class name, the first match in installedProviders wins, and
     * with no match the result is null.
     */
    private fun findProviderInfoByClassName(widgetClass: String): AppWidgetProviderInfo? {
        return appWidgetManager
          .installedProviders
          .find {
              val componentName: ComponentName = it.provider
              componentName.className == widgetClass
          }
    }

    private fun getProviderInfoForWidgetId(widgetId: Int): AppWidgetProviderInfo? {
        Logger.debug(TAG, "getAppWidgetProviderInfoForWidgetId: appWidgetId = $widgetId")
        return appWidgetManager.getAppWidgetInfo(widgetId)
    }

    /**
     * Carries the id and provider component that the system bind screen asks the user to approve.
     */
    private fun getBindIntent(appWidgetHostView: AppWidgetHostView): Intent {
        val appWidgetId = appWidgetHostView.appWidgetId
        val appWidgetInfo = appWidgetHostView.appWidgetInfo
        Logger.debug(TAG, "getIntentToBindWidget: appWidgetId = $appWidgetId, label = ${appWidgetInfo.label}")
        return Intent(AppWidgetManager.ACTION_APPWIDGET_BIND).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, appWidgetInfo.provider)
        }
    }

    private fun getConfigureIntent(
      appWidgetId: Int,
      appWidgetProviderInfo: AppWidgetProviderInfo,
    ): Intent {
        Logger.debug(TAG, "getIntentToConfigureWidget: appWidgetId = $appWidgetId, label = ${appWidgetProviderInfo.label}")
        return Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).apply {
            // Targets the provider's declared configure component explicitly and passes the widget
            // id it should configure.
            component = appWidgetProviderInfo.configure
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
    }

    /**
     * Each call allocates a fresh id, which travels to the picker and comes back in the result
     * Intent's EXTRA_APPWIDGET_ID.
     */
    private fun getPickIntent(): Intent {
        val appWidgetId = host.allocateAppWidgetId()
        Logger.debug(TAG, "getIntentToPickWidget: Generated appWidgetId = $appWidgetId")
        return Intent(AppWidgetManager.ACTION_APPWIDGET_PICK).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
    }

    private fun showRemoveActiveWidgetDialog(activity: Activity, data: Intent) {
        val title = context.getString(R.string.remove_active_widget_dialog_title)
        val yesText = context.getString(R.string.yes)
        val noText = context.getString(R.string.no)
        val message = context.getString(R.string.remove_active_widget_dialog_msg)

        // Resources are resolved here, while the dialog itself is built and shown in a posted
        // runnable.
        ExecutorUtils.runOnMainCoroutine(RemoveDialogRunnable(activity, title, message, yesText, data, noText))
    }

    /**
     * Returns false only when no view could be created for the Intent's id. A true result does not
     * mean the bind succeeded, since bindWidget may still be waiting on the user.
     */
    fun createAndBindWidget(activity: Activity, data: Intent): Boolean {
        // Create a widget
        val appWidgetHostView = createWidget(data) ?: run {
            return false
        }

        // The provider class name is taken from the created view, so it matches what
        // createAndBindWidgetForClassName would later look up.
        val className = appWidgetHostView.appWidgetInfo.provider.className

        Logger.debug(TAG, "createAndBindWidget: Widget creation for widget with class : { $className } was successful.")

        // Save class name for later
        saveClassName(context, className)

        // Bind the widget
        bindWidget(activity, appWidgetHostView)

        return true
    }

    /**
     * Same sequence as createAndBindWidget, but it replaces any current widget first and stores
     * the className exactly as given.
     */
    fun createAndBindWidgetForClassName(
      activity: Activity,
      className: String,
      errorMessageBuilder: StringBuilder?,
    ): Boolean {
        // Create a widget
        val appWidgetHostView = createWidgetForClassName(className, errorMessageBuilder) ?: run {
            return false
        }

        Logger.debug(TAG, "createAndBindWidget: Widget creation for widget with class : { $className } was successful.")

        // Save class name for later
        saveClassName(context, className)

        // Bind the widget
        bindWidget(activity, appWidgetHostView)

        return true

    }

    /**
     * Entry point for a picker result. A present widget must be confirmed away first, and the
     * confirm button continues with the same Intent.
     */
    fun handleWidgetResult(activity: Activity, data: Intent) {
        if (hasActiveWidget()) {
            showRemoveActiveWidgetDialog(activity, data)
        } else {
            configureWidget(activity, data)
        }
    }

    /**
     * The result comes back under REQUEST_CODE_PICK_WIDGET.
     */
    fun pickWidget(activity: Activity) {
        val pickIntent = getPickIntent()
        activity.startActivityForResult(pickIntent, REQUEST_CODE_PICK_WIDGET)
    }

    /**
     * Returns false and changes nothing when no widget is active. Otherwise it deletes the host
     * id, clears activeWidget, posts the view removal and clears the stored class name.
     */
    fun removeActiveWidget(): Boolean {
        val hostView = activeWidget ?: run {
            Logger.debug(TAG, "removeActiveWidgetIfExists: There is no active widget.")
            return false
        }

        Logger.debug(TAG, "removeActiveWidgetIfExists: Widget with id = ${hostView.appWidgetId} and label = ${hostView.appWidgetInfo.label} is already active. Removing it.")
        deleteWidgetId(hostView.appWidgetId)
        activeWidget = null
        ExecutorUtils.runOnMainCoroutine(Runnable {
            holder.removeAllViews()
        })

        // Clear widget name from persistent storage
        clearClassName(context)

        return true
    }

    /**
     * Declared as an inner class so its confirm listener can call removeActiveWidget and
     * configureWidget on this manager with the stored activity and Intent.
     */
    private inner class RemoveDialogRunnable(
        private val activity: Activity,
        private val title: String,
        private val message: String,
        private val positiveText: String,
        private val intent: Intent,
        private val negativeText: String,
    ) : Runnable {

        override fun run() {
            AlertDialog.Builder(activity)
              .setTitle(title)
              .setMessage(message)
              .setPositiveButton(positiveText, ConfirmClickListener())
              .setNegativeButton(negativeText, DenyClickListener)
              .show()
        }

        private inner class ConfirmClickListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                Logger.debug(TAG, "showRemoveActiveWidgetDialog: User confirmed removal of active widget.")
                removeActiveWidget()
                // Removal runs first, so configureWidget proceeds with activeWidget already null.
                configureWidget(activity, intent)
            }
        }
    }

    /**
     * Only logs. The current widget stays, and the picked Intent is not used further.
     */
    private object DenyClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            Logger.debug(TAG, "showRemoveActiveWidgetDialog: User denied removal of active widget.")
        }
    }

    companion object {
        /**
         * The id AppWidgetHost uses to tell this host's widgets apart from those of other hosts.
         */
        private const val HOST_ID = 1998
        /**
         * Request codes identify which startActivityForResult call a result belongs to, so the
         * three values must stay distinct.
         */
        internal const val REQUEST_CODE_PICK_WIDGET = 102
        internal const val REQUEST_CODE_BIND_WIDGET = 101
        const val REQUEST_CODE_CONFIG_WIDGET = 103
        private const val TAG = "EsperWidgetManager"

        private const val WIDGET_PREF = "WIDGET_PREF"
        private const val WIDGET_CLASS_NAME_KEY = "WIDGET_CLASS_NAME"

        /**
         * Puts className under WIDGET_CLASS_NAME_KEY through PrefsHelper's editor for WIDGET_PREF,
         * the same key loadClassName reads and clearClassName nulls.
         */
        private fun saveClassName(context: Context, className: String) {
            Logger.debug(TAG, "saveWidgetClassNameToPersistentStorage: Saving widget class name: $className")
            PrefsHelper.getPreferences(context, WIDGET_PREF, Context.MODE_PRIVATE)
              .edit()
              .putString(WIDGET_CLASS_NAME_KEY, className)
        }

        /**
         * Yields an empty string when the key is absent or holds null.
         */
        fun loadClassName(context: Context): String {
            return PrefsHelper.getPreferences(context, WIDGET_PREF, Context.MODE_PRIVATE)
              .getStringOrDefault(WIDGET_CLASS_NAME_KEY, "") ?: ""
        }

        private fun clearClassName(context: Context) {
            Logger.debug(TAG, "removeWidgetClassNameFromPersistentStorage: Clearing widget class name.")
            PrefsHelper.getPreferences(context, WIDGET_PREF, Context.MODE_PRIVATE)
              .edit()
              .putString(WIDGET_CLASS_NAME_KEY, null)
        }
    }
}
