/*
 * Serves as a base for activities that host a WebView, which a subclass assigns to webView before
 * calling initWebViewSettings or setTextSize. It keeps a duplicate-free list of visited URLs that
 * subclasses grow and trim, and it routes pages that ask for a new window into a fresh
 * InternalWebView activity. It also pauses and resumes the WebView with the activity lifecycle and
 * maps the system font scale onto WebView text sizes.
 */
package com.att.ui.screen

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.att.encore.platform.EncorePlatformActivity
import com.att.logger.Logger2

abstract class EncoreWebViewActivity : EncorePlatformActivity() {
    companion object {
        private var TAG: String = "com.att.ui.screen.EncoreWebViewActivity"
    }
    /**
     * Holds each URL once in first-visit order; canGoBack is true only while more than one entry
     * remains.
     */
    var browserHistory: ArrayList<String> = ArrayList()
    lateinit var webView: WebView
    @JvmField
    var lastUrl: String = ""

    open fun addToBrowserHistory(url: String) {
        if (!browserHistory.contains(url)) {
            browserHistory.add(url)
        }
        return
    }

    open fun canGoBack(): Boolean {
        val listSize = browserHistory.size
        Logger2.verbose(TAG, "Back pressed - list size: $listSize")
        return if (listSize > 1) {
            true
        } else {
            false
        }
    }

    open fun getTargetIdentityString(url: String): String? {
        // The ampersand form is checked first so the returned marker includes it, e.g.
        // ...&target=identity yields &target=identity and ?target=identity yields target=identity;
        // null means neither is present.
        return if (url.contains("&target=identity")) {
            "&target=identity"
        } else if (url.contains("target=identity")) {
            "target=identity"
        } else {
            null
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    open fun initWebViewSettings() {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.setBuiltInZoomControls(true)
        webSettings.setDisplayZoomControls(false)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setDomStorageEnabled(true)
        webSettings.setSupportMultipleWindows(true)

        // Returning false from onCreateWindow in every path means the WebView never creates the
        // requested window; the link is opened in a new InternalWebView instead.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                val result = view.hitTestResult
                // For a tapped link, extra holds its URL; when it is empty and lastUrl is empty
                // too, nothing is opened.
                val data = result.extra

                if(!TextUtils.isEmpty(data)) {
                    val intent = Intent(this@EncoreWebViewActivity, InternalWebView::class.java)
                    intent.putExtra("EXTRA_WEB_URL", data)
                    startActivity(intent)
                    lastUrl = ""
                    return false
                } else if (!TextUtils.isEmpty(lastUrl)) {
                    // No hit-test url: open the last remembered url instead
                    val intent = Intent(this@EncoreWebViewActivity, InternalWebView::class.java)
                    intent.putExtra("EXTRA_WEB_URL", lastUrl)
                    startActivity(intent)
                    lastUrl = ""
                }
                return false
            }
        }
    }

    public override fun onPause() {
        super.onPause()
        // The guard skips a subclass that never assigned webView; pauseTimers pauses JavaScript
        // timers for every WebView in the process, and onResume undoes all three steps.
        if(this::webView.isInitialized) {
            webView.onPause()
            webView?.pauseTimers()
            webView.settings.javaScriptEnabled = false
        }
    }

    public override fun onResume() {
        super.onResume()

        if(this::webView.isInitialized) {
            webView.onResume()
            webView.resumeTimers()
            webView.settings.javaScriptEnabled = true
        }
    }

    open fun openUrlInBrowser(url: String) {
        Logger2.debugTagged(TAG, "open url in native browser: $url")
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    open fun removeFromBrowserHistory(index: Int) {
        try {
            browserHistory.removeAt(index)
        } catch (e: Exception){
            Logger2.errorTagged(TAG, "removeFromBrowserHistory", e)
        }
    }

    open fun removeLastEntryFromBrowserHistory() {
        removeFromBrowserHistory(browserHistory.size - 1)
    }

    open fun setTextSize() {
        // Font scale becomes a percent, e.g. 0.85 gives 85 and SMALLER, 1.0 gives NORMAL, 1.1
        // gives LARGER and 1.3 gives LARGEST; any value above 100 that is not exactly 100 lands in
        // LARGER or LARGEST.
        val scale = resources.configuration.fontScale * 100
        Logger2.verbose(TAG, "scale = $scale")
        if (scale<=80) {
            webView.settings.textSize = WebSettings.TextSize.SMALLEST
            Logger2.verbose(TAG, "device scale = $scale Set web view font to SMALLEST")
        } else if (scale<100) {
            webView.settings.textSize = WebSettings.TextSize.SMALLER
            Logger2.verbose(TAG, "device scale = $scale Set web view font to SMALLER")
        } else if (scale==100.0f) {
            webView.settings.textSize = WebSettings.TextSize.NORMAL
            Logger2.verbose(TAG, "device scale = $scale Set web view font to NORMAL")
        } else if (scale<=120) {
            webView.settings.textSize = WebSettings.TextSize.LARGER
            Logger2.verbose(TAG, "device scale = $scale Set web view font to LARGER")
        } else if (scale>120) {
            webView.settings.textSize = WebSettings.TextSize.LARGEST
            Logger2.verbose(TAG, "device scale = $scale Set web view font to LARGEST ")
        }
    }
}
