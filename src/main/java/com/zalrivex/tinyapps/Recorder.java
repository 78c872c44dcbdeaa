/*
 * Runs a floating voice-recorder window on the StandOut window library. onShow wires the views: it
 * records microphone audio to 3GP files in one folder on external storage, and it lists, plays,
 * deletes and shares the files found there. The recording and recorder fields are shared between
 * the start/stop button and onClose, so a recording still running when the window closes is
 * stopped and released there. onResize and onMove save the window size and position to the "prefs"
 * preferences when the finger lifts, and getParams reads them back. Dropping the window at x 0
 * shrinks it to an icon, and moving it away restores it.
 */
package com.zalrivex.tinyapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Every window of this service shares the recorder, player and recording fields, because they
 * belong to the instance and not to a window id.
 */
public class Recorder extends StandOutWindow{
	
	/**
	 * Built anew for each recording in the start branch and released after stop or a failed
	 * prepare.
	 */
	MediaRecorder recorder;
	/**
	 * Player for the list item tapped last; the old player is released before a new one is made,
	 * so at most one exists at a time.
	 */
	MediaPlayer mp;
	/**
	 * Set to true just before the recorder starts and back to false after it is stopped; it picks
	 * the branch the start button runs and tells onClose whether a recording must be stopped.
	 */
	boolean recording = false;
	/** Path of the file that the current recording goes to. */
	String filetitle;

