/*
 * Draws the swipe-to-delete feedback behind a RecyclerView row being swiped: a theme-colored strip
 * across the revealed area, an undo icon with "UNDO" text near the right edge, and "Deleted" text
 * on the left. Colors, the icon and its size are resolved once in init; the text paints are
 * restyled on every frame. The class is abstract, so subclasses supply the movement and swipe
 * handling ItemTouchHelper.Callback requires.
 */
package com.att.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.att.android.tablet.attmessages.R
import com.att.encore.EncoreApplication
import com.att.utils.FontBindingAdapter

abstract class SwipeUndoCallback(private var context: Context) : ItemTouchHelper.Callback() {
	private var backgroundColor: Int
	private var clearPaint: Paint
	private var undoIcon: Drawable
	private var undoIconWidth: Int
	private var undoIconHeight: Int
	private var background: ColorDrawable = ColorDrawable()
	private var undoTextPaint: TextPaint
	private lateinit var deletedTextPaint: TextPaint

	init {

		val appContext = EncoreApplication.appContext!!
		val typedValue = TypedValue()
		appContext.theme.apply {
			applyStyle(appContext.applicationInfo.theme, false)
			// Applies the app's declared theme without overriding existing attributes, then reads
			// att_background as a raw color for the revealed strip.
			resolveAttribute(R.attr.att_background, typedValue, true)
		}
		backgroundColor = typedValue.data

		clearPaint = Paint()

        clearPaint.apply {
            // CLEAR mode erases pixels instead of painting them, used to wipe the strip when a
            // swipe is cancelled.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        undoIcon = ContextCompat.getDrawable(context, R.drawable.undo)!!

        undoIconWidth = undoIcon.intrinsicWidth
        undoIconHeight = undoIcon.intrinsicHeight

        undoTextPaint = TextPaint()
        deletedTextPaint = TextPaint()

    }

	override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
							 dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

		val itemView = viewHolder.itemView
		val itemHeight = itemView.height
		// A cancelled swipe is one with no offset and no finger down; then only the strip is
		// cleared and no undo decoration is drawn.
		val isCancelled = dX == 0f && !isCurrentlyActive

		if (isCancelled) {
			c.drawRect(itemView.right + dX, itemView.top.toFloat(), itemView.right.toFloat(),
					itemView.bottom.toFloat(), clearPaint)
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
			return
		}

		background.apply {
            color = backgroundColor
            // For a left swipe dX is negative, so the bounds run from right+dX to right; for
            // example, with right=1000 and dX=-300 the strip spans x 700 to 1000.
            setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
        }
		
		background.draw(c)

		val undoIconTop = itemView.top + (itemHeight - undoIconHeight) / 2
		// Centers the icon vertically and uses the same gap as its right margin; with itemHeight
		// 100 and an icon 40 high and 40 wide, the margin is 30, so the icon sits at right-70 to
		// right-30 before the 100-pixel shift below.
		val undoIconMargin = (itemHeight - undoIconHeight) / 2
		val undoIconLeft = itemView.right - undoIconMargin - undoIconWidth
		val undoIconRight = itemView.right - undoIconMargin
		val undoIconBottom = undoIconTop + undoIconHeight


		undoTextPaint.apply {
            color = context.getColor(R.color.att_text_secondary_light)
            typeface = FontBindingAdapter.loadTypeface(19)
            textSize = 18f
        }
		val xPos: Float = (itemView.right - 100).toFloat()
		val yPos: Float = (itemView.top + itemView.height / 2 + 7).toFloat()
		c.drawText("UNDO", xPos, yPos, undoTextPaint)
		// Shifted left by 100 pixels, the same offset as the "UNDO" text's x position.
		undoIcon.setBounds(undoIconLeft - 100, undoIconTop, undoIconRight - 100, undoIconBottom)
		undoIcon.draw(c)

		deletedTextPaint.apply {
            color = context.getColor(R.color.att_text_primary_light)
            typeface = FontBindingAdapter.loadTypeface(19)
            textSize = 25f
        }
		// Drawn at a fixed x of 50 whatever the swipe distance; the +7 in the y position lowers
		// the baseline toward the vertical center.
		val xDeletePos: Float = 50f
		val yDeletePos: Float = (itemView.top + itemView.height / 2 + 7).toFloat()
		c.drawText("Deleted", xDeletePos, yDeletePos, deletedTextPaint)
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
	}
}
