/*
 * Trampoline activity without a layout of its own, started by the home-screen widget. It reads the
 * "window" extra, opens the matching floating window through StandOutWindow under a fresh unique
 * id, and finishes at once. Recorder and Music are opened only when no service of that class is
 * already running, and a value outside 1 to 6 opens nothing.
 */
package com.zalrivex.tinyapps;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import wei.mark.standout.StandOutWindow;

public class WidgetActivity extends Activity {
	@Override
	public void onCreate(Bundle bundle){
	super.onCreate(bundle);
	Intent intent = getIntent();
	 // The default 0 matches none of the branches below, so the activity just finishes.
	 int window = intent.getExtras().getInt("window",0);

	    if (window == 1)
	    {
	    	int id = StandOutWindow.getUniqueId(Notes.class);
	    	 StandOutWindow.show(getApplicationContext(), Notes.class, id);
	    	 
	    }
	    if(window == 2)
	    {
	    	// Only one recorder at a time: if its service is already running, a long toast is
	    	// shown instead of a second window.
	    	if(!isMyServiceRunning("Recorder"))
	    	{
	    	int id = StandOutWindow.getUniqueId(Recorder.class);
	   	 	StandOutWindow.show(getApplicationContext(), Recorder.class, id);
	    	}
	    	else
	    	{
	    		String meldung = "Допускается только один диктофон!";
	    		Toast.makeText(getApplicationContext(), meldung, Toast.LENGTH_LONG).show();
	    	}
	    }
	    if(window == 3)
	    {
	    	int id = StandOutWindow.getUniqueId(Paint.class);
	    	 StandOutWindow.show(getApplicationContext(), Paint.class, id);   
	    }
	    if(window == 4)
	    {
	    	if(!isMyServiceRunning("Music"))
	    	{
	    		int id = StandOutWindow.getUniqueId(Music.class);
		    	StandOutWindow.show(getApplicationContext(), Music.class, id);  
	    	}
	    	else
	    	{
	    		String meldung = "Допускается только один плеер!";
	    		Toast.makeText(getApplicationContext(), meldung, Toast.LENGTH_LONG).show();
	    	}
	    	
	 
	    }
	    if(window == 5)
	    {
	    	int id = StandOutWindow.getUniqueId(Calculator.class);
	    	 StandOutWindow.show(getApplicationContext(), Calculator.class, id);
	    	
	    }
	    if(window == 6)
	    {
	    	int id = StandOutWindow.getUniqueId(Browser.class);
	   	 	StandOutWindow.show(getApplicationContext(), Browser.class, id);
	    }

	    // Finishing inside onCreate means the activity never stays on screen, while the opened
	    // windows run in their own StandOutWindow services.
	    finish();

	}
	
	private boolean isMyServiceRunning(String serviceToTest) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        // Services are matched by fully qualified class name, e.g. "Music" matches
	        // com.zalrivex.tinyapps.Music. Integer.MAX_VALUE asks for the whole list of running
	        // services.
	        if (("com.zalrivex.tinyapps."+serviceToTest).equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
}
