package com.att.ui.screen

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.att.android.tablet.attmessages.R
import com.att.logger.Logger2
import com.att.utils.VersionUtils
import java.util.Calendar

open class AboutScreen : AppCompatActivity() {

    companion object {
        private const val TAG = "SettingsScreen"

        // Bridges for the click dispatchers (ScreenClickListener, ScreenLinkClickListener,
        // ScreenIdClickListener, AppCompatScreenClickListener, SettingsClickListener).
        @JvmStatic
        fun openSupport(screen: AboutScreen, view: View) = screen.openSupport(view)

        @JvmStatic
        fun openTermsOfService(screen: AboutScreen, view: View) = screen.openTermsOfService(view)

        @JvmStatic
        fun openPrivacyPolicy(screen: AboutScreen, view: View) = screen.openPrivacyPolicy(view)

        @JvmStatic
        fun openDoNotSell(screen: AboutScreen, view: View) = screen.openDoNotSell(view)

        @JvmStatic
        fun openFaq(screen: AboutScreen, view: View) = screen.openFaq(view)
    }

    /**
     * Bound in initUiElements; touching any of these before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var version:  TextView
    private lateinit var termsOfService: TextView
    private lateinit var support: TextView
    private lateinit var privacyPolicy: TextView
    private lateinit var privacyChoices: TextView
    private lateinit var copyright: TextView
    private lateinit var faqView: TextView

    private fun initUiElements() {
        // Each !! throws if the layout set in onCreate lacks the id, so these ids must stay in
        // about_screen_layout.
        version = findViewById<TextView>(R.id.tv_settings_version)!!
        termsOfService = findViewById<TextView>(R.id.tv_settings_terms_of_service)!!
        support = findViewById<TextView>(R.id.tv_settings_support)!!
        privacyPolicy = findViewById<TextView>(R.id.tv_settings_privacy_policy)!!
        privacyChoices = findViewById<TextView>(R.id.tv_settings_privacy_choices)!!
        copyright = findViewById<TextView>(R.id.tv_settings_copyright)!!
        faqView = findViewById<TextView>(R.id.faq_view)!!

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)

        // The year comes from the device clock when the screen is created and fills the format
        // argument of the rights-reserved string.
        copyright.text = String.format(resources.getString(R.string.settings_rights_reserved), year)
    }

    private fun openSupport(view: View) {
        // Support and privacy-choices URLs come from string resources, while the terms of service
        // and privacy policy URLs are fixed in code.
        val url = getString(R.string.support_url_wireless)
        val openUrlIntent = Intent(this, InternalWebView::class.java)
        openUrlIntent.putExtra("EXTRA_WEB_URL", url)
        this.startActivity(openUrlIntent)
    }

    private fun openTermsOfService(view: View) {
        val url = "https://www.carrier.example/messagesterms"
        val openUrlIntent = Intent(this, InternalWebView::class.java)
        openUrlIntent.putExtra("EXTRA_WEB_URL", url)
        this.startActivity(openUrlIntent)
    }

    private fun openPrivacyPolicy(view: View) {
        val url = "https://www.carrier.example/gen-mobile/privacy-policy?pid=2506"
        val openUrlIntent = Intent(this, InternalWebView::class.java)
        openUrlIntent.putExtra("EXTRA_WEB_URL", url)
        this.startActivity(openUrlIntent)
    }

    private fun openDoNotSell(view: View) {
        val url = getString(R.string.rebranding_do_not_sell_url)
        val openUrlIntent = Intent(this, InternalWebView::class.java)
        openUrlIntent.putExtra("EXTRA_WEB_URL", url)
        this.startActivity(openUrlIntent)
    }

    private fun openFaq(view: View) {
        val openUrlIntent = Intent(this, FaqScreen::class.java)
        // Unlike the web rows, the FAQ screen is started with FLAG_ACTIVITY_NEW_TASK.
        openUrlIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        this.startActivity(openUrlIntent)
    }

    private fun setVersionNum() {
        try {
            val versionName = VersionUtils.getVersionName()

            val versionLabel = resources.getString(R.string.settings_version, versionName)
            version.text = versionLabel
        } catch (e: PackageManager.NameNotFoundException) {
            Logger2.errorTagged(TAG, e)
        }
    }

    private fun setViewsListeners() {
        support.setOnClickListener { view ->
            openSupport(view)
        }

        termsOfService.setOnClickListener { view ->
            openTermsOfService(view)
        }

        privacyPolicy.setOnClickListener { view ->
            openPrivacyPolicy(view)
        }

        privacyChoices.setOnClickListener { view ->
            openDoNotSell(view)
        }

        faqView.setOnClickListener { view ->
            openFaq(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val params = ActionBar.LayoutParams(0)
        // The !! throws if the activity's theme supplies no action bar.
        supportActionBar!!.let { actionBar ->
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            // setDisplayOptions above keeps only DISPLAY_SHOW_CUSTOM, so the up arrow is turned
            // back on here; its taps arrive as android.R.id.home in onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true)

            val typedValue = TypedValue()
            // The app theme is applied without forcing, so att_background resolves to a color used
            // as the action bar background.
            theme.applyStyle(applicationInfo.theme, false)
            theme.resolveAttribute(R.attr.att_background, typedValue, true)
            val color = typedValue.data
            actionBar.setBackgroundDrawable(ColorDrawable(color))

            val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with no parent, so its root layout params are replaced by params when it is
            // set as the custom view.
            val actionBarView = inflater.inflate(R.layout.action_bar_settings, null)
            actionBar.setCustomView(actionBarView, params)
            val title = actionBarView.findViewById<TextView>(R.id.title)!!
            title.text = "About"
        }

        // Must run before the three calls below, which look up views in this layout.
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.about_screen_layout)
        initUiElements()
        setVersionNum()
        setViewsListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow enabled in onCreate closes the screen.
            android.R.id.home -> {
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    public override fun onResume() {
        super.onResume()
    }
}
