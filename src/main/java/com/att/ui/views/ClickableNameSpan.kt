package com.att.ui.views

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.att.ui.model.ContactName
import com.att.encore.EncoreApplication
import com.att.ui.screen.ContactInfoScreen
import com.att.utils.AppUtils
import com.att.utils.FontBindingAdapter
import com.att.android.tablet.attmessages.R
import com.att.logger.Logger2
import java.security.InvalidParameterException

/**
 * ClickableNameSpan
 *
 * Clickable thread title that opens the contact info screen
 */
class ClickableNameSpan(private var fragment: Fragment, thread: ContactName?,
                        private var maxWidth: Int) : ClickableSpan() {

	/**
	 * Non-null copy of the constructor argument. A null thread is rejected in init.
	 */
	private var thread: ContactName

	init {
		if (thread == null) {
			// Rejects a null thread at construction, so onClick and appendLabel never see one.
			throw InvalidParameterException()
		}
		this.thread = thread
	}

	/**
	 * Append clickable name to string builder
	 *
	 * Appends clickable title to the string builder, handling styling. Within this app, this
	 * method works in tandem with renderLabel().
	 *
	 * @param builder Builder to append to
	 */
	fun appendLabel(builder: SpannableStringBuilder) {
		// The phone-formatted text is both appended to the builder and rendered into the bitmap.
		val theLabel = AppUtils.formatPhoneNumber(thread.fullName)
		val theView = renderLabel(maxWidth, fragment, theLabel)
		// An UNSPECIFIED spec lets the view take its natural size. maxWidth still caps the width,
		// and ellipsizing handles the overflow.
		val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		theView.measure(widthSpec, widthSpec)
		var w = theView.measuredWidth
		var h = theView.measuredHeight

		// Bitmap.createBitmap rejects a zero width or height, so an empty label is clamped to a
		// 1x1 bitmap.
		if (w == 0) {
			w = 1
		}
		if (h == 0) {
			h = 1
		}

		// Layout must happen before draw, or the view draws with empty bounds.
		theView.layout(0, 0, w, h)
		val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(bitmap)
		canvas.translate((-theView.scrollX).toFloat(), (-theView.scrollY).toFloat())
		theView.draw(canvas)

		// Only the label is spanned, and the trailing space stays outside it. For example, builder
		// "To: " plus "Ann" gives span 4..7, with the space at 7.
		val start = builder.length
		builder.append(theLabel)
		val end = builder.length
		builder.append(" ")

		builder.setSpan(this, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

		// The image replaces the label's glyphs on screen. The ClickableSpan over the same range
		// keeps it tappable.
		val image = ImageSpan(bitmap)
		builder.setSpan(image, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
	}

	companion object {
		/**
		 * Compute width of widget that ends up drawn using renderLabel
		 *
		 * Uses renderLabel (an expensive operation) to predict how much room the name
		 * will need in the title bar.
		 *
		 * @param width Maximum width of name, in pixels
		 * @param fragment Fragment
		 * @param name Full name of contact
		 * @return Actual, drawn width
		 */
		@JvmStatic
		fun measureLabelWidth(width: Int, fragment: Fragment, name: String): Int {
			// The trailing space matches the one appendLabel adds. Turning off ellipsizing
			// measures the full text rather than a truncated one.
			val theView = renderLabel(width, fragment, "$name ")
			theView.ellipsize = null
			theView.measure(0, 0)
			return theView.measuredWidth
		}

		/**
		 * A single TextView is shared by all calls. Each render overwrites its text, width and
		 * padding, so callers must use the result before the next call.
		 */
		private var measureView: TextView? = null

		/**
		 * Render name label to TextView
		 *
		 *
		 * Render label using a persistent view, which is reused across calls.
		 *
		 * @param maxWidth Maximum pixel width of name
		 * @param fragment Fragment instance
		 * @param name Name to render
		 * @return Rendered view
		 */
		@JvmStatic
		fun renderLabel(maxWidth: Int, fragment: Fragment, name: String): TextView {

			// The color and typeface are set only when the view is created. Later calls reuse
			// them.
			if (measureView == null) {
				measureView = TextView(fragment.activity) .apply {
                    layoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    gravity = Gravity.CENTER_VERTICAL
                    setSingleLine(true)
                    maxLines = 1
					val context = fragment.requireContext()
					val typedValue = TypedValue()
					context.theme.apply {
						applyStyle(context.applicationInfo.theme, false)
						resolveAttribute(R.attr.att_text_primary, typedValue, true)
						setTextColor(typedValue.data)
					}
                    typeface = FontBindingAdapter.loadTypeface(21)
                }

			}

			measureView!!.apply {
                // reset from any previous render
                ellipsize = TextUtils.TruncateAt.END
                setTextSize(TypedValue.COMPLEX_UNIT_PX, EncoreApplication.appContext!!.resources.getDimension(
                        R.dimen.new_branding_text_size_small))
                setPadding(0, 20,5,0)

                // set contents and constraints relative to this instance
                this.maxWidth = maxWidth
                text = name
            }

			return measureView!!

		}
	}

	/**
	 * Launch new screen based on current name
	 *
	 * Called when user taps on the name, this method uses the currently active name to launch the
	 * contact info screen.
	 *
	 * @param widget Originating widget
	 */
	override fun onClick(widget: View) {
		Logger2.verbose("ClickableNameSpan", "User action: Thread title click - " + thread.fullName)

		// contactId is read while holding the thread's lock. The -1 check below marks an
		// unidentified contact.
		val cid = synchronized(thread) { thread.contactId }
		if (cid == -1L) {
			// unidentified contact
			com.att.ui.utils.ContactUIUtils.openAddContact(thread.fullName)
		} else {
			val appContext = EncoreApplication.appContext!!
			EncoreApplication.instance!!.onFolderReset()

			val intent = Intent(appContext, ContactInfoScreen::class.java)
			intent.putExtra("contact_id", synchronized(thread) { thread.contactId })
			intent.putExtra("phone_number", thread.fallbackText)
			fragment.startActivityForResult(intent, 4)
		}
	}

	override fun updateDrawState(ds: TextPaint) {
		// intentionally not calling super() - remove underlining for all states
		ds.isUnderlineText = false
	}
}
