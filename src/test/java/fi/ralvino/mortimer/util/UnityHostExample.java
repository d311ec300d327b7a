/*
 * Runs the keyboard once as the Unity game would, reusing AndroidKeyboardTest's helpers. It opens
 * with a limit, types text and presses one key, then prints the state before and after close. The
 * max, text and key system properties pick the input; without them it uses 20, "hello" and enter.
 */
package fi.ralvino.mortimer.util;

import static fi.ralvino.mortimer.util.AndroidKeyboardTest.idle;
import static fi.ralvino.mortimer.util.AndroidKeyboardTest.press;
import static fi.ralvino.mortimer.util.AndroidKeyboardTest.startGame;
import static fi.ralvino.mortimer.util.AndroidKeyboardTest.type;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays Unity's part with Robolectric as the Android host. Run with
 * mvn -B -q test -Dtest=UnityHostExample -Dmax=5 -Dtext="hello world" -Dkey=back
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void typeAndPress() {
        startGame();
        AndroidKeyboard keyboard = AndroidKeyboard.instance();
        keyboard.setMaxText(System.getProperty("max", "20"));
        keyboard.open();
        idle();
        type(System.getProperty("text", "hello"));
        // The key name is upper-cased and prefixed, so "back" becomes KEYCODE_BACK.
        press(KeyEvent.keyCodeFromString("KEYCODE_" + System.getProperty("key", "enter").toUpperCase()));
        // With max 5, "hello world" and back, the tests imply text=hello, canceled=true and
        // done=false, with the dialog still visible.
        print(keyboard);
        keyboard.close();
        idle();
        // After close, the tests expect visible=false, empty text and both flags false.
        print(keyboard);
    }

    private static void print(AndroidKeyboard keyboard) {
        System.out.println("visible=" + keyboard.isVisible() + " text=" + keyboard.getText()
                + " done=" + keyboard.isDone() + " canceled=" + keyboard.isCanceled());
    }
}
