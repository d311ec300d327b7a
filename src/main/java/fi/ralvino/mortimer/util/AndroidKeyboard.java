/*
 * A lazily created singleton that shows a hidden text-input dialog over Unity's current activity
 * and lets the caller poll it. open() builds and shows a KBDialog on the UI thread with the stored
 * maximum length, the caller reads getText, isDone and isCanceled, and close() dismisses the
 * dialog on the UI thread. inputDialog is written only on the UI thread but read from the calling
 * thread. setMaxText must come before open, since the limit is applied only when a dialog is
 * created.
 */
package fi.ralvino.mortimer.util;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class AndroidKeyboard {
    static final String logTag = "AndroidKeyboard";

    private static AndroidKeyboard instance = null;
    private KBDialog inputDialog = null;
    /**
     * Stays 0 until setMaxText is called and is read only when doOpen creates a dialog.
     */
    private int maxInputCnt = 0;

    private AndroidKeyboard() {
        instance = this;
    }

    private Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    private void doClose() {
        // Dismissal is posted to the UI thread, and the null check there makes a repeated close do
        // nothing.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inputDialog != null) {
                    inputDialog.dismiss();
                    inputDialog = null;
                }
            }
        });
    }

    public String doGetText() {
        // Reading the field once into a local keeps a concurrent close on the UI thread from
        // nulling it between the check and the call.
        KBDialog dialog = inputDialog;
        if(dialog == null) {
            return "";
        } else {
            return dialog.getString();
        }
    }

    public boolean doIsCanceled() {
        KBDialog dialog = inputDialog;
        if(dialog == null) {
            return false;
        } else {
            return dialog.IsCancel();
        }
    }

    public boolean doIsDone() {
        KBDialog dialog = inputDialog;
        if(dialog == null) {
            return false;
        } else {
            return dialog.IsDone();
        }
    }

    private boolean doIsVisible() {

        KBDialog dialog = inputDialog;
        if ( dialog != null && dialog.isShowing()) {
            return true;
        }

        return false;
    }

    private void doOpen() {
        // This check runs on the calling thread and skips posting when a dialog is already up. The
        // re-check inside the runnable stops a second dialog when open is called twice before the
        // first runnable runs.
        if (!doIsVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!doIsVisible()) {
                        inputDialog = new KBDialog(getActivity());
                        inputDialog.show();
                        inputDialog.setMaxLength(maxInputCnt);
                    }
                }
            });
        }
    }

    public static AndroidKeyboard instance() {
        if (instance == null) {
            instance = new AndroidKeyboard();
        }
        return instance;
    }

    public void close() {
        doClose();
    }

    public String getText() {
        return doGetText();
    }

    public boolean isCanceled() {
        return doIsCanceled();
    }

    public boolean isDone() {
        return doIsDone();
    }

    public boolean isVisible() {
        return doIsVisible();
    }

    public void open() {
        doOpen();
    }

    public void setMaxText(String maxText) {
        // Parses a decimal string. Non-numeric input throws NumberFormatException and keeps the
        // previous limit.
        maxInputCnt = Integer.parseInt(maxText);
    }
}
