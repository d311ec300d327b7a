/*
 * Drives the AndroidKeyboard object under Robolectric the way a Unity game would. Each test points
 * UnityPlayer.currentActivity at a fresh activity and opens the keyboard. It then types through
 * the focused field's InputConnection or sends key events through the view tree, and reads the
 * keyboard's getters. The tests expect open and close to take effect only after idle() runs the
 * main looper, so every open and close here is followed by idle(). The static helpers are shared
 * with UnityHostExample.
 */
package fi.ralvino.mortimer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidKeyboardTest {
    /**
     * tearDown closes this after every test, so no dialog, text or flag is left for the next test
     * to find.
     */
    private final AndroidKeyboard keyboard = AndroidKeyboard.instance();

    static void startGame() {
        // setup() takes the activity through create, start and resume, so the keyboard gets a live
        // activity to show its dialog on.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void idle() {
        // Runs every task queued on the main looper, including work posted from another thread, so
        // it has happened before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown dialog's focused field, which the soft keyboard types into. */
    static EditText field() {
        return (EditText) ShadowDialog.getLatestDialog().getCurrentFocus();
    }

    /** The soft keyboard's connection to that field. */
    static InputConnection ime() {
        // Each call builds a new connection to the same field, so text committed through it lands
        // in the field's editable text.
        return field().onCreateInputConnection(new EditorInfo());
    }

    static void type(String text) {
        // A cursor position of 1 leaves the cursor after the inserted text, so successive calls
        // append: "hi" then " there" gives "hi there" before any limit.
        ime().commitText(text, 1);
    }

    /** A device key: the pre-IME stage first; the shown soft keyboard then keeps Back to hide itself. */
    static void press(int keyCode) {
        View root = field().getRootView();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, keyCode);
            // A key consumed before the IME stage skips normal dispatch; any other key goes on to
            // normal dispatch, which is how hardware Enter reaches the field.
            if (!root.dispatchKeyEventPreIme(event) && keyCode != KeyEvent.KEYCODE_BACK) {
                root.dispatchKeyEvent(event);
            }
        }
    }

    private void open(String max) {
        // The limit is set before open because the test expects the dialog to read it only when it
        // opens.
        keyboard.setMaxText(max);
        keyboard.open();
        idle();
    }

    @Before
    public void setUp() {
        startGame();
    }

    @After
    public void tearDown() {
        keyboard.close();
        idle();
    }

    @Test
    public void openFromTheGameThreadShowsOneDialogWithItsFieldFocused() throws Exception {
        keyboard.setMaxText("20");
        // Unity calls from its own thread: both opens are queued before the UI thread runs either.
        Thread game = new Thread(new Runnable() {
            @Override
            public void run() {
                keyboard.open();
                keyboard.open();
            }
        });
        game.start();
        // join makes sure both open calls have returned before idle runs the UI thread; one shown
        // dialog then proves the second open added no other.
        game.join();
        idle();

        assertTrue(keyboard.isVisible());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(field().isFocused());
    }

    @Test
    public void textIsEmptyBeforeOpenThenWhatWasTyped() {
        // The test expects an empty string here, not null, even before any open.
        assertEquals("", keyboard.getText());
        open("20");
        type("hello");
        assertEquals("hello", keyboard.getText());
    }

    @Test
    public void limitCapsTheTextAndIsReadOnlyWhenTheDialogOpens() {
        open("5");
        type("hi");
        // The limit was 5 at open, so "hi there" is cut to "hi th"; this later 2 does not shrink
        // the open field.
        keyboard.setMaxText("2");
        type(" there");
        assertEquals("hi th", keyboard.getText());
    }

    @Test(expected = NumberFormatException.class)
    public void limitThatIsNotADecimalIntegerThrows() {
        // The test expects setMaxText itself to throw, not a later open.
        keyboard.setMaxText("5a");
    }

    @Test
    public void doneOnImeActionAndOnHardwareEnter() {
        open("20");
        assertFalse(keyboard.isDone());
        ime().performEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(keyboard.isDone());

        // Close and reopen so isDone starts false again before the Enter path is checked.
        keyboard.close();
        open("20");
        press(KeyEvent.KEYCODE_ENTER);
        assertTrue(keyboard.isDone());
        assertFalse(keyboard.isCanceled());
    }

    @Test
    public void backCancelsAndLeavesTheDialogOpen() {
        open("20");
        // Back only sets the canceled flag; the dialog stays visible until the game calls close.
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(keyboard.isCanceled());
        assertFalse(keyboard.isDone());
        assertTrue(keyboard.isVisible());
    }

    @Test
    public void closeClearsTheGettersAndReopenStartsWithBothFlagsFalse() {
        open("20");
        type("hello");
        press(KeyEvent.KEYCODE_ENTER);
        // Both flags are now set, so the false values after close show that close resets them.
        press(KeyEvent.KEYCODE_BACK);
        keyboard.close();
        idle();
        assertFalse(keyboard.isVisible());
        assertEquals("", keyboard.getText());
        assertFalse(keyboard.isDone());
        assertFalse(keyboard.isCanceled());

        open("20");
        assertTrue(keyboard.isVisible());
        assertFalse(keyboard.isDone());
        assertFalse(keyboard.isCanceled());
    }
}
