package com.att.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The app's home screen widget. The system asks it to draw when a widget is placed or its update
 * period passes; the app asks through upDateWidget. Both draw through WidgetUpdater.
 */
public class WidgetUpdateReciver extends AppWidgetProvider {

	public static void upDateWidget() {
		WidgetUpdater.updateWidget();
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetUpdater.updateWidget();
	}
}
