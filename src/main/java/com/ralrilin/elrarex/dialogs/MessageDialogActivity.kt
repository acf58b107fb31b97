/*
 * Shows message dialogs received through intents, one at a time, with previous/next paging, an
 * optional link button and an exit confirmation. Each intent carrying a MessageDialog parcelable
 * adds it to the end of dialogList, and currentIndex marks the one on screen. The layout switches
 * between two views. The message view shows the action tray, the received time and, when there is
 * more than one dialog, the pagination tray. The exit view, reached by back or the close button,
 * shows a title built from the position and count plus the exit tray. In the exit view, the yes
 * button removes the current dialog and finishes the activity when none remain; the no button
 * returns to the message view.
 */
package com.ralrilin.elrarex.dialogs

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.logging2.Logger
import com.ralrilin.elrarex.databinding.MessageDialogBinding
import com.ralrilin.elrarex.models.MessageDialog
import com.ralrilin.elrarex.utils.AppUtils
import com.ralrilin.elrarex.utils.DeviceLockdownUtils
import io.selvarex.elrarex.R

class MessageDialogActivity : AppCompatActivity() {

    private lateinit var binding: MessageDialogBinding

    /**
     * Dialogs are kept in arrival order. currentIndex stays -1 until the first one loads, then
     * stays within 0 until size minus 1.
     */
    private val dialogList = ArrayList<MessageDialog>()
    private var currentIndex = -1

