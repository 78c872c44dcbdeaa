/*
 * Floating StandOut window that hosts one home-screen app widget, whose id is read from the
 * private "prefs" store, and shows the provider's label, a close button and a small menu around
 * it. Size and position are saved to the same store when a resize or drag ends, and getParams
 * reads them back when the window is next laid out. Dropping the window at the left edge (x == 0)
 * collapses it to an icon square, and dragging it away restores the saved size. Window flags, and
 * whether the position is reused, come from the default shared preferences.
 */
package com.zalrivex.tinyapps;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * The lint suppression covers the popup menu, which is inflated with a null parent.
 */
@SuppressLint("InflateParams") 
public class Widgets extends StandOutWindow{

		@Override
	    /**
	     * Возвращает название приложения, отображаемое в заголовке окна.
	     */
	    public String getAppName() {
	        return "Виджеты";
	    }
		@Override
	    /**
	     * Возвращает идентификатор ресурса значка, используемый с уведомлениями приложения для использования.
	     */
	    public int getAppIcon() {
	        return R.drawable.widgets1;
	        }

		 /**
	     * Реализуйте это так, чтобы вернуть намерение восстановления вашего приложения. По умолчанию это интент
	     * для вызова этого приложения.
	     */
	    @Override
	    public Intent getHiddenNotificationIntent(int id) {
	        return StandOutWindow.getShowIntent(getApplicationContext(), getThisClass(), id);
	    }
	   
	    /**
	     * Реализовать это, чтобы вернуть содержание уведомления по-прежнему visible.
	     */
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
	    /**
	     * При необходимости верните флаги, используемые для этого окна.
	     */
	    public int getFlags(int id) {
	    	// With "screenboundaries" on (the default), edge limits are added so the window stays
	    	// on screen. Both branches keep moving by the body, hiding, and a disabled focus
	    	// indicator.
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			boolean inScreen = prefs.getBoolean("screenboundaries", true);
			if(inScreen == true){
	    return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE | StandOutFlags.FLAG_BODY_MOVE_ENABLE;
	    	}
			else
			{
				return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE | StandOutFlags.FLAG_BODY_MOVE_ENABLE;
			}
		}
	    
	    @Override
	    public String getPersistentNotificationMessage(int id) {
	        return "нажмите, чтобы закрыть";
	    }
	    
	    @Override
	    public Intent getPersistentNotificationIntent(int id) {
	        // Tapping the persistent notification closes every open window of this class, not just
	        // this id.
	        return StandOutWindow.getCloseAllIntent(getApplicationContext(), Widgets.class);
	    }
	    
	    @Override
	    public Class<? extends StandOutWindow> getThisClass() {
	        return this.getClass();
	    }

		/** The host of the hosted widgets; it listens from the first show until the service ends. */
		AppWidgetHost appwidgethost;

		@Override
		public void onDestroy() {
			// The host is only created in onShow, so it is still null if the service ends before
			// any window was shown.
			if (appwidgethost != null) {
				appwidgethost.stopListening();
			}
			super.onDestroy();
		}
		
