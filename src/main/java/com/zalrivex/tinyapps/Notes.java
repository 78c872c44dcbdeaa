/*
 * Runs note-taking windows on StandOut. Each window has a text field whose size and colour come
 * from the default preferences. A menu popup can share, copy, paste or hide the note, or swap the
 * editor for a save page or a file-list page. Notes are files in the Tiny Notes folder on external
 * storage, written and read through TextSaver, and the window's notes_filename remembers the name
 * last saved or opened. On release after a resize or move, size and position go to the "prefs"
 * file, which getParams reads back. Dragging to x 0 collapses the window into a square icon, and
 * dragging away restores its size.
 */
package com.zalrivex.tinyapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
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

/**
 * Every callback gets the StandOut window id. Per-window state lives on the Window object
 * (notes_filename, minimized, the restore sizes). The size and position keys in "prefs" carry no
 * id, so all Notes windows share them.
 */
public class Notes extends StandOutWindow {
	@Override
	// название приложения
	public String getAppName() {
		return "Заметка";
	}

	@Override
	// иконка приложения
	public int getAppIcon() {
		return R.drawable.notes1;
	}

	@Override
	// разворачиваем приложение, если свёрнуто
	public Intent getHiddenNotificationIntent(int id) {
		// The show intent carries this class and the same id, so tapping the hidden notification
		// brings back this window.
		return StandOutWindow.getShowIntent(getApplicationContext(),
				getThisClass(), id);
	}

	@Override
	// текст уведомления свёрнутого приложения
	public String getHiddenNotificationMessage(int id) {
		return "нажмите, чтобы восстановить";
	}

	@Override
	public Animation getShowAnimation(int id) {
		return AnimationUtils.loadAnimation(this, R.anim.anim_slidein);

	}

	@Override
	public Animation getCloseAnimation(int id) {
		return AnimationUtils.loadAnimation(this, R.anim.anim_slideout);

	}

	@Override
	// флаги свойств
	public int getFlags(int id) {
		// настраиваем SharedPreferences
		SharedPreferences SP = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// определяем границы, за которые нельзя утащить окно
		boolean inScreen = SP.getBoolean("screenboundaries", true);
		// screenboundaries defaults to true when unset. Both branches add the same three flags, so
		// the setting only decides whether FLAG_WINDOW_EDGE_LIMITS_ENABLE is added.
		if (inScreen)

			return super.getFlags(id)
					| StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE
					| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
					| StandOutFlags.FLAG_WINDOW_HIDE_ENABLE
					| StandOutFlags.FLAG_BODY_MOVE_ENABLE;
		else
			return super.getFlags(id)
					| StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE
					| StandOutFlags.FLAG_WINDOW_HIDE_ENABLE
					| StandOutFlags.FLAG_BODY_MOVE_ENABLE;

	}

	@Override
	// настраиваем уведомление о закрытии (остановке) приложения
	public String getPersistentNotificationMessage(int id) {
		return "нажмите, чтобы закрыть";
	}