    companion object {
        const val MESSAGE_DIALOG_TAG = "MessageDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContentView()
        // Touches outside the window do not close it; only the buttons and back act.
        setFinishOnTouchOutside(false)

        val intent = this.intent

        // The screen is set up only if the launching intent carries a dialog; otherwise the
        // activity ends at once.
        val isIntentHandled = loadDialogFromIntent(intent)
        if (isIntentHandled) {
            setupScreen()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        setupExitView()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (intent == null) {
            Logger.debug(
                MESSAGE_DIALOG_TAG,
                "onNewIntent: Received Null Intent"
            )
            return
        }
        Logger.debug(
            MESSAGE_DIALOG_TAG,
            "onNewIntent: Handling the intent..."
        )
        // Later intents only add to the list. The dialog on screen does not change, but the page
        // count updates.
        loadDialogFromIntent(intent)
    }

    private fun bindButtonListeners() {
        bindCloseListener()
        bindUrlListener()
    }

    private fun bindCloseListener() {
        binding.messageDialogCloseBtn.setOnClickListener { setupExitView() }
    }

    /**
     * Refreshes every message field from the current dialog. The link button's label is set only
     * when the dialog has a link; otherwise the button is hidden.
     */
    private fun bindCurrentDialog() {
        updatePageStatus()
        setTitleText(getCurrentDialogOrThrow().dialogTitle)
        setReceivedTimeText(getCurrentDialogOrThrow().msgReceivedTime)
        showReceivedTimeView()
        setMessageText(getCurrentDialogOrThrow().dialogMessage)
        if (showUrlButtonIfPresent(getCurrentDialogOrThrow().buttonUrl)) {
            setUrlButtonText(getCurrentDialogOrThrow().buttonText)
        }
    }

    private fun bindDismissAndRemoveListeners() {
        bindDismissListener()
        bindRemoveListener()
    }

    /**
     * Restores the message view for the same dialog. Pagination comes back only when more than one
     * dialog is queued.
     */
    private fun bindDismissListener() {
        binding.messageDialogNoBtn.setOnClickListener {
            hideExitButtonTray()
            bindCurrentDialog()
            showActionButtonTray()
            showReceivedTimeView()
            if (dialogList.size > 1) {
                showPaginationTray()
            }
        }
    }

    private fun bindNextListener() {
        binding.messageDialogRightBtn.setOnClickListener { showNextDialog() }
    }

    private fun bindPagerListeners() {
        bindPreviousListener()
        bindNextListener()
    }

    private fun bindPreviousListener() {
        binding.messageDialogLeftBtn.setOnClickListener { showPreviousDialog() }
    }

    /**
     * Removes the current dialog and keeps the index in range. With 3 dialogs at index 2, removal
     * leaves size 2 and the index drops to 1. With 2 dialogs at index 1, it leaves size 1 and the
     * index resets to 0. With a middle index, the index stays the same and now shows the dialog
     * that followed.
     */
    private fun bindRemoveListener() {
        binding.messageDialogYesBtn.setOnClickListener {
            dialogList.removeAt(currentIndex)
            when (dialogList.size) {
                0 -> {
                    finish()
                    return@setOnClickListener
                }
                1 -> {
                    if (currentIndex == 1) {
                        currentIndex = 0
                    }
                    hidePaginationTray()
                }
                else -> {
                    if (currentIndex >= dialogList.size) {
                        currentIndex--
                    }
                }
            }
            bindCurrentDialog()
            hideExitButtonTray()
            showActionButtonTray()
            if (dialogList.size > 1) {
                showPaginationTray()
            }
        }
    }

    private fun bindUrlListener() {
        binding.messageDialogUrlBtn.setOnClickListener {
            if (!TextUtils.isEmpty(getCurrentDialogOrThrow().buttonUrl)) {
                openUrl(getCurrentDialogOrThrow().buttonUrl!!)
            }
        }
    }

    /**
     * Returns null only before the first dialog is loaded; otherwise it indexes the list directly.
     */
    private fun findCurrentDialog() = if (currentIndex == -1) null else dialogList[currentIndex]

    /**
     * Throws NullPointerException if no dialog is loaded. Its callers run only after
     * loadDialogFromIntent has succeeded at least once.
     */
    private fun getCurrentDialogOrThrow() = findCurrentDialog()!!

    private fun hideActionButtonTray() {
        binding.messageDialogActionButtonTray.visibility = View.GONE
    }

    private fun hideExitButtonTray() {
        binding.messageDialogExitButtonTray.visibility = View.GONE
    }

    private fun hidePaginationTray() {
        binding.messageDialogPaginationTray.visibility = View.GONE
    }

    private fun hideReceivedTime() {
        binding.messageDialogMsgReceivedTime.visibility = View.GONE
    }

    private fun hideUrlButton() {
        binding.messageDialogUrlBtn.visibility = View.GONE
    }

    private fun inflateContentView() {
        binding = MessageDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * A missing extra leaves the list untouched and returns false. The first dialog sets the index
     * to 0. The second makes the pagination tray visible. Later arrivals find the tray already
     * shown, unless the exit view has hidden it.
     */
    private fun loadDialogFromIntent(intent: Intent): Boolean {
        val messageDialog: MessageDialog? = intent.getParcelableExtra(MESSAGE_DIALOG_TAG)
        if (messageDialog == null) {
            Logger.debug(
                MESSAGE_DIALOG_TAG,
                "handleIntent: Null MessageDialog Object Received"
            )
            return false
        } else {
            Logger.debug(
                MESSAGE_DIALOG_TAG,
                "handleIntent: Handling the intent"
            )
            dialogList.add(messageDialog)
            if (findCurrentDialog() == null) {
                currentIndex = 0
            } else if (dialogList.size == 2) {
                showPaginationTray()
            }
            updatePageStatus()
            return true
        }
    }

    /**
     * Three checks run in order: device lockdown, an activity that can handle the link, and that
     * activity's package being allowed. Each failure shows a long toast and logs instead of
     * opening the link.
     */
    private fun openUrl(url: String) {
        if (DeviceLockdownUtils.isLockdownEnabled(this)) {
            val errorMessage = getString(
                R.string.device_is_lock_state
            )
            showToast(errorMessage)
            Logger.debug(MESSAGE_DIALOG_TAG, "loadUrl: Unable to open link when device is in locked state")
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        val componentName: ComponentName? = intent.resolveActivity(packageManager)
        if (componentName == null) {
            val errorMessage = getString(
                R.string.no_suitable_application_found
            )
            showToast(errorMessage)
            Logger.debug(MESSAGE_DIALOG_TAG, "loadUrl: $errorMessage")
        } else {
            if (AppUtils.isInAllowedList(this, componentName.packageName)) {
                startActivity(intent)
            } else {
                val errorMessage = getString(
                    R.string.application_is_hidden
                )
                showToast(errorMessage)
                Logger.debug(
                    MESSAGE_DIALOG_TAG,
                    "loadUrl: PackageName:: ${componentName.packageName}"
                )
                Logger.debug(MESSAGE_DIALOG_TAG, "loadUrl: $errorMessage")
            }
        }
    }

    private fun setMessageText(message: String?) {
        binding.messageDialogMessage.text = message
    }

    private fun setReceivedTimeText(receivedTime: String?) {
        binding.messageDialogMsgReceivedTime.text = receivedTime
    }

    private fun setStaticTexts() {
        // The format arguments are the 1-based position and the total, e.g. index 1 of 3 gives 2
        // and 3.
        val exitDialogTitle = getString(R.string.exit_dialog_title, currentIndex + 1, dialogList.size)
        setTitleText(exitDialogTitle)
        val exitDialogMsg = getString(R.string.exit_dialog_msg)
        setMessageText(exitDialogMsg)
    }

    private fun setTitleText(title: String?) {
        binding.messageDialogTitle.text = title
    }

    /**
     * Back and the close button both come here rather than finishing, so leaving always passes
     * through the exit confirmation.
     */
    private fun setupExitView() {
        hidePaginationTray()
        hideReceivedTime()
        hideActionButtonTray()
        setStaticTexts()
        showExitButtonTray()
    }

    /**
     * Listeners are bound once, after the first dialog is loaded. They read currentIndex when
     * clicked, so they follow later paging.
     */
    private fun setupScreen() {
        bindCurrentDialog()
        bindButtonListeners()
        bindDismissAndRemoveListeners()
        bindPagerListeners()
    }

    private fun setUrlButtonText(url: String?) {
        // An empty label falls back to the default button text resource.
        if (!TextUtils.isEmpty(url)) {
            binding.messageDialogUrlBtn.text = url
        } else {
            binding.messageDialogUrlBtn.text = getString(R.string.url_btn_text)
        }
    }

    private fun showActionButtonTray() {
        binding.messageDialogActionButtonTray.visibility = View.VISIBLE
    }

    private fun showExitButtonTray() {
        binding.messageDialogExitButtonTray.visibility = View.VISIBLE
    }

    private fun showNextDialog() {
        // Does nothing on the last dialog; e.g. with size 3, index 2 stays 2.
        if (currentIndex + 1 == dialogList.size) {
            return
        }
        currentIndex++
        bindCurrentDialog()
    }

    private fun showPaginationTray() {
        binding.messageDialogPaginationTray.visibility = View.VISIBLE
    }

    private fun showPreviousDialog() {
        // Does nothing on the first dialog, so the index never goes below 0.
        if (currentIndex <= 0) {
            return
        }
        currentIndex--
        bindCurrentDialog()
    }

    private fun showReceivedTimeView() {
        binding.messageDialogMsgReceivedTime.visibility = View.VISIBLE
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    private fun showUrlButton() {
        binding.messageDialogUrlBtn.visibility = View.VISIBLE
    }

    /**
     * Returns whether the button is shown, so the caller sets its label only in that case.
     */
    private fun showUrlButtonIfPresent(url: String?): Boolean {
        return if (!TextUtils.isEmpty(url)) {
            showUrlButton()
            true
        } else {
            hideUrlButton()
            false
        }
    }

    private fun updatePageStatus() {
        // 1-based position over the total, e.g. index 0 with 2 dialogs shows "1 / 2".
        binding.messageDialogPageStatus.text =
            "${currentIndex + 1} / ${dialogList.size}"
    }
}
