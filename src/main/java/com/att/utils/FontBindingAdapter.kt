/*
 * Maps integer font ids to Typefaces loaded from the assets' fonts folder and applies them to
 * TextViews for data binding. Each typeface is cached by file name, so repeated ids reuse one
 * instance.
 */
package com.att.utils

import android.content.res.AssetManager
import android.graphics.Typeface
import android.widget.TextView
import com.att.logger.Logger2

object FontBindingAdapter {
    val typefaceCache = mutableMapOf<String, Typeface>()
    val fontNames = mutableMapOf<Int, String>()
    /**
     * Must be set before the first uncached load, or lateinit access throws.
     */
    lateinit var assets: AssetManager

    @JvmStatic
    fun loadTypeface(fontId: Int): Typeface? {
        val fontName = fontNames[fontId]
        // An id missing from fontNames logs an error and yields null.
        return if (fontName == null) {
            Logger2.error("FontBindingAdapter", "Couldn't find font $fontId.")
            null
        } else {
            typefaceCache[fontName] ?: Typeface.createFromAsset(assets, "fonts/$fontName")
                .also { typefaceCache[fontName] = it }
        }
    }

    /**
     * The binding adapter of the layouts' font attribute: the generated bindings call it with the
     * font's index.
     */
    @JvmStatic
    fun bindTypeface(fontRes: Int, view: TextView) {
        view.typeface = loadTypeface(fontRes)
    }
}
