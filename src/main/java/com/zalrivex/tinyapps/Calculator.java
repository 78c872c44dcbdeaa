/*
 * Runs a floating calculator window through the StandOut window service. createAndAttachView
 * inflates the layout, getParams sizes and places the window from saved preferences, and onShow
 * wires the close, menu, clear and delete controls. onShow also attaches a CustomCalculatorAdapter
 * to the pager and hands it the output TextView, so the keypad pages and these controls all edit
 * the same text. onResize and onMove save size and position to the "prefs" file when a gesture
 * ends. onMove also collapses the window to an icon when it is dropped at x == 0, and restores it
 * once it is moved away.
 */
package com.zalrivex.tinyapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class Calculator extends StandOutWindow {
	@Override
	public String getAppName() {
		return "Калькулятор";
	}

    @Override
    public int getAppIcon() {
        return R.drawable.rechner1;
    }

	// tap on notifications
	@Override
	public Intent getHiddenNotificationIntent(int id) {
		// Tapping the notification of a hidden window sends a show intent for that same id, which
		// brings the window back.
		return StandOutWindow.getShowIntent(this.getApplicationContext(),
				getThisClass(), id);
	}

	@Override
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
	public int getFlags(int id) {
		// keep the window inside the screen if the preference is set
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// The preference defaults to true, so edge limits stay on unless the user turns them off;
		// both branches otherwise add the same three flags to the base set.
		boolean inScreen = prefs.getBoolean("screenboundaries", true);


		if (inScreen) {
			return super.getFlags(id)
					| StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE
					| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
                    | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE
                    | StandOutFlags.FLAG_BODY_MOVE_ENABLE;
		} else {
            return super.getFlags(id)
                    | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE
                    | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE
                    | StandOutFlags.FLAG_BODY_MOVE_ENABLE;
		}
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "нажмите, чтобы закрыть";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// Built with getCloseAllIntent, so tapping the persistent notification closes every
		// calculator window, not only the one with this id.
		return StandOutWindow.getCloseAllIntent(this.getApplicationContext(),
				Calculator.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends StandOutWindow> getThisClass() {
		// Uses the runtime class of this instance, so the show intent built above targets whatever
		// class is actually running.
		return (Class<? extends StandOutWindow>) this.getClass();
	}

	@Override
	public boolean onShow(final int id, final Window window) {
        FrameLayout frame = (FrameLayout) window.findViewById(R.id.content);
        LinearLayout main = (LinearLayout) window.findViewById(R.id.calculator_main);
        window.setzeBackground(main);

		final ViewPager pager = (ViewPager) frame.findViewById(R.id.viewpager);

		final TextView output = (TextView) frame
				.findViewById(R.id.calculator_output);
		// The output is cleared each time the window is shown.
		output.setText("");

		ImageView close = (ImageView) frame
				.findViewById(R.id.calculator_close);
		close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				close(id);
			}
		});

		final ImageView more = (ImageView) frame.findViewById(R.id.calculator_more);
		more.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				LayoutInflater viewInflater = (LayoutInflater) getBaseContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The menu is inflated again on every tap of the more button, and its listeners
				// capture output, pager and id from this onShow call.
				final View popupView = viewInflater.inflate(
						R.layout.calculator_menu, null);

				// The popup is focusable; together with the background drawable set below, a touch
				// outside it dismisses it.
				final PopupWindow popupWindow = new PopupWindow(popupView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);

				LinearLayout copy = (LinearLayout) popupView
						.findViewById(R.id.calculator_copy);
				copy.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);

						clipboard.setText(output.getText().toString());
						Toast toast = Toast.makeText(
								getApplicationContext(),
								"Скопировано в буфер: "
										+ output.getText().toString(),
								Toast.LENGTH_LONG);
						toast.show();
                        popupWindow.dismiss();
                    }
				});

				LinearLayout advanced = (LinearLayout) popupView
						.findViewById(R.id.calculator_advanced);
				advanced.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						// Flips between page 0 (basic keys) and page 1 (function keys) with an
						// animated scroll, whichever page is showing.
						if (pager.getCurrentItem() == 0) {
							pager.setCurrentItem(1, true);
						} else {
							pager.setCurrentItem(0, true);
						}
						popupWindow.dismiss();
					}
				});

				LinearLayout minimize = (LinearLayout) popupView
						.findViewById(R.id.calculator_minimize);
				minimize.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						popupWindow.dismiss();
						// The popup is dismissed before the window is hidden; the
						// hidden-notification intent above is then the way back.
						hide(id);
					}
				});


				Drawable background = getResources().getDrawable(
						R.drawable.background);
				popupWindow.setBackgroundDrawable(background);

				popupWindow.showAsDropDown(
						more);
			}

		});


		// output and context are read by the adapter's click listener on every key press, so both
		// must be set before the user can tap a key.
		CustomCalculatorAdapter adapter = new CustomCalculatorAdapter();
		adapter.output = output;
		adapter.context = this.getApplicationContext();

		pager.setAdapter(adapter);
		pager.setCurrentItem(0);

		final Button clear = (Button) frame.findViewById(R.id.button_clear);
		clear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				output.setText("");
			}
		});

		Button delete = (Button) frame.findViewById(R.id.button_delete);
		delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String currentstring = output.getText().toString();
				// "syntax error" is the text the adapter writes when evaluation fails; delete
				// wipes the whole message instead of removing one letter.
				if ("syntax error".equals(currentstring)) {
					output.setText("");
				} else {
					// Empty output is left unchanged, so substring is never called with -1.
					if (currentstring.length() > 0) {
						String newstring = currentstring.substring(0,
								currentstring.length() - 1);
						output.setText(newstring);
					}
				}
			}
		});

		// do not cancel showing the window
		return false;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		// create a new layout from calculator.xml
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.calculator, frame, true);
	}

	// save the window size when the resize gesture ends
	@Override
	public void onResize(int id, Window window, View view, MotionEvent event) {
		// The size is saved only when the finger lifts; resizing to 350x500, for example, stores
		// 350 and 500, which getParams reads the next time.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("calculator_width", window.getLayoutParams().width);
			editor.putInt("calculator_height", window.getLayoutParams().height);
			editor.commit();
		}
	}

	// initial size and position of the window
	@Override
	public StandOutLayoutParams getParams(int id, Window window) {

		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		// First run falls back to 300x400 pixels.
		int width = prefs.getInt("calculator_width", 300);
		int height = prefs.getInt("calculator_height", 400);
		//restore saved application position
		SharedPreferences prefsMain = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		boolean rememberposition = prefsMain.getBoolean("position", true);

		int x;
		int y;
		// "position" defaults to true; when it is off, or nothing was saved, x and y both get
		// Integer.MIN_VALUE.
		if (rememberposition) {
			x = prefs.getInt("calculatorx", Integer.MIN_VALUE);
			y = prefs.getInt("calculatory", Integer.MIN_VALUE);

		} else {
			x = Integer.MIN_VALUE;
			y = Integer.MIN_VALUE;

		}

		// The last two arguments, 200 and 200, match the minimum size that onMove sets again when
		// it restores a minimized window.
		return new StandOutLayoutParams(id, width, height, x, y, 200,
				200);

	}

	@Override
	public void onMove(int id, final Window window, View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Resources r = getResources();
			// "minimizedsize" is stored as a string of dp and defaults to "35"; at density 2.0
			// that gives 70 px. A non-numeric value makes parseInt throw NumberFormatException.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					Integer.parseInt(PreferenceManager
							.getDefaultSharedPreferences(getBaseContext())
							.getString("minimizedsize", "35")),
					r.getDisplayMetrics());
			StandOutLayoutParams params = window.getLayoutParams();
			final int x = params.x;
			final int y = params.y;
			SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			// The position is saved on every drop so that getParams can put the window back there.
			prefs.edit().putInt("calculatorx", x).commit();
			prefs.edit().putInt("calculatory", y).commit();
			FrameLayout frame = (FrameLayout) window.findViewById(R.id.content);

			LinearLayout main = (LinearLayout) window.findViewById(
					R.id.calculator_main);

			window.setImageView(getApplicationContext(), R.drawable.rechner1, R.drawable.background, px);
			// minimize when dragged to the left edge, restore when dragged away
			if (x == 0 && !window.minimized) {

				// The minimized view goes in at index 0 of the content frame, and the restore
				// branch depends on that when it removes index 0.
				frame.addView(window.getMinimizedView(), 0);

				main.setVisibility(View.GONE);
				params.minWidth = px;
				params.minHeight = px;

				window.minimized = true;
				// The current size is recorded before setSize shrinks the window to a px by px
				// square, so the restore branch can return to it.
				window.widthToRestore = window.getWidth();
				window.heightToRestore = window.getHeight();
				Window.Editor editor = window.edit();
				editor.setSize(px, px);
				editor.commit();

			} else if (window.minimized && x != 0) {

				// Runs only for a minimized window dropped away from the left edge; dropping it at
				// x == 0 again while minimized does nothing.
				frame.removeViewAt(0);

				main.setVisibility(View.VISIBLE);
				main.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(),
						R.anim.anim_fadein));

				// The minimum size goes back to 200, the same value getParams passes.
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