	/**
	 * Looks up the views of the layout that createAndAttachView inflated and attaches every
	 * listener; the listeners capture only local views plus the shared recording fields.
	 */
	@Override
	public boolean onShow(final int id, final Window window){
		final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		final FrameLayout frame = (FrameLayout)window.findViewById(R.id.content);
		LinearLayout main = (LinearLayout)window.findViewById(R.id.recorder_main);
		window.setzeBackground(main);
		LinearLayout submain = (LinearLayout)window.findViewById(R.id.recorder_submain);
		//close button
		ImageView close = (ImageView)frame.findViewById(R.id.recorder_close);
		close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				close(id);
			}
		});
		//spinner
		final ProgressBar spinner = (ProgressBar)frame.findViewById(R.id.recorder_spinner);
		//textview in case the listview is empty
		TextView emptyView = new TextView(getApplicationContext());
		// Colour strings are #AARRGGBB, so the leading 90 makes the grey hint text partly
		// transparent.
		emptyView.setTextColor(Color.parseColor("#90CCCCCC"));
		emptyView.setTextSize(12);
		emptyView.setText("пока нет записей");
		// The third argument is a layout weight of 1, so the label takes the free space in
		// submain.
		emptyView.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
		//listview
		final ListView listview = (ListView) frame.findViewById(R.id.recorder_listview);
		listview.setCacheColorHint(Color.TRANSPARENT);
		submain.addView(emptyView);
		// The list shows this label in its place whenever its adapter has no items.
		listview.setEmptyView(emptyView);
		updateListView(listview);
		//more button
		final ImageView more = (ImageView)frame.findViewById(R.id.recorder_more);
		more.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				final LayoutInflater layoutinflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View popupView = layoutinflater.inflate(R.layout.recorder_menu, null);
				final PopupWindow popupWindow = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true); 
				LinearLayout menuclose = (LinearLayout)popupView.findViewById(R.id.recorder_deleteall);
				menuclose.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						//Close popup
						popupWindow.dismiss();
						//Close app
						close(id);
					}
				});
				LinearLayout minimize = (LinearLayout)popupView.findViewById(R.id.recorder_minimize);
				minimize.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						//Close popup
						popupWindow.dismiss();
						//Minimize window
						hide(id);
					}
				});
				// The background is set before showing, because on older platform versions a
				// PopupWindow without one does not close on outside touches or back.
				Drawable background = getResources().getDrawable(R.drawable.background);
				popupWindow.setBackgroundDrawable(background);
				popupWindow.showAsDropDown(more);
			}
		});
		//filename edittext
		final EditText filename = (EditText)frame.findViewById(R.id.recorder_filename);
		filename.setHint("название...");
		filename.setHintTextColor(Color.parseColor("#70CCCCCC"));
		//clearbutton
		final ImageView clearbutton = (ImageView)frame.findViewById(R.id.recorder_clearfilename);
		clearbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				filename.setText("");
			}
		});
		//start button
		final Button start_button = (Button)frame.findViewById(R.id.recorder_start);
		start_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Start branch: choose a name, refuse an existing file, then prepare and start the
				// recorder.
				if(recording == false){
					File folder = new File(Environment.getExternalStorageDirectory().getPath()+"/Tiny Apps/Tiny Recorder");
					if(!folder.exists()){
						folder.mkdirs();}
					// An empty name field is filled from the current time, in the layout chosen by
					// the recorderdefaultfilename preference.
					if(filename.getText().toString().length() == 0){
						//show toast
						String type = SP.getString("recorderdefaultfilename", "one");
						Toast.makeText(getApplicationContext(), type, Toast.LENGTH_LONG).show();
						//set default filename
						Calendar c = Calendar.getInstance();
						int hours = c.get(Calendar.HOUR_OF_DAY);
						int minutes = c.get(Calendar.MINUTE);
						int seconds = c.get(Calendar.SECOND);
						int day = c.get(Calendar.DAY_OF_MONTH);
						// Calendar.MONTH counts from 0, so 1 is added, and the third month gives 2
						// + 1 = 3.
						int month = c.get(Calendar.MONTH) + 1;
						int year = c.get(Calendar.YEAR);
						String datum = ""; 
						if(type.equals("one")){
							// Fields are not zero-padded: hours 9, minutes 5 and seconds 3 appear
							// as 9:5:3.
							datum = (day+"."+month+"."+year+" "+hours+":"+minutes+":"+seconds);
						}else if(type.equals("two")){
							datum = (hours+":"+minutes+":"+seconds+" "+day+"."+month+"."+year);
						}else if(type.equals("three")){
							datum = ("recording "+hours+":"+minutes+":"+seconds);
						}
						// The generated name is written into the field, so the path below reads it
						// exactly as it would read a typed name.
						filename.setText(datum);
					}
					// The name goes into the path unchanged with .3gp appended; a field holding
					// memo gives .../Tiny Apps/Tiny Recorder/memo.3gp.
					filetitle = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Tiny Apps/Tiny Recorder/"+filename.getText().toString()+".3gp";
					File filecheck = new File(filetitle);
					// An existing file is never overwritten: the user is asked to pick another
					// name and nothing starts.
					if(filecheck.exists()){
						Toast.makeText(getApplicationContext(), "Выбери другое имя!", Toast.LENGTH_LONG).show();
					}else{
						// MediaRecorder needs this order: audio source, then output format, then
						// output file and encoder, then prepare before start.
						recorder = new MediaRecorder();
						recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
						recorder.setOutputFile(filetitle);
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						try {
							recorder.prepare();
							recording = true;
							recorder.start();
							// The button, name field and list are locked while recording, so the
							// name and the file list cannot change under the running recorder.
							start_button.setText("Стоп");
							filename.setEnabled(false);
							listview.setEnabled(false);
							spinner.setVisibility(View.VISIBLE);
							clearbutton.setVisibility(View.INVISIBLE);
						} catch (IllegalStateException e) {
							// On failure the recorder is released and the UI stays idle, so the
							// next press tries again with a new recorder.
							e.printStackTrace();
							recorder.release();
						} catch (IOException e) {
							e.printStackTrace();
							recorder.release();
						}
					}
				}else{
					// Stop must come before release; a new recorder is built for the next
					// recording. Stop throws when no audio has been captured yet, and that file
					// holds no recording.
					String result = "Запись выполнена!";
					try {
						recorder.stop();
					} catch (RuntimeException e) {
						new File(filetitle).delete();
						result = "Запись не выполнена!";
					}
					// Release runs on both outcomes and frees the microphone for the next start.
					recorder.release();
					recording = false;
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
					start_button.setText("Старт");
					filename.setEnabled(true);
					listview.setEnabled(true);
					// The list is refreshed so the new file appears, or a deleted failed one
					// disappears.
					updateListView(listview);
					spinner.setVisibility(View.GONE);
					clearbutton.setVisibility(View.VISIBLE);
				}
			}
		});
		return false;
	}//end of onshow
	
	/**
	 * Rebuilds the adapter from the folder's current file names and re-attaches the click
	 * handlers. If storage is not mounted, or listFiles returns null, the list keeps its old
	 * contents.
	 */
	public void updateListView(final ListView listview){
		//check if external storage mounted
		String status = Environment.getExternalStorageState();
		if(status.equals(Environment.MEDIA_MOUNTED)){
			File file = new File(Environment.getExternalStorageDirectory().getPath()+"/Tiny Apps/Tiny Recorder");
			if(!file.exists()){
				file.mkdirs(); }
			File[] filelist = file.listFiles();
			ArrayList<String> stringFileList = new ArrayList<String>();
			if(filelist != null){
				//filenames to ArrayList
				for(int i = 0; i < filelist.length; i++){
					String dateiname = filelist[i].getName();
					stringFileList.add(dateiname);
				}//Sort list in alphabetical order
				// Case-insensitive sort: the names b, A and c are shown as A, b, c.
				Collections.sort(stringFileList, String.CASE_INSENSITIVE_ORDER);
				//Set adapter
				CustomRecordingsAdapter adapter = new CustomRecordingsAdapter(getApplicationContext(), stringFileList);
				listview.setAdapter(adapter);
				//Handle ListView touch events
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng){
						// List items are bare file names, so the full path is rebuilt from the
						// same folder the recorder writes to.
						String itemPath = Environment.getExternalStorageDirectory().getPath()+"/Tiny Apps/Tiny Recorder/"+listview.getItemAtPosition(myItemInt).toString();
						// The old player is released first, which ends any playback still running
						// before a new player is made.
						if(mp != null){
							mp.release();
						}
						mp = new MediaPlayer();
						try {
							mp.setDataSource(itemPath);
							// prepare is the synchronous variant, so it returns only when the file
							// is ready to play. Any failure is only logged, and nothing plays.
							mp.prepare();
							mp.start();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});//end of onlistitemclick
				// A long press opens a delete/share popup for that file instead of playing it.
				listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
					@Override
					public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long rowId) {
						String itemPath = Environment.getExternalStorageDirectory().getPath()+"/Tiny Apps/Tiny Recorder/"+listview.getItemAtPosition(position).toString();
						final File clickedFile = new File(itemPath);
						LayoutInflater layoutinflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View popupView = layoutinflater.inflate(R.layout.recorder_confirm_delete, null);
						final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
						LinearLayout delete = (LinearLayout)popupView.findViewById(R.id.recorder_delete);
						delete.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v){
								// After the delete, the list is rebuilt from the folder, so the
								// removed name drops out.
								clickedFile.delete();
								updateListView(listview);
								//Close popup
								popupWindow.dismiss();
							}
						});
						LinearLayout share = (LinearLayout)popupView.findViewById(R.id.recorder_share);
						share.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v){
								Intent shareintent = new Intent(Intent.ACTION_SEND);
								// A service has no activity task, so both this intent and the
								// chooser carry FLAG_ACTIVITY_NEW_TASK.
								shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								shareintent.setType("audio/3gpp");
								shareintent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+clickedFile.getAbsolutePath()));
								Intent i = Intent.createChooser(shareintent, "Отправить файл:");
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
								//Close popup
								popupWindow.dismiss();
							}
						});
						Drawable background = getResources().getDrawable(R.drawable.background);
						popupWindow.setBackgroundDrawable(background);
						popupWindow.showAsDropDown(view,0,0);
						// Returning true consumes the long press, so the item click that starts
						// playback does not also fire.
						return true;
					}
				});
			}//end of if filelist != null
		}//end of if externalstorage mounted
	}
	
	/**
	 * Inflates the recorder layout straight into the library's frame; onShow later finds its views
	 * there.
	 */
	@Override
	public void createAndAttachView(int id, FrameLayout frame){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recorder, frame, true);
	}
	
	@Override
	public void onResize(int id, Window window, View view, MotionEvent event){
		// Only the finger lift of a resize is saved, so one drag writes the preferences once and
		// not on every move.
		if(event.getAction()==MotionEvent.ACTION_UP){
			SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			//width
		    editor.putInt("recorder_width", window.getLayoutParams().width);
		    //height
		    editor.putInt("recorder_height", window.getLayoutParams().height);
		    editor.commit();
		}
	}
	
	@Override
	public StandOutLayoutParams getParams(int id, Window window){
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		int width = prefs.getInt("recorder_width", 200);
		int height = prefs.getInt("recorder_height", 300);
		int x = Integer.MIN_VALUE, y = Integer.MIN_VALUE;
		boolean rememberposition = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("position", true);
		if(rememberposition){
			x = prefs.getInt("recorderx", Integer.MIN_VALUE);
			y = prefs.getInt("recordery", Integer.MIN_VALUE);
		}
		return new StandOutLayoutParams(id, width, height, x, y, 200, 200);
	}
	
	@Override
	public void onMove(int id, Window window, View view, MotionEvent event){
		if(event.getAction()==MotionEvent.ACTION_UP){
			Resources r = getResources();
			// The icon size is read from the minimizedsize preference in dp (default 35) and
			// converted to pixels for this display; at density 2.0, 35 dp gives 70 px.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("minimizedsize", "35")),r.getDisplayMetrics());
			StandOutLayoutParams params = window.getLayoutParams();
			int x = params.x;
			int y = params.y;
			SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			// Like the size, the position is stored on the finger lift, and getParams reads it
			// when the position preference is on.
			prefs.edit().putInt("recorderx", x).commit();
			prefs.edit().putInt("recordery", y).commit();
			FrameLayout frame = (FrameLayout)window.findViewById(R.id.content);
			LinearLayout main = (LinearLayout)window.findViewById(R.id.recorder_main);
			window.setImageView(getApplicationContext(), R.drawable.recorder1, R.drawable.background, px);
			// Dropping an expanded window at x 0 minimizes it: the minimized view is inserted at
			// index 0, the main layout is hidden, the current size is kept for restoring, and the
			// window shrinks to px by px.
			if(x == 0 && window.minimized == false){
				frame.addView(window.getMinimizedView(), 0);
				main.setVisibility(View.GONE);
				//Change Size of Window
				params.minWidth = px;
				params.minHeight = px;
				window.minimized = true;
				window.widthToRestore = window.getWidth();
				window.heightToRestore = window.getHeight();
				Window.Editor editor = window.edit();
				editor.setSize(px, px);
				editor.commit();
			}else if(window.minimized == true && x != 0){
				frame.removeViewAt(0);
				main.setVisibility(View.VISIBLE);
				main.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadein));
				//Change Size of Window
				params.minWidth = 200;
				params.minHeight = 200;
				window.minimized = false;
				Window.Editor editor = window.edit();
				editor.setSize(window.widthToRestore, window.heightToRestore);
				editor.commit();
			}
		}
	}//end of onmove
		
		@Override
		public String getAppName(){
			return "Диктофон";
		}

		@Override
		public int getAppIcon(){
			return R.drawable.recorder1;
		}

		/**
		 * Handles a running recording the same way the stop button does, deleting the file when
		 * stop throws. It then frees the player and stops this whole service.
		 */
		@Override
		public boolean onClose(int id, Window window){
				if(recording == true){
					try {
						recorder.stop();
					} catch (RuntimeException e) {
						new File(filetitle).delete();
					}
					recorder.release();
					recording = false;
				}
				if(mp != null){
					mp.stop();
					mp.release();
				}
				stopService(new Intent(getApplicationContext(), Recorder.class));
				return false;
		}

		@Override
		public Class<? extends StandOutWindow> getThisClass(){
			// Returns the runtime class, so the library addresses show and close intents to
			// whichever class this object is.
			return getClass();
		}

		@Override
		public String getHiddenNotificationMessage(int id){
			return "нажмите, чтобы восстановить";
		}

		@Override
		public Intent getHiddenNotificationIntent(int id){
			// Tapping the hidden-window notification sends a show intent for the same window id
			// back to this class.
			return StandOutWindow.getShowIntent(getApplicationContext(), getThisClass(), id);
		}

		@Override
		public Animation getShowAnimation(int id){
			return AnimationUtils.loadAnimation(Recorder.this, R.anim.anim_slidein);
		}

		@Override
		public Animation getCloseAnimation(int id){
			return AnimationUtils.loadAnimation(Recorder.this, R.anim.anim_slideout);
		}

		@Override
		public int getFlags(int id){
			// The screenboundaries preference, default true, only decides whether edge limits are
			// added; the focus indicator stays off and hiding and body moving stay on either way.
			boolean inScreen = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("screenboundaries", true);
			if(inScreen){
				return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | 
					   StandOutFlags.FLAG_WINDOW_HIDE_ENABLE | StandOutFlags.FLAG_BODY_MOVE_ENABLE;
			}else{
				return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE | StandOutFlags.FLAG_BODY_MOVE_ENABLE;
			}
		}

		@Override
		public String getPersistentNotificationMessage(int id){
			return "нажмите, чтобы закрыть";
		}

		@Override
		public Intent getPersistentNotificationIntent(int id){
			// The persistent notification's intent closes every window of this class at once.
			return StandOutWindow.getCloseAllIntent(getApplicationContext(), Recorder.class);
		}
		
}//end of class
