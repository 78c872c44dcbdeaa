/*
 * Shows the app's preference screen from the settings resource and gives actions to five entries:
 * a video link, a license dialog, a feedback mail prefilled with device and app details, the app's
 * store page, and a checkbox that starts or stops NotificationService. When the screen is created,
 * the checkbox is set from whether that service is actually running, found by scanning the running
 * services.
 */
package com.zalrivex.tinyapps;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class Settings extends PreferenceActivity{
	
	/**
	 * The suppression covers addPreferencesFromResource and findPreference, which the platform
	 * deprecated on PreferenceActivity.
	 */
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);
		addPreferencesFromResource(R.layout.settings);
		// Each key looked up here must exist in the settings resource; findPreference returns null
		// otherwise, and attaching the listener would throw.
		Preference video = findPreference("video");
		video.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference){
				//open video
				Intent video = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=-J1ShbebgTw"));
				startActivity(video);
				return true;
			}
		});
		Preference software = findPreference("software");
		software.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				public boolean onPreferenceClick(Preference preference){
					//launches popup
					zeigeSoftwareDialog();
					return true;
				}
			});
		Preference contact = findPreference("contact");
		contact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference){
				//launches sendmailintent
				String model = Build.MODEL;
				int androidversionint = Build.VERSION.SDK_INT;
				String brand = Build.BRAND;
				//get the appversion
				PackageInfo pInfo = null;
				try{
					pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				}catch(PackageManager.NameNotFoundException e){
					e.printStackTrace();
				}
				String appversion = "not available";
				if(pInfo != null){
					appversion = pInfo.versionName; 
				}
				//Strings to insert
				String devicebrandmodel = "Device: "+brand+" "+model;
				String androidversionstring = "Androidversion: "+androidversionint;
				String tinyappsversion = "Appversion: Tiny Apps "+appversion;
				//sendmailintent
				Intent mailto = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type steers the chooser toward mail apps.
				mailto.setType("message/rfc822"); 
				mailto.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@mail.example"});
				mailto.putExtra(Intent.EXTRA_SUBJECT, "[TA] Contact");
				// The body frames device, platform level and app version between dashed lines, one
				// per line.
				mailto.putExtra(Intent.EXTRA_TEXT   , "-----------\n"+devicebrandmodel+"\n"+androidversionstring+"\n"+tinyappsversion+"\n-----------\n");
				startActivity(Intent.createChooser(mailto, "Select email application:"));
				return true;
			}
		});
		Preference rate = findPreference("rate");
		rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference){
				//launches app store
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("market://details?id=com.zalrivex.tinyapps"));
		        startActivity(intent);
				return false;
			}
		});
		final CheckBoxPreference toggle = (CheckBoxPreference)findPreference("notification");
		toggle.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){
				// The checkbox has already toggled when this listener runs, so isChecked gives the
				// new state the user chose.
				if(toggle.isChecked()){
					//launch service
					startService(new Intent(getApplicationContext(), NotificationService.class));
				}else{
					//kill service
					stopService(new Intent(getApplicationContext(), NotificationService.class));
					NotificationManager nMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					// Stopping the service alone may leave its notification shown, so id 1 is also
					// cancelled here.
					nMgr.cancel(1);
				}
				return true;
			}
		});
		//initially set the toggle status
		if(isMyServiceRunning("NotificationService") == true){
				toggle.setChecked(true);
			}else{
				toggle.setChecked(false);
		}
	}
	
	/**
	 * Matches the fully qualified class name under com.zalrivex.tinyapps. Integer.MAX_VALUE
	 * asks for every running service.
	 */
	private boolean isMyServiceRunning(String serviceToTest){
		//checks if a specific service is running
	    ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	    boolean result = false;
	    String s = ("com.zalrivex.tinyapps."+serviceToTest);
	    for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
	        if(s.equals(service.service.getClassName())){
	        	result = true;
	        	break;
	        }
	    }
	    return result;
	}
	
	public void zeigeSoftwareDialog(){
		final Dialog dialog = new Dialog(this);
		// requestWindowFeature must come before setContentView, or the platform throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.about_dialog_license);
		// The dialog closes on its cancel button, on back, or on a touch outside.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Button button = (Button)dialog.findViewById(R.id.dialog_software_license_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		dialog.show();
	}//end of zeigesoftwaredialog method
		
	public void onBackPressed(){
		finish();
	}
	
	@Override
	public void onStop(){
		super.onStop();}
	}//end of class
