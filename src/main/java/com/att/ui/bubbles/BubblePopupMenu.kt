/*
 * Shows a context menu of text rows in a popup window beside a chat bubble, kept as one shared
 * instance obtained through getInstance. A caller fills it with populateMenu, which turns each
 * adapter item into a clickable TextView in a vertical container. The caller then calls showAt,
 * which measures that container and places the popup below the touch point, or above it when it
 * would run off the bottom of the screen. After showing, the row count is announced for
 * accessibility, and dismiss closes the popup and reports whether it was open.
 */
package com.att.ui.bubbles

import android.content.Context
import android.graphics.Point
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.att.android.tablet.attmessages.R
import com.att.bl.managers.syncmanager.SyncEvents
import com.att.encore.EncoreApplication
import com.att.logger.Logger2
import com.att.ui.bubbles.menuitems.MenuArrayAdapter
import com.att.uinbox.db.Message2
import com.att.encore.Accessibility.AccessibilityUtils
import com.att.utils.FontBindingAdapter

class BubblePopupMenu(
    val context: Context
) {
    val listView: ListView = ListView(context)
    val container: LinearLayout
    @JvmField
    val popupWindow: BubbleMenuPopup
    val popupWidth: Int

    init {
        val popupWidth = context.resources.getDimension(R.dimen.bubble_popup_list_width).toInt()
        val layoutParams =
            ViewGroup.LayoutParams(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        listView.layoutParams = layoutParams
        listView.setPadding(4, 0, 4, 0)
        listView.isFocusableInTouchMode = true
        container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        // Focusable plus outside-touchable lets a touch outside the popup close it, and
        // INPUT_METHOD_NOT_NEEDED keeps the soft keyboard from being raised for it.
        popupWindow = BubbleMenuPopup(context).apply {
            contentView = container
            isTouchable = true
            isOutsideTouchable = true
            isFocusable = true
            inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        }
        // Kept in a field because showAt subtracts half of it from the anchor x to center the
        // popup horizontally on the touch point.
        this.popupWidth = context.resources.getDimension(R.dimen.bubble_popup_list_width).toInt()
        popupWindow.width = this.popupWidth
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    companion object {
        var instance: BubblePopupMenu? = null

        @JvmStatic
        fun getInstance(context: Context): BubblePopupMenu {
            if (BubblePopupMenu.instance == null) {
                instance = BubblePopupMenu(context)
            }
            return BubblePopupMenu.instance!!
        }

        /**
         * Read when the companion is first initialized, so EncoreApplication.appContext must
         * already be set or the !! throws.
         */
        val itemShowingText: String =
            EncoreApplication.appContext!!.resources.getString(R.string.bubble_menu_item_showing)

        val itemsShowingText: String =
            EncoreApplication.appContext!!.resources.getString(R.string.bubble_menu_items_showing)
    }


    /**
     * Dismisses the popup in every case, but sends the close sync event and returns true only when
     * it was showing, so a second call in a row returns false.
     */
    fun dismiss(): Boolean {
        var result = false
        if (popupWindow != null && popupWindow.isShowing) {
            SyncEvents.sendBubbleMenuClose()
            Logger2.verbose(
                "BubblePopupMenu",
                "dismiss BubblePopupMenu"
            )
            result = true
        }
        popupWindow.dismiss()
        return result
    }

    fun populateMenu(
        menuArrayAdapter: MenuArrayAdapter,
        message2: Message2
    ) {
        // Clearing first lets the shared instance be refilled for another bubble without rows from
        // the previous menu piling up.
        if (0 < container.childCount) {
            container.removeAllViews()
        }
        for (i in 0 until menuArrayAdapter.count) {
            val item = menuArrayAdapter.getItem(i)!!
            val textView = TextView(context)
            textView.setPadding(15, 5, 5, 15)
            textView.text = item.label
            textView.typeface = FontBindingAdapter.loadTypeface(13)

            val typedValue = TypedValue()
            // The app theme is layered onto the context theme without overriding existing values,
            // so att_primary can be resolved to the row text color.
            context.theme.applyStyle(
                context.applicationInfo.theme,
                false
            )
            context.theme.resolveAttribute(R.attr.att_primary, typedValue, true)
            textView.setTextColor(typedValue.data)
            textView.textSize = 17.0f
            textView.tag = menuArrayAdapter.getItem(i)
            textView.setOnClickListener(MenuItemClickListener(this, message2))
            container.addView(textView)
        }
        popupWindow.setOnDismissListener(MenuDismissListener(this))
    }

    fun showAt(
        anchorView: View,
        anchorPointPixels: Point
    ) {
        val menuItemCount = container.childCount
        val measureSpec = View.MeasureSpec.UNSPECIFIED
        // Passing the UNSPECIFIED constant as the spec means size 0 with no limit, so the rows are
        // measured at their natural height.
        popupWindow.contentView.measure(measureSpec, measureSpec)
        val menuHeight = popupWindow.contentView.measuredHeight
        val windowManager =
            anchorView.context.getSystemService(Context.WINDOW_SERVICE) as (WindowManager)
        val screenSize = Point()
        windowManager.defaultDisplay.getSize(screenSize)
        val screenHeight = screenSize.y
        // Not enough room below the anchor: show the menu above it
        if (anchorPointPixels.y + menuHeight >= screenHeight) {
            val drawable = ContextCompat.getDrawable(context, R.drawable.new_branding_bubble_popup)
            popupWindow.setBackgroundDrawable(drawable)
            val x = anchorPointPixels.x - popupWidth / 2
            // Example: anchor y 1500, menu height 400 and screen height 1800 give 1900 >= 1800, so
            // y is 1100; at 320 dpi the margin is 20 px and the popup top lands at 1080.
            val y = anchorPointPixels.y - menuHeight
            val margin = 10.0f * (context.resources.displayMetrics.densityDpi / 160.0f)
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, (y - margin.toInt()));
        } else {
            val drawable = ContextCompat.getDrawable(context, R.drawable.new_branding_bubble_popup)
            popupWindow.setBackgroundDrawable(drawable)

            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                (anchorPointPixels.x - popupWidth / 2), (anchorPointPixels.y));
        }
        // Count and text are joined with no space, e.g. 3 followed by the plural string; the
        // singular string is used only for exactly one row.
        if (1 == menuItemCount) {
            AccessibilityUtils.sendAccessibilityEvent("$menuItemCount$itemShowingText", popupWindow.contentView)
            return
        }
        AccessibilityUtils.sendAccessibilityEvent("$menuItemCount$itemsShowingText", popupWindow.contentView)
    }
}
