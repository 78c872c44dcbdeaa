/*
 * Home-screen widget provider that, on each update, points six buttons at WidgetActivity. Each
 * button carries a "window" extra from 1 to 6 that tells the activity which floating window to
 * open, and the same views are then pushed to every widget instance passed in.
 */
package com.zalrivex.tinyapps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class Widget extends AppWidgetProvider {
	@Override
	  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] widgetid) {
	    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);   
	 
	    Intent i_note = new Intent(context, WidgetActivity.class);
	    i_note.putExtra("window", 1);
	    // Starting an activity from outside an activity context needs FLAG_ACTIVITY_NEW_TASK.
	    i_note.setFlags(  Intent.FLAG_ACTIVITY_NEW_TASK );

	    Intent i_recorder = new Intent(context, WidgetActivity.class);
	    i_recorder.putExtra("window", 2);
	    i_recorder.setFlags(  Intent.FLAG_ACTIVITY_NEW_TASK );

	    Intent i_paint = new Intent(context, WidgetActivity.class);
	    i_paint.setFlags(  Intent.FLAG_ACTIVITY_NEW_TASK );
	    i_paint.putExtra("window", 3);
	    
	    Intent i_music = new Intent(context, WidgetActivity.class);
	    i_music.setFlags(  Intent.FLAG_ACTIVITY_NEW_TASK );
	    i_music.putExtra("window", 4);
	    
	    Intent i_calculator = new Intent(context, WidgetActivity.class);
	    i_calculator.setFlags(  Intent.FLAG_ACTIVITY_NEW_TASK );
	    i_calculator.putExtra("window", 5);
	    
	    Intent i_browser = new Intent(context, WidgetActivity.class);
	    i_browser.setFlags(  Intent.FLAG_ACTIVITY_NEW_TASK );
	    i_browser.putExtra("window", 6);

	    // The distinct request codes 1 to 6 keep the six PendingIntents apart. These intents
	    // differ only in their extras, which PendingIntent matching ignores, so equal codes would
	    // make every button reuse one intent.
	    PendingIntent pi_note = PendingIntent.getActivity(context, 1, i_note, 0);
	    PendingIntent pi_recorder = PendingIntent.getActivity(context, 2, i_recorder, 0);
	    PendingIntent pi_paint = PendingIntent.getActivity(context, 3, i_paint, 0);
	    PendingIntent pi_music = PendingIntent.getActivity(context, 4, i_music, 0);
	    PendingIntent pi_calculator = PendingIntent.getActivity(context, 5, i_calculator, 0);
	    PendingIntent pi_browser = PendingIntent.getActivity(context, 6, i_browser, 0);
	    remoteViews.setOnClickPendingIntent(R.id.widget_note, pi_note);
	    remoteViews.setOnClickPendingIntent(R.id.widget_recorder, pi_recorder);
	    remoteViews.setOnClickPendingIntent(R.id.widget_paint, pi_paint);
	    remoteViews.setOnClickPendingIntent(R.id.widget_music, pi_music);
	    remoteViews.setOnClickPendingIntent(R.id.widget_calculator, pi_calculator);
	    remoteViews.setOnClickPendingIntent(R.id.widget_browser, pi_browser);
	    
	    
	    // Passing the whole id array applies one layout to all placed instances of this widget.
	    appWidgetManager.updateAppWidget(widgetid, remoteViews);
	  }
	}
