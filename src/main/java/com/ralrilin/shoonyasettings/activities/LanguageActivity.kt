/*
 * Offers every available locale as a radio button and applies the one chosen. On API level N or
 * later, onCreate fills the group and checks the current default locale. onSetLanguageClicked
 * reads the checked button's tag, a language tag, and passes it to setLocale when it differs from
 * the current default.
 */
package com.ralrilin.shoonyasettings.activities

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.ralrilin.devicesettings.setLocale
import io.selvarex.elrarex.R
import app.logging2.Logger
import java.util.Locale

class LanguageActivity : BaseSettingsActivity() {
    override fun getLogTag() = "LanguageActivity"

    /**
     * Looked up again on each access, so the layout set in onCreate must already be in place.
     */
    private val languageGroup: RadioGroup get() = findViewById(R.id.rg_languages)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity_language)
        setTitle(R.string.language_settings)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val currentLocale = Locale.getDefault()
            populateLanguages(currentLocale)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun populateLanguages(currentLocale: Locale) {
        for (locale in Locale.getAvailableLocales()) {
            val rbLanguage = RadioButton(this)
            rbLanguage.id = View.generateViewId()
            // The label is the display language plus the country code; the tag keeps the full
            // language tag that the click handler applies.
            rbLanguage.text = locale.displayLanguage + " " + locale.country
            rbLanguage.tag = locale.toLanguageTag()
            languageGroup.addView(rbLanguage)
            if (locale == currentLocale) {
                rbLanguage.isChecked = true
            }
        }
    }

    fun onSetLanguageClicked(view: View) {
        // get selected radio button from radioGroup
        val selectedOption = languageGroup.checkedRadioButtonId
        // With nothing checked the id is -1, the lookup finds no RadioButton, and the click does
        // nothing.
        val radioButton = findViewById<View>(selectedOption) as? RadioButton ?: return
        val languageTag = radioButton.tag.toString()

        if (!TextUtils.isEmpty(languageTag) &&
            Locale.getDefault().toLanguageTag() != languageTag) {
            try {
                setLocale(this, languageTag)
            } catch (e: RemoteException) {
                Logger.errorWithThrowable("LanguageActivity", "onSetLanguageClicked: error", e)
            }
        }
    }
}
