/*
 * Keeps at most one progress dialog, held in static fields, and handles every call on the main
 * thread. show() closes any previous dialog and records the new dialog with the context it was
 * shown for. dismiss() closes whatever is open. dismissOwnedBy() closes it only when it belongs to
 * the given screen. The content is built in code: a spinner with optional white text on a rounded
 * translucent black panel.
 */
package com.cyderen.literaryEducationApp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The one "please wait" dialog of the app: showing a new one closes the previous.
 */
public class LoadDialog {

    /**
     * The showing dialog and its context are set together in show() and cleared together in
     * close().
     */
    private static Dialog dialog;
    private static Context owner;

    public static void show(final Context context, final String message) {
        if (context == null) {
            return;
        }
        // Calls from other threads are re-posted to the main looper, because dialogs must be
        // created on it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, message);
                }
            });
            return;
        }
        // A finishing activity can no longer host a window, so nothing is shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Closing the old dialog first keeps at most one open.
        close();
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(build(context, message));
        // The back key can cancel the dialog. The static field then still holds that dialog until
        // the next close(), which skips it because it is no longer showing.
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(false);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        try {
            // If show() throws, the new dialog is not recorded, and the fields stay null from
            // close().
            d.show();
        } catch (RuntimeException e) {
            // no window to attach to (not an activity, or one already gone)
            return;
        }
        dialog = d;
        owner = context;
    }

    /** Closes the dialog if one is showing; does nothing otherwise. */
    public static void dismiss(Context context) {
        // The context argument is not read: whichever dialog is open gets closed.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismiss(context);
                }
            });
            return;
        }
        close();
    }

    /** Closes the dialog only if it was opened for this context (used when a screen goes away). */
    public static void dismissOwnedBy(Context context) {
        // This is an identity comparison, so only the exact context passed to show() matches.
        if (owner == context) {
            close();
        }
    }

    private static void close() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (RuntimeException ignored) {
                // the window of a finished screen is already gone
            }
        }
        dialog = null;
        owner = null;
    }

    /**
     * Sizes are scaled by screen density. At density 2 the padding is 40 px, the corner radius 16
     * px and the minimum width 240 px.
     */
    private static LinearLayout build(Context context, String message) {
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (20 * dp);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(8 * dp);
        layout.setBackground(bg);
        layout.setMinimumWidth((int) (120 * dp));
        layout.addView(new ProgressBar(context));
        // A null or empty message leaves only the spinner.
        if (message != null && message.length() > 0) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, (int) (10 * dp), 0, 0);
            layout.addView(text);
        }
        return layout;
    }
}
