/*
 * Routes a click by kind: 0 to AboutScreen support, 1 to the split list's delete, else to
 * WelcomeActivity's HALOC SDK login; target must match the kind's type.
 */
package com.att.ui.screen

import android.view.View

class ScreenClickListener(@JvmField val kind: Int, @JvmField val target: Any) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> AboutScreen.openSupport(target as AboutScreen, v)
            1 -> ConversationSplitListScreen.onDeleteButtonClick(target as ConversationSplitListScreen, v)
            else -> {
                ((target as WelcomeFragment).activity as WelcomeActivity).openHalocSdkLoginScreen()
            }
        }
    }
}
