/*
 * A bottom-anchored, untitled, transparent dialog whose only content is an invisible EditText,
 * used to raise the soft keyboard and capture what is typed. The inner view sets isDone on Enter
 * or the Done action, and sets isCancel when Back arrives before the input method handles it. The
 * dialog reports these flags and the typed text to its owner. show() and dismiss() both reset the
 * flags, so a reused dialog starts each showing with neither flag set.
 */
package fi.ralvino.mortimer.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class KBDialog extends Dialog {
    private boolean     isCancel;
    private boolean     isDone;
    private final KBView   keyboardView;

    public KBDialog(Context context) {
        super(context);

        isCancel    = false;
        isDone      = false;

        super.getWindow().setGravity(Gravity.BOTTOM);
        super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Asks for the soft keyboard to appear as soon as this window gains focus.
        super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // A transparent background, together with clearing the dim flag, keeps the screen behind
        // unobscured.
        super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        keyboardView = new KBView(context);
        super.setContentView(keyboardView);
        super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public boolean IsCancel() {
        return isCancel;
    }

    public boolean IsDone() {
        return isDone;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only the flags are reset; the typed text stays in the view and getString still returns
        // it after dismissal.
        isCancel    = false;
        isDone      = false;
        keyboardView.CloseEdit();
    }

    public String getString() {
        if(keyboardView == null) {
            return "";
        } else {
            return keyboardView.getEditString();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setMaxLength(int maxLen) {
        keyboardView.setEditTextMaxLength(maxLen);
    }

    @Override
    public void show() {
        super.show();
        // Flags are cleared after super.show, so Done or Back from an earlier showing is not
        // reported again.
        isCancel    = false;
        isDone      = false;
    }

    // Invisible text field that keeps the soft keyboard open and collects its input.
    private class KBView extends EditText {
        @SuppressLint("InlinedApi")
        public KBView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
            // Fully transparent, yet it still holds focus and receives the keyboard's input.
            setAlpha(0.0f);

            focusSearch(View.FOCUS_DOWN);

            setInputType( InputType.TYPE_CLASS_TEXT);
            // Because the real field is invisible, the no-extract and no-fullscreen flags keep the
            // keyboard from covering the screen with its own edit box. The Done action puts a Done
            // key on the keyboard.
            setImeOptions(  EditorInfo.IME_FLAG_NO_EXTRACT_UI     |
                    EditorInfo.IME_ACTION_DONE             |
                    EditorInfo.IME_FLAG_NO_FULLSCREEN       );

            setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Enter from a hardware key or the Done action both count as done. Returning
                    // false leaves the normal editor-action handling in place.
                    if ( (event != null &&(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        isDone = true;
                    }
                    return false;
                }
            });
        }

        public void CloseEdit() {
            setFocusable(false);
        }

        public String getEditString() {
            return getText().toString();
        }

        @Override
        public boolean onCheckIsTextEditor() {
            // Reports this view as a text editor so the input method framework will attach a
            // keyboard to it.
            return true;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // onKeyPreIme sees Back before the keyboard consumes it to close itself. Passing the
            // event on to super keeps the default handling.
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                isCancel = true;
            }

            return super.onKeyPreIme(keyCode, event);
        }

        public void setEditTextMaxLength(int maxLen) {
            // Replaces any existing filters with one length filter. For example, a limit of 10
            // blocks the eleventh character.
            this.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLen)});
        }
    };

}
