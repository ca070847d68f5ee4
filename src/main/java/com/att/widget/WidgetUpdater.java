package com.att.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.uinbox.db.MessageStore;

/**
 * Redraws the app's home screen widgets: the number of unread messages (hidden at zero), and a
 * tap opens the app's first screen. Callers run it after a message arrives or changes, and when
 * the app leaves the foreground.
 */
public final class WidgetUpdater {

	private static final String TAG = "WidgetUpdater";

	private WidgetUpdater() {
	}

	public static void updateWidget() {
		Context context = EncoreApplication.appContext;
		if (context == null) {
			return;
		}
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetUpdateReciver.class));
		// No widget on the home screen, nothing to draw.
		if (widgetIds == null || widgetIds.length == 0) {
			return;
		}
		int unreadCount = MessageStore.instance == null ? 0 : MessageStore.instance.messageCounters.getUnreadCount();
		Logger2.verbose(TAG, "updateWidget: widgets = " + widgetIds.length + " unread = " + unreadCount);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		views.setTextViewText(R.id.widgetUnreadCount, String.valueOf(unreadCount));
		views.setViewVisibility(R.id.widgetUnreadCount, unreadCount > 0 ? View.VISIBLE : View.GONE);
		Intent intent = new Intent(context, EncoreApplication.instance.getActivityClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.widgetRoot, pendingIntent);
		widgetManager.updateAppWidget(widgetIds, views);
	}
}
