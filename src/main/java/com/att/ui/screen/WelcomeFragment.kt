/*
 * Builds the welcome screen: onCreateView inflates the layout, wires the sign-in button and turns
 * the tail of three description strings into tappable links, one of which opens a full-screen info
 * dialog built by openSignInPopup. Every link is made the same way: the text is set as SPANNABLE
 * with LinkMovementMethod, a marker word is found with indexOf, and a ClickableSpan plus a color
 * span cover from that word to the end of the string. The other links start an ACTION_VIEW intent
 * for a URL string resource. A boolean argument read in onCreateView lets onResume open the dialog
 * on its own.
 */
package com.att.ui.screen

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.att.android.tablet.attmessages.R
import com.att.logger.Logger2
import com.att.utils.FontBindingAdapter

class WelcomeFragment : Fragment() {
    /**
     * Copied from the SHOW_MORE_INFO_POPUP argument in onCreateView, which runs before onResume
     * reads it.
     */
    private var openMoreInfoPopup: Boolean = false

    companion object {
        private const val TAG = "WelcomeFragment"

        /**
         * Argument key whose value differs from the constant's name; callers must use this string
         * when building the arguments Bundle.
         */
        private const val SHOW_MORE_INFO_POPUP = "OPEN_MORE_INFO_POPUP"
    }

