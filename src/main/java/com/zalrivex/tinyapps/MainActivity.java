/*
 * A launcher screen: each icon opens a floating window through StandOutWindow under a fresh id
 * from getUniqueId, after which the activity finishes. Recorder and Music open only when no
 * running service has the matching class name, as checked through ActivityManager. The widgets
 * icon starts the system widget-pick flow: selectWidget allocates an id, and onActivityResult
 * sends the result to configureWidget or createWidget. The chosen id is kept as "appwidgetid" in
 * the "prefs" preferences. A help dialog appears while the "showhelp" flag is unset or true.
 */
package com.zalrivex.tinyapps;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import wei.mark.standout.StandOutWindow;

public class MainActivity extends Activity implements View.OnClickListener {
    ImageView notes,calculator,recorder,music,paint,browser,widgets,options;
    Animation anim_pulsieren;
    AppWidgetManager mAppWidgetManager;
    AppWidgetHost mAppWidgetHost;
    /**
     * hostId names this app's widget host to AppWidgetHost; the two request codes tell the pick
     * and configure results apart in onActivityResult.
     */
    int hostId = 10;
    int REQUEST_PICK_APPWIDGET = 5,REQUEST_CREATE_APPWIDGET = 9;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_fadein,R.anim.anim_fadeout);
		// A window feature must be requested before setContentView; otherwise Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
	    // Fades from full to 20% opacity over 450 ms and then reverses, endlessly, giving one full
	    // pulse every 900 ms.
	    anim_pulsieren = new AlphaAnimation(1.0f, 0.2f);
	    anim_pulsieren.setDuration(450);
	        //dauer=Duration long
	    anim_pulsieren.setInterpolator(new AccelerateDecelerateInterpolator());
	        //animation wird schneller/langsamer
	    anim_pulsieren.setRepeatCount(Animation.INFINITE);
	        // wie oft wird es wiederholt
	    anim_pulsieren.setRepeatMode(Animation.REVERSE); 
	    
		notes = (ImageView) findViewById(R.id.main_note);
		notes.setOnClickListener(this);
		recorder = (ImageView) findViewById(R.id.main_recorder);
		recorder.setOnClickListener(this);
		paint = (ImageView) findViewById(R.id.main_paint);
		paint.setOnClickListener(this);
		music = (ImageView) findViewById(R.id.main_music);
		music.setOnClickListener(this);
		calculator = (ImageView) findViewById(R.id.main_calculator);
		calculator.setOnClickListener(this);
		browser = (ImageView) findViewById(R.id.main_browser);
		browser.setOnClickListener(this);
		widgets = (ImageView) findViewById(R.id.main_widgets);
		widgets.setOnClickListener(this);	
		options = (ImageView) findViewById(R.id.main_options);
		options.setOnClickListener(this);	
		
	    mAppWidgetManager = AppWidgetManager.getInstance(this);
	    mAppWidgetHost = new AppWidgetHost(this, hostId);
		
		// "showhelp" defaults to true, so the dialog appears until this block stores false; commit
		// writes the change synchronously.
		if (getSharedPreferences("prefs",Context.MODE_PRIVATE).getBoolean("showhelp", true)){
			showHelp();
			getSharedPreferences("prefs",Context.MODE_PRIVATE).edit().putBoolean("showhelp", false).commit();
		}
	}
	
	
	
	public void showHelp(){
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_help);
		// Back-press and outside touches are both disabled, so only the close icon dismisses the
		// help dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		ImageView dialogclose = (ImageView) dialog.findViewById(R.id.dialog_close);
		dialogclose.setOnClickListener(new View.OnClickListener() {           
		    @Override
		    public void onClick(View v) {
		       dialog.dismiss();
		    }
		});
		
		TextView dialogvideo = (TextView) dialog.findViewById(R.id.dialog_howtovideo);
		dialogvideo.setOnClickListener(new View.OnClickListener() {           
		    @Override
		    public void onClick(View v) {
		    	// ACTION_VIEW hands the video link to whichever app on the device handles it.
		    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=-J1ShbebgTw")));
		    }
		});
		
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogstyle;
		dialog.show();
	}
	
	
	void selectWidget() {
	    // The id is allocated before picking so the picker can bind the chosen provider to it; if
	    // the pick is cancelled, onActivityResult frees it.
	    int appWidgetId = this.mAppWidgetHost.allocateAppWidgetId();
	    Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
	    pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	    startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET);
	    Toast.makeText(getBaseContext(), "Пожалуйста выберите виджет!", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == RESULT_OK) {
	        if (requestCode == REQUEST_PICK_APPWIDGET) {
	            configureWidget(data);
	        }
	        else if (requestCode == REQUEST_CREATE_APPWIDGET) {
	            createWidget(data);
	        }
	    }
	    else if (resultCode == RESULT_CANCELED && data != null) {
	        // -1 marks a missing extra, so only a real id is freed.
	        int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	        if (appWidgetId != -1) {
	            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
	        }
	    }
	    // A configure activity may cancel without data; configureWidget stored the id.
	    else if (resultCode == RESULT_CANCELED && requestCode == REQUEST_CREATE_APPWIDGET) {
	        // If nothing was stored, this passes -1 to deleteAppWidgetId.
	        mAppWidgetHost.deleteAppWidgetId(getSharedPreferences("prefs",Context.MODE_PRIVATE).getInt("appwidgetid", -1));
	    }
	}

	private void configureWidget(Intent data) {
	    Bundle extras = data.getExtras();
	    int appwidgetid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	    // configure in the provider info names the provider's setup activity, or is null when the
	    // provider has none.
	    AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appwidgetid);
	    // Stored before the configure activity starts, so a cancel that returns no data can still
	    // free this id.
	    getSharedPreferences("prefs",Context.MODE_PRIVATE).edit().putInt("appwidgetid", appwidgetid).commit();
	    if (appWidgetInfo.configure != null) {
	        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
	        intent.setComponent(appWidgetInfo.configure);
	        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetid);
	        startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
	    } else {
	        // With no setup activity, the pick result goes straight to createWidget, which reads
	        // the same id extra.
	        createWidget(data);
	    }
	}

	public void createWidget(Intent data) {
		Bundle extras = data.getExtras();
	    int appwidgetid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	    // Written again here so the stored id matches the widget that is actually shown.
	    getSharedPreferences("prefs",Context.MODE_PRIVATE).edit().putInt("appwidgetid", appwidgetid).commit();
	    // The Widgets window gets a new id of its own, separate from the app-widget id.
	    int id = Widgets.getUniqueId(Widgets.class);
		StandOutWindow.show(getApplicationContext(), Widgets.class, id);
		finish();
		// Called after finish so the closing transition uses the fade pair.
		overridePendingTransition(R.anim.anim_fadein,R.anim.anim_fadeout);
	}
	
	@Override
	public void onClick(View v){
		// Listeners are matched by view identity against the icon fields set in onCreate.
		if (v==notes){
			int id=Notes.getUniqueId(Notes.class);
			StandOutWindow.show(getApplicationContext(), Notes.class, id);
			finish();
		}
		else if (v==recorder){
			// Looks up the running service "com.zalrivex.tinyapps.Recorder", so at most one
			// recorder window is launched from here.
			if (!isMyServiceRunning("Recorder")){
			int id=Recorder.getUniqueId(Recorder.class);
			StandOutWindow.show(getApplicationContext(), Recorder.class, id);
			finish();
			}
			else{
				Toast.makeText(getApplicationContext(), "Допускается только один диктофон!", Toast.LENGTH_LONG).show();
			}
		}
		else if (v==paint){
			int id=Paint.getUniqueId(Paint.class);
			StandOutWindow.show(getApplicationContext(), Paint.class, id);
			finish();
		}
		else if (v==music){
			// The same single-instance check, for the class name "com.zalrivex.tinyapps.Music".
			if (!isMyServiceRunning("Music")){
			int id=Music.getUniqueId(Music.class);
			StandOutWindow.show(getApplicationContext(), Music.class, id);
			finish();
			}
			else{
				Toast.makeText(getApplicationContext(), "Допускается только один плеер!", Toast.LENGTH_LONG).show();
			}
		}
		else if (v==calculator){
			int id=Calculator.getUniqueId(Calculator.class);
			StandOutWindow.show(getApplicationContext(), Calculator.class, id);
			finish();
		}
		else if (v==browser){
			int id=Browser.getUniqueId(Browser.class);
			StandOutWindow.show(getApplicationContext(), Browser.class, id);
			finish();
		}
		else if (v==widgets){
			selectWidget();
		}
		else if (v==options){
			
			about();
		}
	}
	
	public void about(){
		Intent i = new Intent();
        i.setClass(getApplicationContext(), Settings.class);
        // Starts Settings in its own task, without finishing this activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
	}
	
	/**
	 * Compares com.zalrivex.tinyapps.<name> with each running service's class name.
	 * Integer.MAX_VALUE places no cap on the number of services listed.
	 */
	private boolean isMyServiceRunning(String serviceToTest) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    String servicename = "com.zalrivex.tinyapps."+serviceToTest;
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        // An exact match on the fully qualified class name; a service in another package or
	        // with a different name never counts.
	        if (servicename.equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	@Override
	public void onBackPressed() {
		// Back finishes with the same fade transition as createWidget.
		finish();
		overridePendingTransition(R.anim.anim_fadein,R.anim.anim_fadeout);
	}
	
    @Override
    public void onStop(){
    	super.onStop();
    }
}
