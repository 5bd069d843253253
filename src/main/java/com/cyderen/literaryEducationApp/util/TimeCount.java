/*
 * Runs the countdown that the caller starts with start(). The label it shows before the countdown
 * is captured at construction and restored when the countdown ends.
 */
package com.cyderen.literaryEducationApp.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on the "get code" button: disabled and showing the seconds left while it runs.
 */
public class TimeCount extends CountDownTimer {

    private final TextView textView;
    private final CharSequence text;

    public TimeCount(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        // An empty starting label is replaced by the fixed retry text.
        textView.setText(text != null && text.length() > 0 ? text : "重新获取");
    }
}
