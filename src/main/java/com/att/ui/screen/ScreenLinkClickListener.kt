/*
 * Dispatches a click by kind: 0 opens the About terms of service, 1 cancels editing in the split
 * list, and any other value opens the numbersync more-info URL from WelcomeFragment.
 */
package com.att.ui.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.att.android.tablet.attmessages.R

class ScreenLinkClickListener(@JvmField val kind: Int, @JvmField val target: Any) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> AboutScreen.openTermsOfService(target as AboutScreen, v)
            1 -> ConversationSplitListScreen.onCancelEditClick(target as ConversationSplitListScreen, v)
            else -> {
                // After this cast, target is smart-cast to WelcomeFragment, so the next line reads
                // the string resource through it.
                val context: Context = (target as WelcomeFragment).requireContext()
                val moreUrl = target.getString(R.string.numbersync_more_url)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(moreUrl))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }
    }
}