	@Override
	// кнопка Остановить
	public Intent getPersistentNotificationIntent(int id) {
		// The close-all intent names Notes.class, so tapping the persistent notification closes
		// every Notes window, not just this id.
		return StandOutWindow.getCloseAllIntent(getApplicationContext(),
				Notes.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	// настройка классов
	public Class<? extends StandOutWindow> getThisClass() {
		return (Class<? extends StandOutWindow>) getClass();
	}

	@Override
	// настраиваем элементы окна при показе
	public boolean onShow(final int id, final Window window) {
		// настраиваем SharedPreferences
		final SharedPreferences SP = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// инициализация различных View
		FrameLayout frame = (FrameLayout) window.findViewById(R.id.content);
		// These views are captured as finals because the listeners below, and the pages they
		// build, keep using them after onShow returns.
		final EditText input = (EditText) frame.findViewById(R.id.notes_input);
		// настройка параметров текстового поля
		input.setTextSize(Integer.parseInt(SP.getString("textsize", "12")));
		input.setTextColor(Color.parseColor(SP.getString("textcolor", "#FFFFFF")));
		input.setHint("жду ввода...");
		// The colour is in ARGB form with an alpha byte, so the hint is drawn translucent.
		input.setHintTextColor(Color.parseColor("#70CCCCCC"));
		// This is read once when the window is shown. The key listener uses the captured value, so
		// a changed bulletpoints setting only affects windows shown later.
		final boolean bulletpointsactivated = SP
				.getBoolean("bulletpoints", false);
		// при нажатии на Enter в поле input создаём в следующей строке новый
		// пункт списка
		input.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)
						&& (bulletpointsactivated)) {
					int position = input.getSelectionStart();
					String enteredText = input.getText().toString();
					String textBefore = enteredText.substring(0, position);
					String textAfter = enteredText.substring(position,
							enteredText.length());
					// The whole text is rebuilt and split at the cursor. With "ab" typed and the
					// cursor at 2, the text becomes "ab\n• ".
					input.setText(textBefore + "\n" + "• " + textAfter);
					// Adding 3 skips the newline, the bullet and its space. In the example the
					// cursor lands at 5, just after the bullet.
					input.setSelection(position + 3);
					// Returning true consumes the Enter, so the field does not add a second
					// newline. Key-up events, other keys, and Enter with bullets off all return
					// false and get normal handling.
					return true;
				} else {
					return false;
				}
			}
		});
		// задаём фон приложения
		LinearLayout main = (LinearLayout) frame.findViewById(R.id.notes_main);
		window.setzeBackground(main);
		// топбар - часть разметки верхней панели
		final LinearLayout topbar = (LinearLayout) frame
				.findViewById(R.id.notes_topbar);
		// notes_body holds the editor at child index 0. The save and open pages take its place
		// there, and every way out of them re-adds input at index 0 and shows topbar again.
		final RelativeLayout notes_body = (RelativeLayout) frame
				.findViewById(R.id.notes_body);
		// при нажатии на крестик - закрываем заметку
		ImageView close = (ImageView) frame.findViewById(R.id.notes_close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// close(id) closes only this window.
				close(id);
			}
		});
		// при нажатии на меню
		final ImageView more = (ImageView) frame.findViewById(R.id.notes_more);
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				LayoutInflater inflater = (LayoutInflater) getBaseContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popupView = inflater.inflate(R.layout.notes_menu, null);
				// A new popup and new listeners are built on every tap of the menu icon. The final
				// true makes the popup focusable.
				final PopupWindow popupWindow = new PopupWindow(popupView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);
				// полоса "сохранить"
				LinearLayout save = (LinearLayout) popupView
						.findViewById(R.id.notes_save);
				save.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// The topbar stays hidden until the save page is left.
						topbar.setVisibility(View.GONE);
						// собираем элементы в окне сохранения
						final LinearLayout savepage = new LinearLayout(
								getApplicationContext());
						savepage.setOrientation(LinearLayout.VERTICAL);
						final EditText filename = new EditText(
								getApplicationContext());
						// The name field is pre-filled from notes_filename, which a successful
						// save or an opened file sets. Re-saving a note therefore offers its own
						// name.
						filename.setText(getWindow(id).notes_filename);
						filename.setBackgroundResource(R.drawable.bg_input);

						filename.setTextColor(Color.parseColor("#FFFFFF"));
						filename.setTextSize(14);
						filename.setHintTextColor(Color.parseColor("#70CCCCCC"));
						filename.setHint("название...");
						filename.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						final CheckBox checkbox = new CheckBox(
								getApplicationContext());
						checkbox.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						checkbox.setText("переписать готовый");
						checkbox.setTextSize(14);
						checkbox.setTextColor(Color.parseColor("#90CCCCCC"));
						checkbox.setSingleLine();
						checkbox.setSelected(false);
						checkbox.setGravity(Gravity.CENTER_VERTICAL);
						LinearLayout buttonbar = new LinearLayout(
								getApplicationContext());
						buttonbar.setOrientation(LinearLayout.HORIZONTAL);
						buttonbar.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						Button save = new Button(getApplicationContext());
						save.setBackgroundResource(R.layout.bg_button);
						// TableLayout.LayoutParams is a LinearLayout.LayoutParams with a weight.
						// Weight 1.0 on both Save and Cancel splits buttonbar's width evenly
						// between them.
						save.setLayoutParams(new TableLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, 1.0f));
						save.setText("Сохранить");
						save.setTextColor(Color.WHITE);
						save.setTextSize(12);
						// пытаеемся сохранить
						save.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								// There are three outcomes. A non-empty name with no existing file
								// is written straight away. Otherwise, if the overwrite box is
								// ticked, the file is deleted and written again. Anything else
								// only shows a toast.
								TextSaver textSaver = new TextSaver();
								// если файл не существует и имя не пустое, или
								// пользователь согласен на перепись
								if ((!textSaver.doesExist(filename.getText()
										.toString()) && (filename.getText()
										.toString().length() > 0))) {
									// The name is appended as typed to the Tiny Notes folder path.
									// If speicher returns false, a toast is shown and the method
									// returns, so the save page stays open for another try.
									if (!textSaver
											.speicher(
													getApplicationContext(),
													Environment
															.getExternalStorageDirectory()
															.getPath()
															+ "/Tiny Apps/Tiny Notes/"
															+ filename.getText()
																	.toString(),
													input.getText().toString())) {
										Toast.makeText(getApplicationContext(),
												"Не удается сохранить файл", Toast.LENGTH_LONG)
												.show();
										return;
									}
									Toast.makeText(
											getApplicationContext(),
											"сохранено как "
													+ filename.getText()
															.toString(),
											Toast.LENGTH_LONG).show();
									// On success the editor comes back the same way Cancel does
									// it, and then the name is stored for the next save.
									notes_body.removeView(savepage);
									notes_body.addView(input, 0);
									topbar.setVisibility(View.VISIBLE);
									getWindow(id).notes_filename = filename
											.getText().toString();
								} else if (checkbox.isChecked()) {
									// The existing file is deleted first, and the current text is
									// then written under the same name.
									textSaver.delete(
											getApplicationContext(),
											Environment
													.getExternalStorageDirectory()
													.getPath()
													+ "/Tiny Apps/Tiny Notes/"
													+ filename.getText()
															.toString());

									if (!textSaver
											.speicher(
													getApplicationContext(),
													Environment
															.getExternalStorageDirectory()
															.getPath()
															+ "/Tiny Apps/Tiny Notes/"
															+ filename.getText()
																	.toString(),
													input.getText().toString())) {
										Toast.makeText(getApplicationContext(),
												"Не удается сохранить файл", Toast.LENGTH_LONG)
												.show();
										return;
									}
									Toast.makeText(
											getApplicationContext(),
											"сохранено как "
													+ filename.getText()
															.toString(),
											Toast.LENGTH_LONG).show();
									notes_body.removeView(savepage);
									notes_body.addView(input, 0);
									topbar.setVisibility(View.VISIBLE);
									getWindow(id).notes_filename = filename
											.getText().toString();
								} else {
									// An existing name with the box unticked, or an empty unticked
									// name, writes nothing and keeps the save page open.
									Toast.makeText(getApplicationContext(),
											"Выбери другое имя", Toast.LENGTH_LONG)
											.show();
								}
							}
						});
						Button cancel = new Button(getApplicationContext());
						cancel.setBackgroundResource(R.layout.bg_button);
						cancel.setLayoutParams(new TableLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, 1.0f));
						cancel.setText("Отмена");
						cancel.setTextColor(Color.WHITE);
						cancel.setTextSize(12);
						cancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								// Cancel restores the editor and leaves notes_filename as it was.
								notes_body.removeView(savepage);
								notes_body.addView(input, 0);
								topbar.setVisibility(View.VISIBLE);
							}
						});
						buttonbar.addView(save);
						buttonbar.addView(cancel);
						savepage.addView(filename);
						savepage.addView(checkbox);
						savepage.addView(buttonbar);
						// input is only detached, so its text survives while the save page is
						// shown and comes back when it is re-added.
						notes_body.removeView(input);
						notes_body.addView(savepage, 0, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
						popupWindow.dismiss();
					}
				});
				// полоса "поделиться"
				LinearLayout share = (LinearLayout) popupView
						.findViewById(R.id.notes_share);
				share.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent share = new Intent(Intent.ACTION_SEND);
						// The service is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
						// start activities from it. The chooser gets the same flag below.
						share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						share.setType("text/plain");
						share.putExtra(Intent.EXTRA_TEXT, input.getText()
								.toString());
						Intent i = Intent.createChooser(share,
								"Отправить текст:");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
						popupWindow.dismiss();
					}
				});
				// полоса "открыть"
				LinearLayout open = (LinearLayout) popupView
						.findViewById(R.id.notes_open);
				open.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						topbar.setVisibility(View.GONE);
						final LinearLayout openpage = new LinearLayout(
								getApplicationContext());
						openpage.setOrientation(LinearLayout.VERTICAL);
						openpage.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
						final ListView listview = new ListView(
								getApplicationContext());
						listview.setCacheColorHint(Color.TRANSPARENT);
						listview.setLayoutParams(new TableLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT, 1.0f));
						// The list is filled only when external storage is mounted. Otherwise the
						// page shows an empty list with just the Cancel button.
						String state = Environment.getExternalStorageState();
						if (state.equals(Environment.MEDIA_MOUNTED)) {

							File file = new File(
									Environment.getExternalStorageDirectory()
											.getPath() + "/Tiny Apps/Tiny Notes");
							// The folder is created on first open, so listFiles has a directory to
							// read.
							if (!file.exists()) {
								file.mkdirs();
							}
							File filelist[] = file.listFiles();
							ArrayList<String> stringFileList = new ArrayList<String>();
							// listFiles returns null if the path cannot be read as a directory. In
							// that case the list gets no adapter and no click handlers.
							if (filelist != null) {

								for (int i = 0; i < filelist.length; i++) {

									String dateiname = filelist[i].getName();
									stringFileList.add(dateiname);

								}
								// The sort ignores case, so "apple" comes before "Banana".
								Collections.sort(stringFileList,
										String.CASE_INSENSITIVE_ORDER);
								CustomNoteAdapter adapter = new CustomNoteAdapter(
										getApplicationContext(), stringFileList);
								listview.setAdapter(adapter);

								listview.setOnItemClickListener(new OnItemClickListener() {
									public void onItemClick(
											AdapterView<?> myAdapter,
											View myView, int myItemInt,
											long mylng) {
										// The full path is rebuilt from the row's item as a
										// string, placed under the same folder the save page
										// writes to.
										String itemPath = Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/Tiny Apps/Tiny Notes/"
												+ listview
														.getItemAtPosition(
																myItemInt)
														.toString();
										final File clickedNote = new File(
												itemPath);
										TextSaver openme = new TextSaver();
										// TextSaver.load is given the editor itself, so the file's
										// contents go into input before it is re-attached.
										openme.load(itemPath, input);
										topbar.setVisibility(View.VISIBLE);
										notes_body.addView(input, 0);
										notes_body.removeView(openpage);
										// Every ".txt" in the name is removed, so the save page
										// pre-fills the bare name. For example, "list.txt" is
										// stored as "list".
										getWindow(id).notes_filename = clickedNote
												.getName().replace(".txt", "");
									}
								});
								// по долгому нажатию в списке показываем меню
								// удаления и отправки выбранного файла
								listview.setOnItemLongClickListener(new OnItemLongClickListener() {

									@Override
									public boolean onItemLongClick(
											AdapterView<?> adapter,
											View view, int position, long rowId) {
										// A long press opens a second popup, built from the
										// recorder layout and its ids, offering delete or share
										// for this one file.
										String itemPath = Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/Tiny Apps/Tiny Notes/"
												+ listview
														.getItemAtPosition(
																position)
														.toString();
										final File clickedFile = new File(
												itemPath);
										LayoutInflater inflater = (LayoutInflater) getBaseContext()
												.getSystemService(
														Context.LAYOUT_INFLATER_SERVICE);
										View popupView = inflater
												.inflate(
														R.layout.recorder_confirm_delete,
														null);
										final PopupWindow popupWindow = new PopupWindow(
												popupView,
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT, true);
										LinearLayout delete = (LinearLayout) popupView
												.findViewById(R.id.recorder_delete);
										delete.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View view) {
												clickedFile.delete();
												Toast.makeText(
														getApplicationContext(),
														"файл удален",
														Toast.LENGTH_LONG)
														.show();

												// After deleting, the popup closes and the window
												// returns to the editor instead of refreshing the
												// list.
												popupWindow.dismiss();
												notes_body.removeView(openpage);
												notes_body.addView(input, 0);
												topbar.setVisibility(View.VISIBLE);
											}
										});
										// при нажатии на значок "поделиться"
										LinearLayout share = (LinearLayout) popupView
												.findViewById(R.id.recorder_share);
										share.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View view) {

												Intent shareintent = new Intent(
														Intent.ACTION_SEND);
												shareintent
														.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												shareintent
														.setType("file/*");
												shareintent
														.putExtra(
																Intent.EXTRA_STREAM,
																Uri.parse("file://"
																		+ clickedFile
																				.getAbsolutePath()));
												Intent i = Intent
														.createChooser(
																shareintent,
																"Отправить файл:");
												i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(i);
												popupWindow.dismiss();
											}
										});
										Drawable background = getResources()
												.getDrawable(
														R.drawable.background);
										popupWindow
												.setBackgroundDrawable(background);
										// The popup is anchored under the pressed row with no
										// offset.
										popupWindow.showAsDropDown(view, 0, 0);

										// Returning true consumes the long press, so the row's
										// normal click handler does not also run.
										return true;

									}
								});

							}
						}
						Button cancel = new Button(getApplicationContext());
						cancel.setBackgroundResource(R.layout.bg_button);
						cancel.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						cancel.setText("Отмена");
						cancel.setTextColor(Color.WHITE);
						cancel.setTextSize(12);
						cancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								notes_body.removeView(openpage);
								notes_body.addView(input, 0);
								topbar.setVisibility(View.VISIBLE);
							}
						});

						openpage.addView(listview);
						openpage.addView(cancel);
						// The open page goes in at index 0, and the topbar and the editor are then
						// removed from notes_body.
						notes_body.addView(openpage, 0);
						notes_body.removeView(topbar);
						notes_body.removeView(input);
						popupWindow.dismiss();
					}
				});
				// полоса "копирорвать"
				LinearLayout copy = (LinearLayout) popupView
						.findViewById(R.id.notes_copy);
				copy.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
								.getSystemService(
										Context.CLIPBOARD_SERVICE);
						// setText on android.text.ClipboardManager replaces the clipboard with the
						// whole note, not the current selection.
						clipboard.setText(input.getText().toString());
						Toast.makeText(getApplicationContext(),
								"скопировано в буфер", Toast.LENGTH_LONG)
								.show();
						popupWindow.dismiss();
					}
				});
				// полоса "вставить"
				LinearLayout paste = (LinearLayout) popupView
						.findViewById(R.id.notes_paste);
				paste.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
								.getSystemService(
										Context.CLIPBOARD_SERVICE);
						// When the clipboard has no text, a single space is inserted at the
						// cursor.
						String text = " ";
						if (clipboard.hasText()) {
							text = clipboard.getText().toString();
						}
						// The clipboard text is spliced in at selectionStart. With "abcd", the
						// cursor at 2 and "X" on the clipboard, the result is "abXcd".
						input.setText(input
								.getText()
								.toString()
								.substring(0, input.getSelectionStart())
								+ text
								+ input.getText()
										.toString()
										.substring(
												input.getSelectionStart(),
												input.getText().toString()
														.length()));
						popupWindow.dismiss();
					}
				});
				// кнопка Свернуть
				LinearLayout minimize = (LinearLayout) popupView
						.findViewById(R.id.notes_minimize);
				minimize.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						popupWindow.dismiss();
						// The popup is dismissed first, and then this window id is hidden.
						hide(id);
					}
				});
				Drawable background = getResources().getDrawable(
						R.drawable.background);
				popupWindow.setBackgroundDrawable(background);
				// The menu opens below the menu icon.
				popupWindow.showAsDropDown(more);

			}
		});
		return false;

	}

	@Override
	// внутреннее представление приложения
	public void createAndAttachView(int id, FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The notes layout is inflated straight into the frame. onShow later finds its views under
		// R.id.content.
		inflater.inflate(R.layout.notes, frame, true);
	}

	@Override
	public void onResize(int id, Window window, View view, MotionEvent event) {
		// Only the release is handled, so each resize gesture writes the preferences once.
		if ((event.getAction() == MotionEvent.ACTION_UP)) {
			// сохраняем настойки размера окна
			SharedPreferences prefs = getSharedPreferences("prefs",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// The saved width and height are layout pixels. getParams reads them back, defaulting
			// to 300 by 200.
			editor.putInt("notes_width", window.getLayoutParams().width);
			editor.putInt("notes_height", window.getLayoutParams().height);
			editor.commit();
		}
	}

	@Override
	// параметры стартового окна
	public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		int width = prefs.getInt("notes_width", 300);
		int height = prefs.getInt("notes_height", 200);
		boolean rememberposition = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext()).getBoolean(
						"position", true);
		// Integer.MIN_VALUE is used both when remembering the position is off and when no position
		// has been saved yet.
		int startx = Integer.MIN_VALUE;
		int starty = Integer.MIN_VALUE;
		if (rememberposition) {
			startx = prefs.getInt("notesx", Integer.MIN_VALUE);
			starty = prefs.getInt("notesy", Integer.MIN_VALUE);
		}
		// The last two arguments set a minimum size of 200 by 200. onMove restores the same
		// minimum when it leaves the collapsed state.
		return new StandOutWindow.StandOutLayoutParams(id, width, height,
				startx, starty, 200, 200);
	}

	@Override
	public void onMove(int id, Window window, View view, MotionEvent event) {

		if ((event.getAction() == MotionEvent.ACTION_UP)) {
			Resources r = getResources();
			// The minimizedsize preference is in dp and is converted to pixels. For example, "35"
			// at density 2.0 gives 70 px, with the cast dropping any fraction.
			int px = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					Integer.parseInt(PreferenceManager
							.getDefaultSharedPreferences(getBaseContext())
							.getString("minimizedsize", "35")),
					r.getDisplayMetrics());
			StandOutLayoutParams params = window.getLayoutParams();
			int x = params.x;
			int y = params.y;
			// настраиваем SharedPreferences
			SharedPreferences prefs = getSharedPreferences("prefs",
					MODE_PRIVATE);
			// The position is saved on every release, even when the position setting is off.
			// getParams decides whether to use it.
			prefs.edit().putInt("notesx", x).commit();
			prefs.edit().putInt("notesy", y).commit();

			FrameLayout frame = (FrameLayout) window
					.findViewById(R.id.content);
			LinearLayout main = (LinearLayout) window
					.findViewById(R.id.notes_main);

			window.setImageView(getApplicationContext(), R.drawable.notes1,
					R.drawable.background, px);
			// Releasing at x 0 while expanded collapses the window. The minimized view goes in at
			// frame index 0, main is hidden, and the minimum size drops to px so a px-by-px square
			// fits.
			if ((x == 0) && (!window.minimized)) {
				frame.addView(window.getMinimizedView(), 0);
				main.setVisibility(View.GONE);

				params.minWidth = px;
				params.minHeight = px;
				window.minimized = true;

				// The current size is kept before setSize shrinks the window, so expanding can
				// return to it.
				window.widthToRestore = window.getWidth();
				window.heightToRestore = window.getHeight();

				Window.Editor editor = window.edit();
				editor.setSize(px, px);
				editor.commit();
			} else if ((window.minimized) && (x != 0)) {

				// removeViewAt(0) depends on the minimized view still being at index 0, where it
				// was added when collapsing.
				frame.removeViewAt(0);
				main.setVisibility(View.VISIBLE);
				main.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.anim_fadein));
				params.minWidth = 200;
				params.minHeight = 200;
				window.minimized = false;
				Window.Editor editor = window.edit();
				// The window returns to the size captured when it collapsed.
				editor.setSize(window.widthToRestore, window.heightToRestore);
				editor.commit();
			}

		}
	}

}
