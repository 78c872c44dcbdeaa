/*
 * Tests hosting another app's widget in a floating window. The launcher's widgets icon allocates
 * id 7 from its AppWidgetHost and starts the system picker. A picked result saves the id under
 * "appwidgetid" in "prefs" and starts the Widgets service, whose window shows the widget's label
 * and host view. A provider with a configure activity is sent there first, and the service starts
 * only when that returns. A cancelled pick saves and starts nothing.
 */
package com.zalrivex.tinyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import wei.mark.standout.ui.Window;

public class WidgetsTest extends Windows {
    Context app = RuntimeEnvironment.getApplication();

    /** The launcher after a tap on its widgets icon, with the picker it started. */
    MainActivity pick(ComponentName configure) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, Widget.class);
        info.label = "Tiny Apps";
        info.initialLayout = R.layout.widget_layout;
        info.configure = configure;
        // Ties id 7 to this provider, so the label and layout can be looked up from the id alone.
        shadowOf(AppWidgetManager.getInstance(app)).putWidgetInfo(7, info);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Makes the host hand out 7, the same id the provider info is registered under.
        shadowOf(launcher.mAppWidgetHost).setAppWidgetIdToAllocate(7);
        click(launcher.findViewById(R.id.main_widgets));
        return launcher;
    }

    @Test
    public void aPickedWidgetIsHostedInAWindowTitledWithItsLabel() {
        MainActivity launcher = pick(null);
        assertEquals("Пожалуйста выберите виджет!", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult picker = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, picker.intent.getAction());
        assertEquals(7, picker.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        shadowOf(launcher).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        // With no configure activity, the launcher finishes right after the pick.
        assertTrue(launcher.isFinishing());
        assertEquals(7, app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("appwidgetid", -1));
        // start consumes the service intent the pick sent and asserts that it is for Widgets.
        Window window = start(Widgets.class).get().getWindow(0);
        assertEquals("Tiny Apps", ((TextView) window.findViewById(R.id.widgets_title)).getText().toString());
        ViewGroup host = (ViewGroup) window.findViewById(R.id.widgets_hostlayout);
        assertEquals(7, ((AppWidgetHostView) host.getChildAt(0)).getAppWidgetId());

        click(window.findViewById(R.id.widgets_more));
        click(popup().findViewById(R.id.widget_menuclose));
        // Runs the delayed closing before checking that the window is detached.
        idle(300);
        assertNull(window.getParent());
    }

    @Test
    public void aWidgetWithAConfigureActivityIsHostedWhenItReturns() {
        ComponentName configure = new ComponentName("org.example", "org.example.Configure");
        MainActivity launcher = pick(configure);
        Intent picker = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        Intent configuring = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(configure, configuring.getComponent());
        // peek leaves the queue as it is; no service may start while configuration is pending.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        shadowOf(launcher).receiveResult(configuring, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        assertEquals(Widgets.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aCancelledPickFreesTheId() {
        MainActivity launcher = pick(null);
        Intent picker = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_CANCELED,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        // The lookup's default of -1 comes back, so no id was saved, and the launcher stays open.
        assertEquals(-1, app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("appwidgetid", -1));
        assertFalse(launcher.isFinishing());
    }
}
