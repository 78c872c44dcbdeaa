/*
 * Starts NotificationService whenever this receiver gets a broadcast, unless the "startonboot"
 * setting in the default preferences is false. If that setting was never saved it counts as true,
 * so the service starts.
 */
package com.zalrivex.tinyapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean show = prefs.getBoolean("startonboot", true);
        if (show){
        	context.startService(new Intent(context, NotificationService.class));
        }
    }

}
