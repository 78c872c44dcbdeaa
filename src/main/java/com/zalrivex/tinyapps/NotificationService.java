/*
 * While this service exists it shows an ongoing "Tiny Apps" notification, and tapping it opens
 * MainActivity. onBind returns null, so the service cannot be bound.
 */
package com.zalrivex.tinyapps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotificationService extends Service 
{
    
	NotificationManager manager;

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
    
	@Override
	public void onCreate() 
	{
	    manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    Notification notification = new Notification(R.drawable.info,
	       "Tiny Apps", System.currentTimeMillis());

        // FLAG_ONGOING_EVENT marks the notification as ongoing, so the user cannot clear it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
          	new Intent(getApplicationContext(), MainActivity.class),
	        PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(getApplicationContext(),
        "Tiny Apps", "нажмите для запуска", contentIntent);
        // It is posted with id 1, so another notify with id 1 from this app replaces it.
        manager.notify(1, notification);
	}
}
