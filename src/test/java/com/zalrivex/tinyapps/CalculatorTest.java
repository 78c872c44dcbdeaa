/*
 * Presses the Calculator window's keys through press and checks the display text: results,
 * operator replacement, syntax errors, the advanced keys, the menu's copy and page switch, and key
 * vibration. press clicks the ids in order and reads calculator_output. Within one test the
 * display carries over between calls unless the clear key is pressed.
 */
package com.zalrivex.tinyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.method.TransformationMethod;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wei.mark.standout.ui.Window;

public class CalculatorTest extends Windows {
    Context app = RuntimeEnvironment.getApplication();

    @Test
    public void keysEvaluateAndTheMenuCopiesAndSwitchesPages() {
        Window window = launch(R.id.main_calculator, Calculator.class).get().getWindow(0);
        // Results appear as Java double strings such as "4.0", and by default each key press
        // vibrates for 30 ms.
        assertEquals("4.0", press(window, R.id.button_zwei, R.id.button_add, R.id.button_zwei, R.id.button_evaluate));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(30, shadowOf(vibrator).getMilliseconds());

        click(window.findViewById(R.id.calculator_more));
        click(popup().findViewById(R.id.calculator_copy));
        assertEquals("4.0", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Copy puts the shown result on the clipboard and echoes it in a toast.
        assertEquals("Скопировано в буфер: 4.0", ShadowToast.getTextOfLatestToast());

        ViewPager pager = (ViewPager) window.findViewById(R.id.viewpager);
        click(window.findViewById(R.id.calculator_more));
        // The advanced entry toggles the pager between page 0 and page 1, so using it twice
        // returns to the first page.
        click(popup().findViewById(R.id.calculator_advanced));
        assertEquals(1, pager.getCurrentItem());
        click(window.findViewById(R.id.calculator_more));
        click(popup().findViewById(R.id.calculator_advanced));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void anOperatorReplacesATrailingOneButAPointIsAppended() {
        Window window = show(Calculator.class).get().getWindow(0);
        // An operator right after another one replaces it, so "5+" becomes "5*".
        assertEquals("5*", press(window, R.id.button_fuenf, R.id.button_add, R.id.button_mal));
        assertEquals("5*.", press(window, R.id.button_punkt));
        // A point after an operator is appended, but the minus key then replaces that trailing
        // point, giving "5*-".
        assertEquals("5*-", press(window, R.id.button_minus));
    }

    @Test
    public void whatDoesNotEvaluateIsASyntaxErrorThatDeleteClearsWhole() {
        Window window = show(Calculator.class).get().getWindow(0);
        // A trailing operator or an unclosed bracket cannot be evaluated and shows "syntax error".
        assertEquals("syntax error", press(window, R.id.button_fuenf, R.id.button_mal, R.id.button_evaluate));
        // Delete on the error text clears the whole display, and on an empty display it leaves the
        // display empty.
        assertEquals("", press(window, R.id.button_delete));
        assertEquals("", press(window, R.id.button_delete));
        assertEquals("syntax error", press(window, R.id.button_klammerL, R.id.button_evaluate));
        press(window, R.id.button_clear);
        // Outside the error case, delete removes only the last character.
        assertEquals("1", press(window, R.id.button_eins, R.id.button_zwei, R.id.button_delete));
        assertEquals("", press(window, R.id.button_clear));
    }

    @Test
    public void theAdvancedKeysEvaluateToTheirValues() {
        Window window = show(Calculator.class).get().getWindow(0);
        // Row i of sums is pressed after clearing and its result is compared with values[i], so
        // both arrays must stay in the same order.
        int[][] sums = {
            {R.id.button_sqrt, R.id.button_neun},
            {R.id.button_drei, R.id.button_fak},
            {R.id.button_zwei, R.id.button_hoch, R.id.button_eins, R.id.button_null},
            {R.id.button_ln, R.id.button_e, R.id.button_klammerR},
            {R.id.button_log, R.id.button_eins, R.id.button_null, R.id.button_null, R.id.button_klammerR},
            {R.id.button_sin, R.id.button_null, R.id.button_klammerR},
            {R.id.button_cos, R.id.button_null, R.id.button_klammerR},
            {R.id.button_zwei, R.id.button_pi},
            {R.id.button_zwei, R.id.button_e, R.id.button_add, R.id.button_eins},
        };
        // The last two values are 2π and 2e+1, which shows that a constant key pressed right after
        // a digit key multiplies that number.
        String[] values = {"3.0", "6.0", "1024.0", "1.0", "2.0", "0.0", "1.0", "6.283185307179586",
            "6.43656365691809"};
        for (int i = 0; i < sums.length; i++) {
            press(window, R.id.button_clear);
            press(window, sums[i]);
            assertEquals(values[i], press(window, R.id.button_evaluate));
        }
        TextView pi = (TextView) window.findViewById(R.id.button_pi);
        // The label may pass through a transformation method, so the text as shown, not as set, is
        // compared; a null method means the text is shown as set.
        TransformationMethod shown = pi.getTransformationMethod();
        assertEquals("π", (shown == null ? pi.getText() : shown.getTransformation(pi.getText(), pi)).toString());
    }

    @Test
    public void keysDoNotVibrateWhenVibrationIsOff() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("vibrate", false).commit();
        Window window = show(Calculator.class).get().getWindow(0);
        press(window, R.id.button_eins);
        // With "vibrate" false a key press starts no vibration.
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    /** Presses the keys in turn and returns the display. */
    static String press(Window window, int... keys) {
        for (int key : keys) {
            click(window.findViewById(key));
        }
        return ((TextView) window.findViewById(R.id.calculator_output)).getText().toString();
    }
}
