/*
 * Shows a web page inside the app. onCreate reads the EXTRA_WEB_URL extra and loads it only if
 * isUrlSafe accepts its scheme or host; otherwise the screen finishes at once. Links followed
 * later pass through the WebViewClient, which closes the screen for the cancel, sign-in or encore
 * app URLs and hands mailto links to an email app via newEmailIntent. Any other link is recorded
 * with addToBrowserHistory and loaded by the WebView. The Back key removes history entries in step
 * with WebView.goBack.
 */
package com.att.ui.screen;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Logger2;

/**
 * Activity that opens a URL in an internal browser.
 */
public class InternalWebView extends EncoreWebViewActivity {

	private static String TAG = InternalWebView.class.getSimpleName();
	private static final String CANCEL_URL = "https://cancel.messaging.carrier-net.example/";
	private static final String RETURN_URL = "https://signin.messaging.carrier-net.example/";
	private ProgressBar loadingBar;

	/**
	 * Compares the whole string, ignoring case, so a close URL that has a query or lacks the
	 * trailing slash does not match.
	 */
	private boolean isCloseUrl(String url) {
		return (url.equalsIgnoreCase(CANCEL_URL) || url.equalsIgnoreCase(RETURN_URL));
	}

	/**
	 * Returns true if the URL has the "encore", "mailto" or "about" scheme, or its host is one of the trusted domains or a subdomain of them
	 */
	private boolean isUrlSafe(String url) {
		// null url
		if (url == null) {
			Logger2.errorTagged(TAG, "isUrlSafe: null URL");
			return false;
		}

		boolean retValue = true;

		Uri webUrl = Uri.parse(url);
		String scheme = webUrl.getScheme();
		String host = webUrl.getHost();
		// Either check alone is enough. For example, a mailto link has no host but passes on its
		// scheme. An https URL on a subdomain of a listed domain passes on its host, while one on
		// any other host fails both.
		boolean isSchemeSafe = (scheme != null && (scheme.equalsIgnoreCase("encore") || scheme.equalsIgnoreCase("mailto") || scheme.equalsIgnoreCase("about")));
		boolean isHostSafe = (host != null && (host.endsWith(".carrier.example") || host.endsWith(".carrier-net.example") || host.equalsIgnoreCase("carrier.example") || host.equalsIgnoreCase("carrier-net.example")));
		if (isSchemeSafe || isHostSafe) {
			retValue = true;
		} else {
			retValue = false;
		}

		return retValue;
	}

	/**
	 * Create an Intent to create an email
	 */
	public static Intent newEmailIntent(String to, String subject, String body, String cc) {
		// The message/rfc822 type marks the content as an email so email apps can claim it.
		// EXTRA_EMAIL takes an array, so the single recipient is wrapped in one.
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, cc);
		intent.setType("message/rfc822");
		return intent;
	}

	// add any description text, listed in EXTRA_ACCESSIBILITY_DESCRIPTION_KEY, to accessibility content event
	@Override
	public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
		final Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		String accessibilityContentDescription = extra.getString("EXTRA_ACCESSIBILITY_DESCRIPTION_KEY", "");

		// With no description, this returns true without calling super, so the event carries none
		// of the default text either.
		if (TextUtils.isEmpty(accessibilityContentDescription)) {
			return true;
		} else {
			event.setContentDescription(accessibilityContentDescription);
			return super.dispatchPopulateAccessibilityEvent(event);
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.internal_web_view_layout);

		// enable custom title bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_USE_LOGO);
	    actionBar.show();
		ViewDataBinding actionBarTitle = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_title, null, false);
		actionBar.setCustomView(actionBarTitle.getRoot());

		// webView is a superclass field, assigned here before the client is set and the URL is
		// loaded below.
		webView = (WebView) findViewById(R.id.main_web_view);
		loadingBar = (ProgressBar) findViewById(R.id.internal_web_view_bar);

		initWebViewSettings();

		//specify the WebViewClient for resolving URLs
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the bar that onCreate shows just before loadUrl.
				loadingBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Recorded before any check, so lastUrl also holds URLs that close the screen or
				// open an email app.
				lastUrl = url;
				Logger2.verbose(TAG, "URL = " + url);
				// Close URLs are tested on the raw URL, before the target identity text is
				// stripped.
				if (isCloseUrl(url)) {
					finish();
					return true;
				}

				String replaceText =  getTargetIdentityString(url);
				if (!TextUtils.isEmpty(replaceText)) {
					// From here on the stripped URL is what gets compared, passed to the email
					// intent and stored in history.
					url = url.replace(replaceText, "");
				}
				if (url.contentEquals("encore://app.carrier-net.example")) {
					// go back to previous view
					finish();
					return true;
				} else if (url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					Intent i = newEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
					startActivity(i);
					return true;
				}

				// Returning false lets the WebView load the page itself; the true returns above
				// stop it from loading.
				addToBrowserHistory(url);
				Logger2.verbose(TAG, "internalWebView - shouldOverideurl add url: " + url);
				return false;
			}
		});
		
		setTextSize();
		// load URL
		final Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		String webUrl = extra.getString("EXTRA_WEB_URL");

		// On rejection the activity finishes without loading anything, and the cancel button gets
		// no listener.
		if (isUrlSafe(webUrl)) {
			Button CancelButton = (Button) findViewById(R.id.CancelButton);
			CancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// finish activity when cancel button pressed
					finish();
					
				}
			});
			addToBrowserHistory(webUrl);
			Logger2.verbose(TAG, "internalWebView - add url: " + webUrl);
			
			loadingBar.setVisibility(View.VISIBLE);
			webView.loadUrl(webUrl);
		}
		else
		{
			Logger2.errorTagged(TAG, " Unsafe URL, not opening in webView. " + webUrl);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (canGoBack())
			{
				removeLastEntryFromBrowserHistory();
				webView.goBack();
				Logger2.verbose(TAG, "go back");
				return true;
			}
			Logger2.verbose(TAG, "InternalWebView - finish");
			// With no page to go back to, the screen finishes, and the key is still passed to
			// super.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
