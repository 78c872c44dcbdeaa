/*
 * Runs a floating drawing window over other apps, built on StandOutWindow, with a PaintView canvas
 * and a popup menu for saving, opening, recolouring, undoing, clearing and hiding. onShow wires up
 * the menu actions. Save and open temporarily replace the canvas and top bar with a page built in
 * code, and each way out of that page puts both back at index 0. Window size and position live in
 * the private "prefs" file: onResize and onMove write them when a drag ends, and getParams reads
 * them back. onMove also collapses the window to an icon when it is dropped with x equal to 0, and
 * restores the saved size once it is moved away.
 */
package com.zalrivex.tinyapps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class Paint extends StandOutWindow {

	@Override
	public String getAppName() {

		return "Рисунок";
	}

	@Override
	public int getAppIcon() 
	{
		return R.drawable.paint1;
	}

	// the intent used by the system notification of a hidden window
	@Override
	public Intent getHiddenNotificationIntent(int id) 
	{
		// Tapping the hidden-window notification sends a show intent for this same id, so only
		// that window comes back.
		return StandOutWindow.getShowIntent(getApplicationContext(), getThisClass(), id);
	}

	@Override
	public String getHiddenNotificationMessage(int id) 
	{
		return "нажмите, чтобы восстановить";
	}

	@Override
	public Animation getShowAnimation(int id) 
	{
		return AnimationUtils.loadAnimation(this, R.anim.anim_slidein);
	}

	@Override
	public Animation getCloseAnimation(int id) 
	{
		return AnimationUtils.loadAnimation(this, R.anim.anim_slideout);
	}

	@Override
	public int getFlags(int id) 
	{
		// The "screenboundaries" default preference, true when unset, decides only whether
		// FLAG_WINDOW_EDGE_LIMITS_ENABLE is added; the other three flags are the same in both
		// branches.
		boolean inScreen = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("screenboundaries", true);

		if (inScreen)
		{
			return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE | StandOutFlags.FLAG_BODY_MOVE_ENABLE;
		}
		else 
		{
			return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE | StandOutFlags.FLAG_BODY_MOVE_ENABLE;
		}
	}

	// the message shown in the system notification for an active window
	@Override
	public String getPersistentNotificationMessage(int id) {
		return "нажмите, чтобы закрыть";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) 
	{
		// Tapping the ongoing notification closes every window of this class, not only the one
		// with this id.
		return StandOutWindow.getCloseAllIntent(getApplicationContext(), Paint.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends StandOutWindow> getThisClass() 
	{
		// The cast cannot fail because this object is a StandOutWindow, so getClass returns a
		// subclass of it; the annotation only silences the generic warning.
		return (Class<? extends StandOutWindow>) this.getClass();
	}

	@Override
	public boolean onShow(final int id, final Window window) 
	{
		// The views found here are captured as finals so the nested listeners can detach and
		// reattach them; frame also receives the minimized icon in onMove.
		final FrameLayout frame = (FrameLayout) window.findViewById(R.id.content);

		final LinearLayout main = (LinearLayout) window.findViewById(R.id.paint_main);	
		window.setzeBackground(main);
		
		final LinearLayout paint_topbar = (LinearLayout) window.findViewById(R.id.paint_topbar);
		final RelativeLayout paint_body = (RelativeLayout) window.findViewById(R.id.paint_body);
		
		final PaintView paintview = (PaintView) window.findViewById(R.id.paint_canvas);

		// кнопка
		ImageView close = (ImageView) frame.findViewById(R.id.paint_close);
		close.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				close(id);
			}
		});

		
		// меню
		final ImageView more = (ImageView) frame.findViewById(R.id.paint_more);
		more.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				// The menu is inflated without a parent because the PopupWindow, not the window
				// frame, hosts it; a fresh menu and popup are built on each tap of the more
				// button.
				View popupView = inflater.inflate(R.layout.paint_menu, null);

				// The fourth argument makes the menu focusable so it takes input while open; each
				// of the six menu items dismisses it when its action runs.
				final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

				LinearLayout save = (LinearLayout) popupView.findViewById(R.id.paint_save);
				save.setOnClickListener(new OnClickListener()
				{
					@Override	
					public void onClick(View v) 
					{
						// The save page is built in code: a name field prefilled with the window's
						// notes_filename, an overwrite checkbox, and a row holding Save and
						// Cancel.
						final LinearLayout savepage = new LinearLayout(getApplicationContext());
						savepage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						savepage.setOrientation(LinearLayout.VERTICAL);
						
						final EditText filename = new EditText(getApplicationContext());
						filename.setText(getWindow(id).notes_filename);
						filename.setBackgroundResource(R.drawable.bg_input);
						filename.setTextColor(Color.parseColor("#FFFFFF"));
						filename.setTextSize(14);
						filename.setHintTextColor(Color.parseColor("#70CCCCCC"));
						filename.setHint("название...");
						filename.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						
						final CheckBox checkbox = new CheckBox(getApplicationContext());
						checkbox.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						checkbox.setText("переписать готовый");
						checkbox.setTextSize(14);
						checkbox.setTextColor(Color.parseColor("#90CCCCCC"));
						checkbox.setSingleLine();
						checkbox.setSelected(false);
						checkbox.setGravity(Gravity.CENTER_VERTICAL);
						
						LinearLayout buttonbar = new LinearLayout(getApplicationContext());
						buttonbar.setOrientation(LinearLayout.HORIZONTAL);
						buttonbar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						
						Button save = new Button(getApplicationContext());
						save.setBackgroundResource(R.layout.bg_button);
						// Both buttons carry weight 1, so they split the bar's width equally;
						// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the
						// weight is honoured.
						save.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
						save.setText("Сохранить");
						save.setTextColor(Color.WHITE);
						save.setTextSize(12);
						save.setOnClickListener(new OnClickListener()
						{
							@Override	
							public void onClick(View v) 
							{
								// There are three outcomes. A new name is saved directly. An
								// existing name is deleted and saved again only when the overwrite
								// box is ticked. Otherwise a toast asks for another name and the
								// page stays open. On success the page is swapped back for the
								// canvas and the name becomes notes_filename, so the next save
								// page starts with it.
								if (!paintview.doesExist(filename.getText().toString()))
								{
									paintview.save(filename.getText().toString());
									
									paint_body.removeView(savepage);
									// Re-adding the canvas at index 0 of paint_body and the top
									// bar at index 0 of main returns them to the slots they held
									// before the page opened; skipping either leaves the window
									// without a canvas or toolbar.
									paint_body.addView(paintview, 0);
									main.addView(paint_topbar, 0);
									
									getWindow(id).notes_filename = filename.getText().toString();
								}
								else 
								{
									if (checkbox.isChecked())
									{
										paintview.delete(filename.getText().toString());
										paintview.save(filename.getText().toString());
																		
										paint_body.removeView(savepage);
										paint_body.addView(paintview, 0);
										main.addView(paint_topbar, 0);
										
										getWindow(id).notes_filename = filename.getText().toString();
									}
									else 
									{
										Toast.makeText(getApplicationContext(), "Выбери другое имя", Toast.LENGTH_LONG).show();
									}
								}
							}
						});
						
						Button cancel = new Button(getApplicationContext());
						cancel.setBackgroundResource(R.layout.bg_button);
						cancel.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
						cancel.setText("Отмена");
						cancel.setTextColor(Color.WHITE);
						cancel.setTextSize(12);
						cancel.setOnClickListener(new OnClickListener()
						{
							@Override	
							public void onClick(View v) 
							{
								// Cancel restores the same views as a successful save but leaves
								// notes_filename unchanged.
								paint_body.removeView(savepage);
								paint_body.addView(paintview, 0);
								main.addView(paint_topbar, 0);
							}
						});
						
						buttonbar.addView(save);
						buttonbar.addView(cancel);
						
						savepage.addView(filename);
						savepage.addView(checkbox);
						savepage.addView(buttonbar);
						
						// The top bar and canvas are detached before the page is inserted at index
						// 0, so the page takes the canvas slot; every exit path must re-add both,
						// or they stay detached.
						main.removeView(paint_topbar);
						paint_body.removeView(paintview);
						paint_body.addView(savepage, 0);
						
						popupWindow.dismiss();
					}
				});

				LinearLayout open = (LinearLayout) popupView.findViewById(R.id.paint_open);
				open.setOnClickListener(new OnClickListener()
				{
					@Override	
					public void onClick(View v) 
					{
						final LinearLayout openpage = new LinearLayout(getApplicationContext());
						openpage.setOrientation(LinearLayout.VERTICAL);
						openpage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						
						final ListView listview = new ListView(getApplicationContext());
						// A transparent cache colour hint keeps the list from drawing an opaque
						// background while it scrolls over the transparent window.
						listview.setCacheColorHint(Color.TRANSPARENT);
						listview.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));

						//папка
						String state = Environment.getExternalStorageState();
						if (state.equals(Environment.MEDIA_MOUNTED))
						{
							// Drawings are kept in a fixed "Tiny Apps/Tiny Paint" folder under
							// external storage, created on first use so listFiles has a directory
							// to read.
							File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Paint");
							if (!file.exists())
							{
								file.mkdirs();
							}

							File[] filelist = file.listFiles();

							// листвью
							ArrayList<String> stringFileList = new ArrayList<String>();
							// If storage is not mounted or listFiles returns null, the list gets
							// no adapter and stays empty, leaving Cancel as the way back.
							if (filelist != null)
							{
								for(int i=0; i < filelist.length;i++)
								{
									String dateiname = filelist[i].getName();
									stringFileList.add (dateiname);
								}
								// Sorting ignores case, so "b.png" and "A.png" are listed as
								// "A.png", then "b.png".
								Collections.sort(stringFileList, String.CASE_INSENSITIVE_ORDER);

								CustomPaintAdapter adapter = new CustomPaintAdapter(getApplicationContext(), stringFileList);
								listview.setAdapter(adapter);
								
								// Показать
								listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
								{
									@Override
									public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng)
									{
										// The full path is rebuilt from the same folder and the
										// tapped name. After loading, notes_filename drops ".png",
										// so "cat.png" becomes "cat" and the next save page offers
										// that bare name.
										String itemPath = Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Paint/" + listview.getItemAtPosition(myItemInt).toString();
										
										paintview.load(itemPath);
										
										paint_body.removeView(openpage);
										paint_body.addView(paintview, 0);
										main.addView(paint_topbar, 0);
										
										getWindow(id).notes_filename = listview.getItemAtPosition(myItemInt).toString().replace(".png","");
									}
								});


								// Удалить
								listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
								{
									@Override
									public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position, long rowId) 
									{
										// A long press opens a second popup, anchored below the
										// pressed row, offering delete and share for that one
										// file.
										String itemPath = Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Paint/" + listview.getItemAtPosition(position).toString();

										final File clickedFile = new File(itemPath);

										LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
										View popupView = inflater.inflate(R.layout.recorder_confirm_delete, null);

										final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

										LinearLayout delete = (LinearLayout) popupView.findViewById(R.id.recorder_delete);
										delete.setOnClickListener(new OnClickListener()
										{
											@Override	
											public void onClick(View v) 
											{
												// After deleting, the open page closes rather than
												// refreshing the list; reopening it reads the folder
												// anew.
												clickedFile.delete();
												Toast.makeText(getApplicationContext(), "файл удален", Toast.LENGTH_LONG).show();
												popupWindow.dismiss();
												
												paint_body.removeView(openpage);
												paint_body.addView(paintview, 0);
												main.addView(paint_topbar, 0);
											}
										});

										LinearLayout share = (LinearLayout) popupView.findViewById(R.id.recorder_share);
										share.setOnClickListener(new OnClickListener()
										{
											@Override	
											public void onClick(View v) 
											{
												// поделиться файлом
												Intent shareintent = new Intent(Intent.ACTION_SEND);
												// The window runs inside a service rather than an
												// activity, so both the send intent and the chooser
												// that wraps it carry FLAG_ACTIVITY_NEW_TASK in
												// order to start.
												shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												shareintent.setType("file/*");
												shareintent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+ clickedFile.getAbsolutePath()));
												Intent i = Intent.createChooser(shareintent, "Отправить файл:");
												i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(i);
												popupWindow.dismiss();
											}
										});

										Drawable background = getResources().getDrawable(R.drawable.background);
										popupWindow.setBackgroundDrawable(background);
										popupWindow.showAsDropDown(view,0 , 0);

										// Returning true marks the long press as consumed, so the
										// same touch does not also fire the item click and load
										// the file.
										return true;
									}
								});	
							}
						}
						
						Button cancel = new Button(getApplicationContext());
						cancel.setBackgroundResource(R.layout.bg_button);
						cancel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						cancel.setText("Отмена");
						cancel.setTextColor(Color.WHITE);
						cancel.setTextSize(12);
						cancel.setOnClickListener(new OnClickListener()
						{
							@Override	
							public void onClick(View v) 
							{
								paint_body.removeView(openpage);
								paint_body.addView(paintview, 0);
								main.addView(paint_topbar, 0);
							}
						});
						
						
						openpage.addView(listview);
						openpage.addView(cancel);
						
						paint_body.removeView(paintview);
						main.removeView(paint_topbar);
						paint_body.addView(openpage, 0);
						
						popupWindow.dismiss();
					}
				});

				LinearLayout color = (LinearLayout) popupView.findViewById(R.id.paint_color);
				color.setOnClickListener(new OnClickListener()
				{
					@Override	
					public void onClick(View v) 
					{
						// This dismiss still refers to the menu popup, because the local
						// popupWindow that shadows it is declared only below; from there on, the
						// name means the colour popup.
						popupWindow.dismiss();
						
						LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
						View popupView = layoutInflater.inflate(R.layout.paint_colorpick, null);  
						// The colour popup has a fixed size of 200 by 200 pixels, unlike the menu,
						// which wraps its content.
						final PopupWindow popupWindow = new PopupWindow(popupView, 200, 200, true);
						
						GridView colorgrid = (GridView) popupView.findViewById(R.id.paint_colorgrid);
						colorgrid.setBackgroundColor(Color.TRANSPARENT);
						
						// Ten rows of four hex codes without the hash; the loops below flatten
						// them row by row into 40 "#RRGGBB" strings.
						String[][] colors = 
							{
								{"FFFFFF", "FF0000", "00FF00", "0000FF"},
				     		    {"822111", "AC2B16", "CC3A21", "E66550"},
					     		{"A46A21", "CF8933", "EAA041", "FFBC6B"}, 
					     		{"AA8831", "D5AE49", "F2C960", "FCDA83"}, 
					     		{"076239", "0B804B", "149E60", "44B984"},
					     		{"1A764D", "2A9C68", "3DC789", "68DFA9"},
					     		{"1C4587", "285BAC", "3C78D8", "6D9EEB"},
					     		{"41236D", "653E9B", "8E63CE", "B694E8"},
					     		{"83334C", "B65775", "E07798", "F7A7C0"},
					     		{"000000", "434343", "666666", "999999"}	     		
							};
						
						final ArrayList<String> colorlist = new ArrayList<String>();
						for (int i = 0; i < colors.length; i++) 
						{
							for (int j = 0; j < colors[i].length; j++) 
							{
								colorlist.add("#"+colors[i][j]);
							}
						}
						
						ColorgridAdapter adapter = new ColorgridAdapter(getApplicationContext(), colorlist);
						colorgrid.setAdapter(adapter);
						
						colorgrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
							{
								// Grid positions follow the flattened order, so position 5 is row
								// 1, column 1, which gives "#AC2B16".
								paintview.changeColor(colorlist.get(position));
								popupWindow.dismiss();
							}
						});

						Drawable background = getResources().getDrawable(R.drawable.background);
						popupWindow.setBackgroundDrawable(background);
						popupWindow.showAsDropDown(more,0 , 0);
					}
				});
				
				LinearLayout undo = (LinearLayout) popupView.findViewById(R.id.paint_undo);
				undo.setOnClickListener(new OnClickListener()
				{
					@Override	
					public void onClick(View v) 
					{
						paintview.undo();

						popupWindow.dismiss();
					}
				});
				
				LinearLayout clear = (LinearLayout) popupView.findViewById(R.id.paint_clear);
				clear.setOnClickListener(new OnClickListener()
				{
					@Override	
					public void onClick(View v) 
					{
						paintview.putze();
						
						popupWindow.dismiss();
					}
				});

				LinearLayout minimize = (LinearLayout) popupView.findViewById(R.id.paint_minimize);
				minimize.setOnClickListener(new OnClickListener()
				{
					@Override	
					public void onClick(View v) 
					{
						popupWindow.dismiss();
						hide(id);
					}
				});

				// A background drawable is set before showing; on older platform versions a
				// PopupWindow without one does not close on a touch outside it.
				Drawable background = getResources().getDrawable(R.drawable.background);
				popupWindow.setBackgroundDrawable(background);
				popupWindow.showAsDropDown(more);
			}
		});

		return false;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) 
	{
		// The paint layout is inflated straight into the window frame and attached at once, so
		// onShow can find paint_main, paint_canvas and the buttons by id.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.paint, frame, true);
	}


	// изменение размеров и сохранение
	@Override
	public void onResize(int id, Window window, View view, MotionEvent event) 
	{
		// Only the ACTION_UP that ends a resize is stored, so each gesture writes the preferences
		// once instead of on every move event.
		if (event.getAction() == MotionEvent.ACTION_UP) 
		{
			SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("paint_width", window.getLayoutParams().width);
			editor.putInt("paint_height", window.getLayoutParams().height);

			editor.commit();
		}
	}

	@Override
	public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) 
	{
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		// Width and height fall back to 300 when no resize has been saved yet.
		int width = prefs.getInt("paint_width", 300);
		int height = prefs.getInt("paint_height", 300);

		boolean rememberposition = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("position", true);
		
		int x;
		int y;
		
		// The "position" default preference, true when unset, decides whether the last drop
		// position from onMove is reused; otherwise both coordinates are Integer.MIN_VALUE, the
		// same value used when nothing was stored.
		if (rememberposition)
		{
			x = prefs.getInt("paintx", Integer.MIN_VALUE);
			y = prefs.getInt("painty", Integer.MIN_VALUE);
		}
		else 
		{
			x = Integer.MIN_VALUE;
			y = Integer.MIN_VALUE;
		}

		// The last two arguments, 200 and 200, are the minimum width and height, the same values
		// onMove puts back when the window is restored from its icon.
		return new StandOutLayoutParams(id, width, height, x, y, 200, 200);
	}

	// перетаскивание и сохранение
	@Override
	public void onMove(int id, Window window, View view, MotionEvent event) 
	{
		if (event.getAction() == MotionEvent.ACTION_UP) 
		{
			Resources r = getResources();
			// The icon size comes from the "minimizedsize" string preference, in dp with a default
			// of "35", converted to pixels; at a density of 2.0, 35 dp gives 70 px. A value that
			// is not a whole number makes Integer.parseInt throw.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("minimizedsize", "35")), r.getDisplayMetrics());

			StandOutWindow.StandOutLayoutParams params = window.getLayoutParams();
			int x = params.x;
			int y = params.y;

			// сохраняем позицию
			SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			// Each coordinate is committed separately on every drop, and getParams reads both
			// back.
			prefs.edit().putInt("paintx", x).commit();
			prefs.edit().putInt("painty", y).commit();
			
			final FrameLayout frame = (FrameLayout) window.findViewById(R.id.content);
			final LinearLayout main = (LinearLayout) window.findViewById(R.id.paint_main);
					
			window.setImageView(getApplicationContext(), R.drawable.paint1, R.drawable.background,px);

			// Dropping the expanded window with x equal to 0 collapses it into a px by px icon.
			// The icon view goes into frame at index 0, main is hidden, and the minimum size drops
			// to px so the window may shrink that far.
			if (x == 0 && window.minimized == false)
			{				
				frame.addView(window.getMinimizedView(), 0);
				main.setVisibility(View.GONE);

				params.minWidth = px;
				params.minHeight = px;

				window.minimized = true;

				// The current size is recorded before setSize shrinks the window; the expand
				// branch reads these fields to return to the size the window had before
				// collapsing.
				window.widthToRestore = window.getWidth();
				window.heightToRestore = window.getHeight();	

				Window.Editor editor = window.edit();
				editor.setSize(px, px);
				editor.commit();	
			}
			else if (window.minimized == true && x != 0)
			{
				// удаляем минимизированное представление из фрейма.
				frame.removeViewAt(0);

				// The icon removed just above sat at index 0 because the collapse branch inserted
				// it there. main then fades back in, and the minimum size returns to 200, matching
				// getParams, before the recorded size is applied.
				main.setVisibility(View.VISIBLE);
				main.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadein));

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