		@Override
		public boolean onShow(final int id, final Window window) {
				
				
			final SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			// -1 is read when no widget id was stored. The host id 10 is fixed, so every show
			// registers under the same host id.
			int appwidgetid = prefs.getInt("appwidgetid", -1);
			int hostid = 10;
		
			AppWidgetManager appwidgetmanager = AppWidgetManager.getInstance(getApplicationContext());
			appwidgethost = new AppWidgetHost(getApplicationContext(), hostid);
			AppWidgetProviderInfo widgetinfo = appwidgetmanager.getAppWidgetInfo(appwidgetid);
			AppWidgetHostView hostview = appwidgethost.createView(this, appwidgetid, widgetinfo);
			hostview.setAppWidget(appwidgetid, widgetinfo);
			// Listening lets the host receive the provider's RemoteViews updates and pass them to
			// the host view.
			appwidgethost.startListening();
			
			FrameLayout widgetsframe = (FrameLayout) window.findViewById(R.id.content);
			LinearLayout widgetsmain = (LinearLayout) window.findViewById(R.id.widgets_main);
			window.setzeBackground(widgetsmain);
			TextView widgetstitle = (TextView) widgetsframe.findViewById(R.id.widgets_title);
			widgetstitle.setText(widgetinfo.label);
			
			ImageView close = (ImageView) widgetsframe.findViewById(R.id.widgets_close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Widgets.this.close(id);
				}
			});
			
			final ImageView more = (ImageView) widgetsframe.findViewById(R.id.widgets_more);
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
					View popupView = layoutInflater.inflate(R.layout.widget_menu, null);
				    // The popup is focusable, so it takes input while it is open, and it is
				    // anchored below the more button.
				    final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);  
					LinearLayout menuclose = (LinearLayout) popupView.findViewById(R.id.widget_menuclose);
					menuclose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The popup is dismissed before closing, because its anchor lives
							// inside the window being closed.
							popupWindow.dismiss(); //window wird entfernt
							Widgets.this.close(id);
						}
					});
					Drawable background = getResources().getDrawable(R.drawable.background);
					popupWindow.setBackgroundDrawable(background);
					popupWindow.showAsDropDown(more);
				}
			});
			
			LinearLayout widgetshostlayout = (LinearLayout) widgetsframe.findViewById(R.id.widgets_hostlayout);
			widgetshostlayout.addView(hostview);

			// Returning false lets StandOut go on showing the window.
			return false;
		}
		
		
		@Override
		public void createAndAttachView(int id, FrameLayout frame) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated straight into the frame StandOut provides (attachToRoot true); onShow later
			// looks these views up through the window.
			layoutInflater.inflate(R.layout.widgets, frame, true);
		}
		
		@Override
		public void onResize(int id, Window window, View view, MotionEvent event) {
			
			switch (event.getAction()) {
			// Only the final size on release is saved, so intermediate resize events cause no
			// writes. The values are the window's layout params in pixels.
			case MotionEvent.ACTION_UP:
				SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("widgets_width", window.getLayoutParams().width);
				editor.putInt("widgets_height", window.getLayoutParams().height);
				editor.commit();
				break;
			} 
		}
		
		
		@Override
		public StandOutLayoutParams getParams(int id, Window window) {
			SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			int width = prefs.getInt("widgets_width", 300);
			int height = prefs.getInt("widgets_height", 400);
			int x, y;
			SharedPreferences prefs_default = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			boolean rememberposition = prefs_default.getBoolean("position", true);
			// With "position" on (the default), the last saved drop point is reused.
			// Integer.MIN_VALUE is passed where none was saved or remembering is off, leaving
			// placement to StandOutLayoutParams. The trailing 200, 200 are the minimum width and
			// height that onMove restores after un-minimizing.
			if(rememberposition == true){
				x = prefs.getInt("widgetsx", Integer.MIN_VALUE);
				y = prefs.getInt("widgetsy", Integer.MIN_VALUE);
			}
			else {
				x = Integer.MIN_VALUE;
				y = Integer.MIN_VALUE;
			}
		 return new StandOutLayoutParams(id, width, height,
		           x, y, 200, 200);
		       }
		
		@Override
		public void onMove(int id, Window window, View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				Resources r = getResources();
				
				// The minimized icon size is a dp count stored as a string under "minimizedsize",
				// default "35"; e.g. 35 dp on a display with density 2.0 gives 70 px.
				int px = (int) TypedValue.applyDimension(
				        TypedValue.COMPLEX_UNIT_DIP, 
				        Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("minimizedsize", "35")),
				        r.getDisplayMetrics()
					);
				
				StandOutLayoutParams params = window.getLayoutParams();
				int x=params.x;
				int y=params.y;
				
				SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
				// The position is saved on every release, even when the window is then minimized
				// at x == 0.
				prefs.edit().putInt("widgetsx", x).commit();
				prefs.edit().putInt("widgetsy", y).commit();
				
				final FrameLayout widgetsframe = (FrameLayout) window.findViewById(R.id.content);
				final LinearLayout widgetsmain = (LinearLayout) window.findViewById(R.id.widgets_main);
				
				window.setImageView(getApplicationContext(), R.drawable.widgets1, R.drawable.background, px);
				// Minimize only on a drop at the left edge while not yet minimized. The icon view
				// goes in at index 0, the content is hidden, the minimum size drops to px so the
				// window can shrink to a px square, and the current size is remembered before
				// resizing.
				if( x == 0 && !window.minimized){
					widgetsframe.addView(window.getMinimizedView(), 0);
					widgetsmain.setVisibility(View.GONE);
	                params.minWidth = px;
	                params.minHeight = px;
	                window.minimized = true;
	                window.widthToRestore = window.getWidth();
	                window.heightToRestore = window.getHeight();
	                Window.Editor editor = window.edit();
	                editor.setSize(px, px);
	                editor.commit();
	             }
				else{
					// Restore only when minimized and dropped away from the left edge; a minimized
					// window dropped again at x == 0 matches neither case and stays as it is.
					// Index 0 is the icon view added on minimize.
					if (window.minimized && x != 0 ) {
						widgetsframe.removeViewAt(0);
						widgetsmain.setVisibility(View.VISIBLE);
						widgetsmain.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadein));
                        params.minWidth = 200;
                        params.minHeight = 200;
                        window.minimized = false;
                        Window.Editor editor = window.edit();
                        // The size returns to the values saved when minimizing, with the 200
                        // minimums from getParams back in force.
                        editor.setSize(window.widthToRestore, window.heightToRestore);
                        editor.commit();
                    }
	            }
				break;
			} 
		}
		
	
}
