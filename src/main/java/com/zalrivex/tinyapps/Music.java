/*
 * A floating music player window that lists audio files from MediaStore and plays them one at a
 * time with a single MediaPlayer. onShow wires every control and fills the list. playMusic splits
 * the chosen list entry's semicolon-joined fields, plays the file path and starts a Runnable that
 * refreshes the progress bar every 100 ms while playing. The buttons, the list click and the
 * completion listener all read and change the shared mPosition, repeatmode and shufflemode. Size
 * and position are saved to the "prefs" file on resize and move and read back in getParams, and
 * dragging the window to x 0 shrinks it to an icon.
 */
package com.zalrivex.tinyapps;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class Music extends StandOutWindow{
	@Override
	public String getAppName() {
		return "Плеер";
	}

	@Override
	public int getAppIcon() {
		return R.drawable.musik1;
	}

	@Override
	public Intent getHiddenNotificationIntent(int id){
		// Tapping the hidden-window notification shows the same window id again.
		return StandOutWindow.getShowIntent(getApplicationContext(), getThisClass(), id);
	}

	@Override
	public String getHiddenNotificationMessage(int id){
		return "нажмите, чтобы восстановить";
	}

	@Override
	public Animation getShowAnimation(int id){
		return AnimationUtils.loadAnimation(this, R.anim.anim_slidein);
	}

	@Override
	public Animation getCloseAnimation(int id){
		return AnimationUtils.loadAnimation(this, R.anim.anim_slideout);
	}

	@Override
	public int getFlags(int id){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// When the preference was never set, it counts as checked.
		boolean checked = prefs.getBoolean("screenboundaries", true);
		if(checked){
			// The only difference between the two branches is FLAG_WINDOW_EDGE_LIMITS_ENABLE,
			// which is added only when screenboundaries is on.
			return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE | StandOutFlags.FLAG_BODY_MOVE_ENABLE;
		}
		else{
			return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE | StandOutFlags.FLAG_BODY_MOVE_ENABLE;
		}
	}

	@Override
	public String getPersistentNotificationMessage(int id){
		return "нажмите, чтобы закрыть";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id){
		// Tapping the persistent notification closes every open Music window.
		return StandOutWindow.getCloseAllIntent(getApplicationContext(), Music.class);
	}

	@Override
	public boolean onClose(int id, Window window){
		// The updater must be removed before release, since it calls isPlaying and getDuration,
		// and a released MediaPlayer throws IllegalStateException on those calls.
		timebar.removeCallbacks(updater);
		player.release();
		stopService(new Intent(getApplicationContext(), Music.class));

		return false;
	}

	@Override
	public Class<? extends StandOutWindow> getThisClass(){
		return this.getClass();
	}

	@Override
	public void onResize(int id, Window window, View view, MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// hide the list while resizing and keep the space filled with a placeholder
			listview.setVisibility(View.GONE);
			TextView textview = new TextView(getApplicationContext());
			textview.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			// The placeholder goes in at index 0 because ACTION_UP takes it out again with
			// removeViewAt(0), so each UP relies on a DOWN having come first.
			music_maincontent.addView(textview, 0);
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			music_maincontent.removeViewAt(0);
			listview.setVisibility(View.VISIBLE);
			SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// getParams reads these values as the default size the next time the window is
			// created.
			editor.putInt("music_width", window.getLayoutParams().width);
			editor.putInt("music_height", window.getLayoutParams().height);
			editor.commit();
		}
	}

	/**
	 * Created lazily in onShow and shared by the buttons, the list click, the completion listener
	 * and the progress updater.
	 */
	MediaPlayer player;

	@Override
	public boolean onShow(int id, Window window){
		// A window restored after hide is shown again, and keeps the player that it has.
		if(player == null){
			player = new MediaPlayer();
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp){
				// In repeat mode mPosition stays as it is, so playMusic replays the same track. In
				// normal mode it advances and wraps: with 5 tracks, index 4 goes to 5, which is
				// greater than 4, so it becomes 0.
				if(repeatmode == MODE_NORMAL){
					if(shufflemode == SHUFFLE_NO){
						mPosition++;
						if(mPosition > listview.getCount() - 1){
							mPosition = 0;
						}
					}
					else{
						mPosition = getRandomPosition();
					}
				}
				playMusic();
			}
		});
		FrameLayout layout = (FrameLayout)window.findViewById(R.id.content);

		timebar = (ProgressBar)layout.findViewById(R.id.music_time);

		// The updater reposts itself only while the player is playing, so pausing or reaching the
		// end of a track ends the loop until playback starts again.
		updater = new Runnable(){
			@Override
			public void run(){
				updateTimebar();

				if(player.isPlaying()){
					timebar.postDelayed(updater, 100);
				}
			}
		};
		listview = (ListView)layout.findViewById(R.id.music_listview);
		LinearLayout main = (LinearLayout)window.findViewById(R.id.music_main);
		window.setzeBackground(main);
		music_maincontent = (LinearLayout)layout.findViewById(R.id.music_maincontent);

		ImageView close = (ImageView)layout.findViewById(R.id.music_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Music.this.close(id);
			}
		});

		ImageView more = (ImageView)layout.findViewById(R.id.music_more);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.music_menu, null);
				final PopupWindow popupWindow = new PopupWindow( view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
				LinearLayout random = (LinearLayout)view.findViewById(R.id.music_random);
				random.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v){
						// Each tap toggles between the two shuffle values and shows the new mode
						// as a toast.
						if(shufflemode == SHUFFLE_NO){
							shufflemode = SHUFFLE_YES;
							Toast.makeText(getApplicationContext(), "СЛУЧАЙНО", Toast.LENGTH_LONG).show();
						}
						else{
							shufflemode = SHUFFLE_NO;
							Toast.makeText(getApplicationContext(), "ОБЫЧНО", Toast.LENGTH_LONG).show();
						}
						popupWindow.dismiss();
					}
				});
				LinearLayout refresh = (LinearLayout)view.findViewById(R.id.music_refresh);
				refresh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v){
						// A rescan rebuilds and re-sorts the list but leaves mPosition unchanged,
						// so the index then refers to the new list.
						updateListView(listview);
						popupWindow.dismiss();
					}
				});
				LinearLayout repeat = (LinearLayout)view.findViewById(R.id.music_repeat);
				repeat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v){
						if(repeatmode == MODE_REPEAT){
							repeatmode = MODE_NORMAL;
							Toast.makeText(getApplicationContext(), "ОБЫЧНО", Toast.LENGTH_LONG).show();
						}
						else{
							repeatmode = MODE_REPEAT;
							Toast.makeText(getApplicationContext(), "ПОВТОР", Toast.LENGTH_LONG).show();
						}
						popupWindow.dismiss();
					}
				});
				LinearLayout minimize = (LinearLayout)view.findViewById(R.id.music_minimize);
				minimize.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v){
						popupWindow.dismiss();
						// The popup is dismissed before hide, and the hidden window comes back
						// through getHiddenNotificationIntent.
						Music.this.hide(id);
					}
				});
				Drawable background = getResources().getDrawable( R.drawable.background);
				popupWindow.setBackgroundDrawable(background);
				popupWindow.showAsDropDown( more );
			}
		});
		ImageView previous = (ImageView)layout.findViewById(R.id.music_previous);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Stepping back wraps to the last track: with 5 tracks, index 0 goes to -1 and
				// becomes 4. From -2, when no track is chosen, it goes to -3 and also becomes the
				// last track.
				if(shufflemode == SHUFFLE_NO){
					mPosition--;
					if(mPosition < 0){
						mPosition = listview.getCount() - 1;
					}
				}
				else{
					mPosition = getRandomPosition();
				}
				playMusic();
			}
		});
		playpause = (ImageView)layout.findViewById(R.id.music_play);
		playpause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// There are three cases: a playing track is paused and the updater stopped, -2
				// starts the first track, and otherwise the paused track resumes.
				if(player.isPlaying()){
					player.pause();
					timebar.removeCallbacks(updater);
					playpause.setImageResource(R.drawable.play);
				}
				else if(mPosition == -2){
					mPosition = 0;
					playMusic();
				}
				else{
					player.start();
					// Pausing removed the updater callbacks, so resuming has to post the updater
					// again.
					timebar.postDelayed(updater, 100);
					playpause.setImageResource(R.drawable.stop);
				}
			}
		});
		ImageView next = (ImageView)layout.findViewById(R.id.music_next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				if(shufflemode == SHUFFLE_NO){
					// Starting from -2 is mapped to 0, because incrementing would give -1.
					if(mPosition == -2){
						mPosition = 0;
					}
					else{
						mPosition++;
					}
					if(mPosition > listview.getCount() - 1){
						mPosition = 0;
					}
				}
				else{
					mPosition = getRandomPosition();
				}
				playMusic();
			}
		});
		currenttrack = (TextView)layout.findViewById(R.id.music_currenttrack);
		// Selecting the view lets a marquee ellipsize, if the layout sets one, scroll a long
		// title.
		currenttrack.setSelected(true);
		updateListView(listview);

		return false;
	}

	/**
	 * These mode constants are plain instance fields. Their values only serve to tell the two
	 * states apart.
	 */
	int MODE_NORMAL = 1;
	int MODE_REPEAT = 0;

	int repeatmode = MODE_NORMAL;

	int SHUFFLE_NO = 1;
	int SHUFFLE_YES = 0;

	int shufflemode = SHUFFLE_NO;

	/**
	 * Returns an index in [0, count). With 5 tracks, Math.random() in [0,1) times 5 truncates to 0
	 * through 4. It may return the current track again, and with an empty list it returns 0, but
	 * playMusic's empty check stops before that index is used.
	 */
	public int getRandomPosition(){
		int rangeMin = 0;
		int rangeMax = listview.getCount();
		int randomNum = rangeMin + (int)(Math.random() * (rangeMax - rangeMin));
		return randomNum;
	}

	public void updateListView(ListView lv){
		String str;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// With hideshort on, which is the default, tracks of 30000 ms (30 s) or shorter are left
		// out.
		if(prefs.getBoolean("hideshort", true)){
			str = "is_music != 0 AND duration > 30000";
		}
		else{
			str = "is_music != 0";
		}
		String[] projection = new String[] {
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.ALBUM_ID,
		};
		ContentResolver cr = getContentResolver();
		// The query passes no sort order, because the list is sorted afterwards.
		Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, str, null, null);
		songs = new ArrayList<String>();
		// each entry: title;artist;path;name;duration;album_id
		while (cur.moveToNext()){
			String title = cur.getString(0);
			String artist = cur.getString(1);
			String path = cur.getString(2);
			String name = cur.getString(3);
			String duration = cur.getString(4);
			String album_id = cur.getString(5);
			songs.add(title + ";" + artist + ";" + path + ";" + name + ";" + duration + ";" + album_id);
		}
		cur.close();
		// Title is the leading field of each joined string, so this sorts by title ignoring case,
		// with ties broken by the artist and then the following fields.
		Collections.sort(songs, String.CASE_INSENSITIVE_ORDER);
		// playMusic reads entries back through getItemAtPosition().toString(), so they must keep
		// the field order built above.
		CustomMusicAdapter adapter = new CustomMusicAdapter(getApplicationContext(), songs);
		lv.setAdapter(adapter);
		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?>adapterView, View view, int position, long id){
				// The position is the index in the sorted list that playMusic reads from.
				mPosition = position;
				playMusic();
			}
		};
		lv.setOnItemClickListener(itemListener);
	}

	public void updateTimebar(){
		// Both values are in milliseconds. The secondary progress is set to the full duration so
		// that bar is always full.
		timebar.setMax(player.getDuration());
		timebar.setSecondaryProgress(player.getDuration());
		timebar.setProgress(player.getCurrentPosition());
	}

	ProgressBar timebar;
	Runnable updater;
	ListView listview;
	LinearLayout music_maincontent;
	ImageView playpause;
	TextView currenttrack;
	ArrayList<String> songs;
	int mPosition = -2;
	boolean stopped = false;
	public void playMusic(){
		// With no tracks listed there is nothing to play, and no track is chosen.
		if(listview.getCount() == 0){
			mPosition = -2;
			return;
		}
		// reset returns the player to the Idle state, which setDataSource requires when another
		// track was loaded before.
		player.reset();
		String listitem = listview.getItemAtPosition(mPosition).toString();
		String[] listitemsplit = listitem.split(";");
		// Field 2 is the file path and field 0 is the title, matching the order built in
		// updateListView.
		String path = listitemsplit[2];
		String title = listitemsplit[0];
		try{
			player.setDataSource(path);
			// prepare is synchronous and returns once the file is ready to start.
			player.prepare();
			player.start();
			currenttrack.setText(title);
			playpause.setImageResource(android.R.drawable.ic_media_pause);
			timebar.postDelayed(updater, 100);
		}catch(IllegalArgumentException | SecurityException | IllegalStateException | IOException e){
			Toast.makeText(getApplicationContext(), "Не удается воспроизвести файл", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame){
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// The third argument attaches the inflated layout directly to the StandOut frame.
		inflater.inflate(R.layout.music, frame, true);
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window){
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		// The defaults of 300 x 350 apply until onResize has saved a size.
		int def_width = prefs.getInt("music_width", 300);
		int def_height = prefs.getInt("music_height", 350);
		SharedPreferences prefs_default = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean musicposition = prefs_default.getBoolean("position", true);
		int defX;
		int defY;
		if(musicposition){
			// Integer.MIN_VALUE is passed when no saved coordinate exists or when remembering the
			// position is turned off.
			defX = prefs.getInt("musicx", Integer.MIN_VALUE);
			defY = prefs.getInt("musicy", Integer.MIN_VALUE);
		}
		else{
			defX = Integer.MIN_VALUE;
			defY = Integer.MIN_VALUE;
		}
		// The last two arguments are the minimum width and height. onMove restores the same 200
		// when it un-minimizes the window.
		return new StandOutLayoutParams(id, def_width, def_height, defX, defY, 200, 200);
	}

	@Override
	public void onMove(int id, Window window, View view, MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_UP){
			Resources r = getResources();
			// minimizedsize is stored as a string in dp, with "35" as the default, and converted
			// to pixels. At a density of 2.0, 35 dp becomes 70 px. A non-numeric value makes
			// parseInt throw.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("minimizedsize", "35")), r.getDisplayMetrics());
			StandOutLayoutParams params = window.getLayoutParams();

			int x = params.x;
			int y = params.y;
			
			SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			// getParams reads these coordinates back when the position preference is on.
			prefs.edit().putInt("musicx", x).commit();
			prefs.edit().putInt("musicy", y).commit();

			FrameLayout frame = (FrameLayout)window.findViewById(R.id.content);
			LinearLayout main = (LinearLayout)window.findViewById(R.id.music_main);
			window.setImageView(getApplicationContext(), R.drawable.musik1, R.drawable.background, px);
			// dragging to the left edge minimizes the window to an icon; dragging away restores it
			if(x == 0 && !window.minimized){
				// The icon view goes in at index 0 so the restore branch can take it out with
				// removeViewAt(0).
				frame.addView(window.getMinimizedView(), 0);
				main.setVisibility(View.GONE);
				params.minWidth = px; 
				params.minHeight = px; 
				window.minimized = true;
				// The current size is recorded before shrinking so the restore branch can put it
				// back.
				window.widthToRestore = window.getWidth();
				window.heightToRestore = window.getHeight();
				Window.Editor editor = window.edit();
				editor.setSize(px, px);
				editor.commit();
			} else if(window.minimized && x != 0){
				frame.removeViewAt(0);
				main.setVisibility(View.VISIBLE);
				main.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadein));
				// The 200 minimum matches the one set in getParams.
				params.minWidth = 200; 
				params.minHeight = 200; 
				window.minimized = false;
				Window.Editor editor = window.edit();
				editor.setSize(window.widthToRestore, window.heightToRestore);
				editor.commit();
			}
		}
	}


}
