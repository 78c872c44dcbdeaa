/*
 * Runs a floating web browser window on the StandOut window library. createAndAttachView inflates
 * the layout, getParams and getFlags place and configure the window, and onShow connects the
 * toolbar buttons, popups and WebView to each other. User settings such as home page, JavaScript,
 * user agent, screen limits, remembered position and minimized size come from the default shared
 * preferences, while window geometry lives in a separate private "prefs" file. onResize and onMove
 * write the size and the x/y position there when a drag ends, and getParams reads them back the
 * next time a window is laid out. onMove also collapses the window into a square icon when it is
 * dropped at x 0, and brings back its earlier size when it is moved away.
 */
package com.zalrivex.tinyapps;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class Browser extends StandOutWindow {

	@Override
	public String getAppName() {
	    return "Браузер";
	}

	@Override
	public int getAppIcon() {
	    return R.drawable.browser1;
	}

	@Override
	public Intent getHiddenNotificationIntent(int id) {
	    // Tapping the notification of a hidden window sends a show intent for the same class and
	    // id, so that window is restored rather than a new one opened.
	    return StandOutWindow.getShowIntent(this.getApplicationContext(), getThisClass(), id);
	}
	

	@Override
	public String getHiddenNotificationMessage(int id) {
	    return "нажмите чтобы восстановить";
	}

    @Override
    public Animation getShowAnimation(int id) {
        return AnimationUtils.loadAnimation(this, R.anim.anim_slidein);
    }

    @Override
    public Animation getCloseAnimation(int id) {
        return AnimationUtils.loadAnimation(this, R.anim.anim_slideout);
    }
	
	/**
	 * Every result carries the focus-indicator-off, hide and body-move flags on top of the library
	 * defaults. The "screenboundaries" setting, true when unset, only decides whether
	 * FLAG_WINDOW_EDGE_LIMITS_ENABLE is added as well.
	 */
	@Override
	public int getFlags(int id) {
		
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean inScreen = SP.getBoolean("screenboundaries", true);
		if (inScreen){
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

	/**
	 * The persistent notification builds a close-all intent for Browser.class, so tapping it
	 * closes every open browser window, not only window id.
	 */
	@Override
	public Intent getPersistentNotificationIntent(int id) {
	    return StandOutWindow.getCloseAllIntent(this.getApplicationContext(), Browser.class);
	}

	@Override
	public Class<? extends StandOutWindow> getThisClass() {
	    return this.getClass();
	}

	/**
	 * Finds the controls inside this window's inflated layout and wires them to its WebView. The
	 * listeners capture these final locals, so each window id keeps its own WebView, address field
	 * and buttons. The JavaScript and user-agent settings are read once here, so changing them
	 * affects only windows shown afterwards.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public boolean onShow(int id, final Window window) {
		
		final FrameLayout frame = (FrameLayout) window.findViewById(R.id.content);
		LinearLayout main = (LinearLayout) window.findViewById(R.id.browser_main);
		window.setzeBackground(main);
		
		/**************************
		 * закрыть
		 *************************/
		ImageView close = (ImageView) frame.findViewById(R.id.browser_close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close(id);
			}
		});
		
		final TextView title = (TextView) frame.findViewById(R.id.browser_title);
		
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// guessUrl completes a stored home page that has no scheme, so a value like "example.com"
		// is loaded as an http URL. With no stored value, the default address is used.
		String url = SP.getString("homeurl", "http://www.google.com");
		url = URLUtil.guessUrl(url);

		final Animation fadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadein);
		final Animation fadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadeout);
		
		final WebView webview = (WebView) window.findViewById(R.id.browser_webview);
		final ProgressBar spinner = (ProgressBar) window.findViewById(R.id.browser_spinner);
		final EditText urlinput = (EditText) frame.findViewById(R.id.browser_input);
		// Only the keyboard's search action loads the typed address, but the soft keyboard is
		// hidden for any editor action. Returning false also lets the field's default handling
		// run.
		urlinput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            webview.loadUrl(URLUtil.guessUrl(urlinput.getText().toString()));
		        }
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		        return false;
			}
		});
		final ImageView search = (ImageView) frame.findViewById(R.id.browser_search);
		// The guessed URL is written back into the field before loading, so the user sees the
		// completed address, for example "example.com" turned into its http form.
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = URLUtil.guessUrl(urlinput.getText().toString());
				urlinput.setText(url);
				webview.loadUrl(url);
			}
		});
		
		
		final ImageView backwards = (ImageView) frame.findViewById(R.id.browser_backward);
		// With nothing to go back to, a short toast is shown instead of navigating; the forward
		// button below works the same way in the other direction.
		backwards.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webview.canGoBack()){
					webview.goBack();
				} else {
					Toast.makeText(getApplicationContext(), "нет последней страницы", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		final ImageView forward = (ImageView) frame.findViewById(R.id.browser_forward);
		forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webview.canGoForward()){
					webview.goForward();
				} else {
					Toast.makeText(getApplicationContext(), "нет следующей страницы", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		final ImageView history = (ImageView) frame.findViewById(R.id.browser_history);
		history.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Builds a fresh history popup on each tap, listing the WebView's back/forward
				// entries in list order, from oldest to newest.
				LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE); 
				View popupView = inflater.inflate(R.layout.browser_history, null);  
				// The popup is 60 pixels narrower than the floating window. It is focusable, and
				// the background drawable set below lets a touch outside dismiss it.
				final PopupWindow popupWindow = new PopupWindow(popupView, window.getLayoutParams().width-60, WindowManager.LayoutParams.WRAP_CONTENT, true);  
				ListView historylistview = (ListView) popupView.findViewById(R.id.browser_historylist);
				// copyBackForwardList takes a snapshot, so the adapter's positions match
				// getItemAtIndex on this same list even if the WebView navigates while the popup
				// is open.
				final WebBackForwardList historylist = webview.copyBackForwardList();
				historylistview.setAdapter(new BrowserHistoryAdapter(getApplicationContext(), historylist));
				historylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
						WebHistoryItem item = historylist.getItemAtIndex(position);
						// Picking an entry loads its URL with loadUrl rather than stepping back or
						// forward through the history list.
						webview.loadUrl(item.getUrl());
						popupWindow.dismiss();
					} 
				});
				
				Drawable background = getResources().getDrawable(R.drawable.background);
				popupWindow.setBackgroundDrawable(background);
				popupWindow.showAsDropDown(history);
			}
		});

		webview.loadUrl(url);
		WebSettings websettings = webview.getSettings();
		// The "javascript" setting defaults to enabled when it has never been saved.
		if (SP.getBoolean("javascript", true)){
			websettings.setJavaScriptEnabled(true);
		} else {
			websettings.setJavaScriptEnabled(false);
		}
		
		websettings.setPluginsEnabled(true);
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		websettings.setSavePassword(false);
		websettings.setAllowFileAccess(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setLoadWithOverviewMode(true);
		websettings.setUseWideViewPort(true);
		// The "useragent" setting is stored as a string and parsed to the int that setUserAgent
		// takes. An unset value gives 0, and a non-numeric one throws NumberFormatException while
		// the window is being shown.
		websettings.setUserAgent(Integer.parseInt(SP.getString("useragent", "0")));
		// setDisplayZoomControls exists only from Honeycomb (API 11). Below that, built-in zoom also
		// shows the on-screen zoom buttons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			websettings.setDisplayZoomControls(false);
		}
		webview.setWebViewClient(new WebViewClient() {
		    // While a page loads, the address field shows its URL and the spinner replaces the
		    // search icon. The title is set from getTitle, which at this point may still be the
		    // previous page's title.
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon){
		    	urlinput.setText(url);
		    	spinner.setVisibility(View.VISIBLE);
		    	search.setVisibility(View.GONE);
		    	title.setText(webview.getTitle());
		    }
		    
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){};
		    
		    @Override
		    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm){};
		    
		    @Override
		    public void onReceivedLoginRequest(WebView view, String realm, String account, String args){};
			    
		    // When loading ends, the spinner and the search icon swap back and the title is
		    // refreshed. The WebView cache, including its disk files, is cleared after every page.
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	super.onPageFinished(view, url);
		    	view.clearCache(true);
		    	urlinput.setText(url);
		    	spinner.setVisibility(View.GONE);
		    	search.setVisibility(View.VISIBLE);
		    	title.setText(webview.getTitle());
		    	// The back and forward buttons are shown only while there is history in that
		    	// direction. The current visibility is checked first, so the fade runs only when
		    	// the state changes and not on every page load.
		    	if (webview.canGoBack()){
		    		if (backwards.getVisibility() == View.INVISIBLE){
		    			backwards.setVisibility(View.VISIBLE);
		    			backwards.startAnimation(fadein); 
		    		}
		    	} else {
		    		if (backwards.getVisibility() == View.VISIBLE){
		    			backwards.setVisibility(View.INVISIBLE);
		    			backwards.startAnimation(fadeout); 
		    		}
		    	}
		    	if (webview.canGoForward()){
		    		if (forward.getVisibility() == View.INVISIBLE){
		    			forward.setVisibility(View.VISIBLE);
		    			forward.startAnimation(fadein); 
		    		}
		    	} else {
		    		if (forward.getVisibility() == View.VISIBLE){
		    			forward.setVisibility(View.INVISIBLE);
		    			forward.startAnimation(fadeout); 
		    		}
		    	}
		    }
		});

		webview.setWebChromeClient(new WebChromeClient() {
		});
		
		final ImageView more = (ImageView) frame.findViewById(R.id.browser_more);
		// Each tap on the menu button inflates a new popup. Each of its items acts on this
		// window's WebView and then dismisses the popup.
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE); 
				View popupView = inflater.inflate(R.layout.browser_menu, null);  
				final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);  
				
				LinearLayout home = (LinearLayout) popupView.findViewById(R.id.browser_home);
				home.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// As in onShow, a stored value without a scheme goes through guessUrl.
						webview.loadUrl(URLUtil.guessUrl(SP.getString("homeurl", "http://www.google.com")));
						popupWindow.dismiss();
					}
				});
				
				LinearLayout setashome = (LinearLayout) popupView.findViewById(R.id.browser_setashome);
				setashome.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Saves the current page URL as the home page under the same "homeurl" key
						// that onShow and the home item read.
						SP.edit().putString("homeurl", webview.getUrl()).commit();
						Toast.makeText(getApplicationContext(), "дом.страница: " + webview.getTitle(), Toast.LENGTH_LONG).show();
						popupWindow.dismiss();
					}
				});
				
				LinearLayout share = (LinearLayout) popupView.findViewById(R.id.browser_share);
				share.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
				        Intent share = new Intent(Intent.ACTION_SEND);
				        // This code runs in a Service, not an Activity, so both the send intent
				        // and the chooser carry FLAG_ACTIVITY_NEW_TASK so they can be started from
				        // it.
				        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        share.setType("text/plain");
				        share.putExtra(Intent.EXTRA_TEXT, webview.getUrl());
				        Intent i = Intent.createChooser(share, "обмен ссылкой:");
				        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        startActivity(i);
						
						popupWindow.dismiss();
					}
				});
				
				LinearLayout copy = (LinearLayout) popupView.findViewById(R.id.browser_copy);
				copy.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Copies the current URL as plain text with ClipboardManager.setText.
						ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(webview.getUrl());
						Toast.makeText(getApplicationContext(), "скопировано в буфер", Toast.LENGTH_LONG).show();
						popupWindow.dismiss();
					}
				});
				
				LinearLayout minimize = (LinearLayout) popupView.findViewById(R.id.browser_minimize);
				minimize.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The menu is dismissed first, then the window is hidden by id. The
						// hidden-notification methods above let the same window be shown again.
						popupWindow.dismiss();
						hide(id);
					}
				});
				
				Drawable background = getResources().getDrawable(R.drawable.background);
				popupWindow.setBackgroundDrawable(background);
				popupWindow.showAsDropDown(more);
			}
		});
		return false;
	}
	
	
	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		// create a new layout from browser.xml
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout directly to the frame, so onShow can find browser_main,
		// browser_webview and the toolbar ids through the window.
		inflater.inflate(R.layout.browser, frame, true);
	}
	
	/**
	 * This is called when user resizes the window using the resize handle.
	 */
	@Override
	public void onResize(int id, Window window, View view, MotionEvent event) {
	    // Saves only when the resize gesture ends, so one drag produces a single write. getParams
	    // reads these keys back, with 300 as the default.
	    if (event.getAction() == MotionEvent.ACTION_UP){
	        //save new dimensions
	    	SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("browser_width", window.getLayoutParams().width);
			editor.putInt("browser_height", window.getLayoutParams().height);
			editor.commit();
	    }
	}
	

    @Override
    public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
        // The size comes from the private "prefs" file and is 300 by 300 until a resize has been
        // saved.
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        int width  = prefs.getInt("browser_width", 300);
        int height = prefs.getInt("browser_height", 300);
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// When "position" is off, or no position has been saved yet, the window is centred. onMove
		// keeps saving x and y either way, so turning the setting back on restores the last drop
		// point.
		boolean rememberposition = SP.getBoolean("position", true);
		int x, y;
		if (rememberposition){
	        x  = prefs.getInt("browserx", StandOutLayoutParams.CENTER);
	        y = prefs.getInt("browsery", StandOutLayoutParams.CENTER);
		} else {
			x = StandOutLayoutParams.CENTER;
			y = StandOutLayoutParams.CENTER;
		}
		
        // The trailing 200, 200 match the minWidth and minHeight values that onMove puts back when
        // an icon is expanded.
        return new StandOutLayoutParams(id, width, height,
        		x, y, 200, 200);
    }
    

    /**
     * This is called when user moves the window.
     */
    @Override
    public void onMove(int id, Window window, View view, MotionEvent event) {
	    if (event.getAction() == MotionEvent.ACTION_UP){
            Resources r = getResources();
            // The icon size is the "minimizedsize" setting in dp, converted to pixels and
            // truncated. For example, the default 35 at a density of 2.0 gives 70 px. A
            // non-numeric setting throws NumberFormatException.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("minimizedsize", "35")), r.getDisplayMetrics());

    		StandOutLayoutParams params = window.getLayoutParams();
    		// The position is written on every drop, in two separate commits, whatever the
    		// "position" setting is.
    		final int x = params.x;
    		final int y = params.y;
    		
    		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			prefs.edit().putInt("browserx", x).commit();
			prefs.edit().putInt("browsery", y).commit();

    		final FrameLayout frame = (FrameLayout) window.findViewById(R.id.content);
    		final LinearLayout main = (LinearLayout) window.findViewById(R.id.browser_main);
    		// Gives the window the app icon, the background and the px size on every drop, before
    		// deciding whether to collapse or restore.
    		window.setImageView(getApplicationContext(), R.drawable.browser1, R.drawable.background, px);

    		// dragged to the left edge: collapse to an icon; dragged away: restore
    		if (x==0 && !window.minimized){
   				// Collapses only when dropped exactly at x 0 and not already minimized. The
   				// minimized view goes in at index 0, the full layout is hidden, and the minimum is
   				// lowered to px to match the px by px size set next.
   				frame.addView(window.getMinimizedView(),0);
   				main.setVisibility(View.GONE);
    			
    			params.minWidth = px;
    			params.minHeight = px;
    			
    			window.minimized = true;
    			// The current size is recorded before setSize shrinks the window, so the restore
    			// branch can bring it back. For example, a 300 by 300 window collapses to 70 by 70
    			// and later returns to 300 by 300.
    			window.widthToRestore = window.getWidth();
    			window.heightToRestore = window.getHeight();
    			final Window.Editor editor = window.edit();
    			editor.setSize(px, px);
    			editor.commit();
    		} else {
    			// Restores only when minimized and dropped anywhere but x 0; a minimized window
    			// dropped at x 0 again matches neither branch and stays an icon. removeViewAt(0)
    			// relies on the minimized view having been inserted at index 0.
    			if (window.minimized && x!=0){
        			frame.removeViewAt(0);
        			main.setVisibility(View.VISIBLE);
        			main.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadein));  

        			// The minimums go back to the 200 used by getParams before the saved size is
        			// applied.
        			params.minWidth = 200;
        			params.minHeight = 200;
        			
        			window.minimized = false;
        			final Window.Editor editor = window.edit();
        			editor.setSize(window.widthToRestore, window.heightToRestore);
        			editor.commit();
    			}
    		}
	    }
	}
}