    /**
     * Builds and shows a translucent, full-screen dialog from welcome_activity_popup, linking part
     * of two of its texts; returns early without a dialog when the fragment is not attached to an
     * activity.
     */
    private fun openSignInPopup() {
        Logger2.debugTagged(TAG, "openSignInPopup: ")
        val dialog = activity?.let {
            Dialog(
                it,
                android.R.style.Theme_Translucent_NoTitleBar
            )
        } ?: return
        dialog.setContentView(R.layout.welcome_activity_popup)
        // Stretches the dialog window to match the parent in both directions, after the content
        // view is set.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val okButton = dialog.findViewById<View>(R.id.ok_button) as Button
        okButton.setOnClickListener(DialogClickListener(2, dialog))
        okButton.typeface = FontBindingAdapter.loadTypeface(19)
        val supportedSmartPhoneTxt = dialog.findViewById<View>(R.id.supported_smartphone) as TextView

        val fullString = getString(R.string.new_welcome_screen_popup_header_descriptions_1)

        // LinkMovementMethod must be set on the TextView or the ClickableSpan below never receives
        // taps; SPANNABLE buffer type makes getText castable to Spannable.
        supportedSmartPhoneTxt.movementMethod = LinkMovementMethod.getInstance()
        supportedSmartPhoneTxt.setText(fullString, TextView.BufferType.SPANNABLE)
        supportedSmartPhoneTxt.typeface = FontBindingAdapter.loadTypeface(19)

        val primaryTxtBold = dialog.findViewById<View>(R.id.popup_title) as TextView
        primaryTxtBold.typeface = FontBindingAdapter.loadTypeface(19)

        val openSourcePopupText = dialog.findViewById<View>(R.id.popup_bullet_1) as TextView
        openSourcePopupText.typeface = FontBindingAdapter.loadTypeface(19)

        // The span runs from the first occurrence of the marker word to the end of the string, so
        // the marker must appear in the resource text; for example, if it starts at index 20 of a
        // 60-character string, characters 20 to 59 become the link.
        val clickedText = "supported"
        val strt = fullString.indexOf(clickedText)
        val end = fullString.length

        val supportedSmartPhonSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val context = requireContext()
                val uriString = getString(R.string.backup_sync_url)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(uriString)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        // A transparent highlight keeps the tapped link from flashing a background color.
        supportedSmartPhoneTxt.highlightColor = Color.TRANSPARENT
        val spanText1 = (supportedSmartPhoneTxt.text as Spannable).also {
            it.setSpan(
                supportedSmartPhonSpan,
                strt,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // The color is read from the activity, so it is applied only while one is attached.
        spanText1.setSpan(
            activity?.getColor(R.color.att_text_secondary_light)
                ?.let { ForegroundColorSpan(it) },
            strt,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val openSourceTxt = dialog.findViewById<View>(R.id.faq_link) as TextView
        openSourceTxt.typeface = FontBindingAdapter.loadTypeface(19)

        val openSourceTxtString = getString(
            R.string.new_welcome_screen_popup_header_descriptions_6
        )

        openSourceTxt.movementMethod = LinkMovementMethod.getInstance()
        openSourceTxt.setText(openSourceTxtString, TextView.BufferType.SPANNABLE)
        val openSourceTxtSpan =
            (openSourceTxt.text as Spannable)
        // Here the link starts at the first "https:" rather than at a word, and ends at the
        // string's end.
        val strtLinkFAQ = openSourceTxtString.indexOf("https:")
        val endLinkFAQ = openSourceTxtString.length

        // Opens the same backup_sync_url resource as the span on the supported-smartphone text.
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val context = requireContext()
                val uriString = getString(R.string.backup_sync_url)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(uriString)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }
        openSourceTxtSpan.setSpan(
            clickableSpan,
            strtLinkFAQ,
            endLinkFAQ,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Resolves att_text_secondary from the activity theme; the resolved data is used directly
        // as an ARGB color.
        val colorType = activity?.let {

            val typedValue2 = TypedValue()

            // force=false applies the app's declared theme only for attributes the current theme
            // does not already set.
            it.theme.applyStyle(it.applicationInfo.theme, false)

            it.theme.resolveAttribute(R.attr.att_text_secondary, typedValue2, true)

            typedValue2.data
        }
        openSourceTxtSpan.setSpan(
            colorType?.let { ForegroundColorSpan(it) },
            strtLinkFAQ, endLinkFAQ, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Shown only after both spans are attached, so the links are live the first time the text
        // is drawn.
        dialog.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Logger2.debugTagged(TAG, "onCreateView: ")
        // A missing Bundle or key leaves openMoreInfoPopup at false.
        arguments?.let {
            openMoreInfoPopup = it.getBoolean(SHOW_MORE_INFO_POPUP, false)
        }
        val view = inflater.inflate(R.layout.welcome_fragment, container, false)

        val signInBtn = view.findViewById<View>(R.id.sign_in_button) as Button
        signInBtn.setOnClickListener(ScreenClickListener(2, this@WelcomeFragment))

        val description1 = view.findViewById<View>(
            R.id.welcome_fragment_description_1_1
        ) as TextView

        val fullString = getString(
            R.string.new_welcome_screen_header_descriptions_1_1
        )

        description1.movementMethod = LinkMovementMethod.getInstance()
        description1.setText(fullString, TextView.BufferType.SPANNABLE)

        // Everything from the first "More" to the end of the string becomes a white link that
        // opens openSignInPopup.
        val clickedText = "More"
        val strt = fullString.indexOf(clickedText)
        val end = fullString.length

        val openSignInPopupSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openSignInPopup()
            }
        }

        description1.highlightColor = Color.TRANSPARENT

        val spanText1 = (description1.text as Spannable).also {
            it.setSpan(
                openSignInPopupSpan,
                strt,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        spanText1.setSpan(
            ForegroundColorSpan(Color.WHITE),
            strt,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val description2 = view.findViewById<View>(
            R.id.welcome_fragment_description_2_1
        ) as TextView
        val fullString2 = getString(R.string.new_welcome_screen_header_descriptions_2_1)

        description2.movementMethod = LinkMovementMethod.getInstance()
        description2.setText(fullString2, TextView.BufferType.SPANNABLE)

        // Everything from the first "Create" onward opens the numbersync_create_account URL in a
        // new task.
        val clickedText2 = "Create"
        val strt2 = fullString2.indexOf(clickedText2)
        val end2 = fullString2.length

        val createAccount = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val context = requireContext()
                val uriString = getString(
                    R.string.numbersync_create_account
                )
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(uriString)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }
        description2.highlightColor = Color.TRANSPARENT

        val spanText2 = (description2.text as Spannable).also {
            it.setSpan(
                createAccount,
                strt2,
                end2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        spanText2.setSpan(
            ForegroundColorSpan(Color.WHITE),
            strt2,
            end2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val description4 =
            view.findViewById<View>(R.id.terms_conditions) as TextView
        val fullString4 = getString(R.string.new_welcome_screen_header_descriptions_3)

        // Span covers the first "Terms" through the end of the string and opens the
        // terms_and_conditions_url resource.
        val link = fullString4.indexOf("Terms")
        val linkEnd = fullString4.length

        description4.movementMethod = LinkMovementMethod.getInstance()
        description4.setText(
            fullString4,
            TextView.BufferType.SPANNABLE
        )

        val openTermsConditions = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val context = requireContext()
                val uri = getString(
                    R.string.terms_and_conditions_url
                )
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(uri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }
        description4.highlightColor = Color.TRANSPARENT

        val spanText4 = (description4.text as Spannable).also {
            it.setSpan(
                openTermsConditions,
                link,
                linkEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        spanText4.setSpan(
            ForegroundColorSpan(Color.WHITE),
            link,
            linkEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val moreInfoBtn = view.findViewById<View>(R.id.more_info_smartwatch_3) as TextView
        moreInfoBtn.setOnClickListener(ScreenLinkClickListener(2, this@WelcomeFragment))
        return view
    }

    /**
     * Since openMoreInfoPopup is only set in onCreateView, each resume while the argument is true
     * calls openSignInPopup and shows a new dialog.
     */
    override fun onResume() {
        super.onResume()
        Logger2.debugTagged(TAG, "onResume: openMoreInfoPopup = $openMoreInfoPopup")
        if (openMoreInfoPopup) {
            openSignInPopup()
        }
    }
}
