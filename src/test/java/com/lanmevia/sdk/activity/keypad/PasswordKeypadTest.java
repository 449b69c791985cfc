/*
 * Robolectric tests of PasswordKeypad. The first test shows the keypad over a bare activity, taps
 * keys by the digit they show, checks the input field after the delete and clear keys, and checks
 * the text that confirm hands to the KeypadCallback. The second test calls the private static
 * shuffledDigits through reflection and checks that each result holds every digit exactly once.
 */
package com.lanmevia.sdk.activity.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.Button;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PasswordKeypadTest {

    /**
     * Finds a key by its label, so the test does not depend on which of the ten button fields
     * carries which digit; if no key shows the digit, this throws an assertion error rather than
     * returning null.
     */
    private static Button keyShowing(PasswordKeypad keypad, String digit) {
        for (Button b : new Button[] { keypad.buttonA, keypad.buttonB, keypad.buttonC, keypad.buttonD,
                keypad.buttonE, keypad.buttonF, keypad.buttonG, keypad.buttonH, keypad.buttonI, keypad.buttonJ }) {
            if (b.getText().toString().equals(digit)) {
                return b;
            }
        }
        throw new AssertionError("no key shows " + digit);
    }

    @Test
    public void tapsBuildTheTextFromTheLabelsAndConfirmHandsItOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the activity a content view before show opens the popup window over it.
        activity.setContentView(new FrameLayout(activity));
        final String[] confirmed = new String[1];
        PasswordKeypad keypad = new PasswordKeypad(activity, "PIN");
        keypad.setCallback(new KeypadCallback() {
            public void onConfirm(String text) {
                confirmed[0] = text;
            }
        });
        keypad.show("");
        // Runs the work that show posted to the main looper before the hint and the keys are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("PIN", keypad.passwordInput.getHint().toString());

        for (String d : new String[] { "7", "2", "9", "4" }) {
            keyShowing(keypad, d).performClick();
        }
        assertEquals("729", keypad.passwordInput.getText().toString()); // held to three
        // Delete removes only the last character (729 becomes 72), and clear then empties the
        // field.
        keypad.popupWindow.getContentView().findViewById(com.bramevia.sta9.R.id.btn_delete).performClick();
        assertEquals("72", keypad.passwordInput.getText().toString());
        keypad.popupWindow.getContentView().findViewById(com.bramevia.sta9.R.id.btn_clear).performClick();
        assertEquals("", keypad.passwordInput.getText().toString());
        keyShowing(keypad, "0").performClick();
        keyShowing(keypad, "5").performClick();
        // The leading zero is kept, so confirm hands on the text 05 and then closes the popup.
        keypad.popupWindow.getContentView().findViewById(com.bramevia.sta9.R.id.btn_confirm).performClick();

        assertEquals("05", confirmed[0]);
        assertFalse(keypad.popupWindow.isShowing());
    }

    @Test
    public void shuffledDigitsHoldsEachDigitOnce() throws Exception {
        Method m = PasswordKeypad.class.getDeclaredMethod("shuffledDigits");
        m.setAccessible(true);
        // Repeated 200 times because the order can differ from call to call, and every result must
        // hold 0 to 9 once.
        for (int run = 0; run < 200; run++) {
            // Cloned before sorting, so the check never reorders an array the method might hand
            // out again.
            int[] digits = ((int[]) m.invoke(null)).clone();
            Arrays.sort(digits);
            assertNotNull(digits);
            assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9]", Arrays.toString(digits));
        }
    }
}
