/*
 * Drives the Browser window through its views: loading typed addresses, back and forward, the
 * history popup, the more menu's home, copy and share entries, and the settings for JavaScript and
 * the home page. The shadow WebView records only what it is asked to load, so each test pushes the
 * history entries that the window's back button and history list then read.
 */
package com.zalrivex.tinyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import wei.mark.standout.ui.Window;

public class BrowserTest extends Windows {
    Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loadsAddressesGoesBackListsHistoryAndSetsAHomePage() {
        Window window = launch(R.id.main_browser, Browser.class).get().getWindow(0);
        WebView webview = (WebView) window.findViewById(R.id.browser_webview);
        ShadowWebView engine = shadowOf(webview);
        // With no saved home page, the window loads this address with JavaScript on.
        assertEquals("http://www.google.com/", engine.getLastLoadedUrl());
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        engine.pushEntryToHistory("http://www.google.com/");
        // Fires the page-finished callbacks so the window runs its load-finished handling.
        engine.performSuccessfulPageLoadClientCallbacks();

        EditText input = (EditText) window.findViewById(R.id.browser_input);
        input.setText("example.com");
        window.findViewById(R.id.browser_search).performClick();
        engine.pushEntryToHistory("http://example.com/");
        idle();
        assertEquals("http://example.com/", engine.getLastLoadedUrl());
        assertEquals("http://example.com/", input.getText().toString());
        assertEquals(View.VISIBLE, window.findViewById(R.id.browser_backward).getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(R.id.browser_search).getVisibility());
        // After a load the back and search buttons show and the spinner is hidden.
        assertEquals(View.GONE, window.findViewById(R.id.browser_spinner).getVisibility());

        input.setText("example.org");
        // The keyboard's search action loads the input the same way the search button does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        engine.pushEntryToHistory("http://example.org/");
        idle();
        assertEquals("http://example.org/", engine.getLastLoadedUrl());

        click(window.findViewById(R.id.browser_backward));
        assertEquals("http://example.com/", webview.getUrl());
        click(window.findViewById(R.id.browser_history));
        ListView history = (ListView) popup().findViewById(R.id.browser_historylist);
        // Three entries, in the order pushed: the home page, example.com and example.org. Clicking
        // position 0 loads the home page again.
        assertEquals(3, history.getCount());
        history.performItemClick(null, 0, 0);
        assertEquals("http://www.google.com/", engine.getLastLoadedUrl());

        click(window.findViewById(R.id.browser_more));
        // Set as home, copy and share all use the address now loaded, which here is the home page
        // reached from the history list.
        click(popup().findViewById(R.id.browser_setashome));
        assertEquals("http://www.google.com/",
                PreferenceManager.getDefaultSharedPreferences(app).getString("homeurl", null));
        click(window.findViewById(R.id.browser_more));
        click(popup().findViewById(R.id.browser_copy));
        assertEquals("http://www.google.com/",
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        click(window.findViewById(R.id.browser_more));
        click(popup().findViewById(R.id.browser_share));
        // The share entry wraps its intent in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://www.google.com/",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutHistoryBackAndForwardOnlyToast() {
        Window window = show(Browser.class).get().getWindow(0);
        click(window.findViewById(R.id.browser_backward));
        assertEquals("нет последней страницы", ShadowToast.getTextOfLatestToast());
        click(window.findViewById(R.id.browser_forward));
        assertEquals("нет следующей страницы", ShadowToast.getTextOfLatestToast());
        // With an empty history neither button calls goBack; each one only shows a toast.
        assertEquals(0, shadowOf((WebView) window.findViewById(R.id.browser_webview)).getGoBackInvocations());
    }

    @Test
    public void theSettingsTurnJavaScriptOffAndChooseTheHomePage() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("javascript", false)
                .putString("homeurl", "example.net").commit();
        WebView webview = (WebView) show(Browser.class).get().getWindow(0).findViewById(R.id.browser_webview);
        assertFalse(webview.getSettings().getJavaScriptEnabled());
        // A saved home page without a scheme gets the same expansion as typed input.
        assertEquals("http://example.net/", shadowOf(webview).getLastLoadedUrl());
    }
}
