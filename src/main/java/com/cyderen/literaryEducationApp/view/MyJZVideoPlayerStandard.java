/*
 * Extends the JiaoZi standard player with two public labels that callers fill in: one pinned
 * top-left and one bottom-right. Both are created in init(), which the super constructor calls.
 * The state callbacks show the labels while the video is idle, paused or finished and hide them
 * while it plays. Other player states leave their visibility as it was.
 */
package com.cyderen.literaryEducationApp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * The player of the small-video list: the standard player with the unit name in the top left
 * corner and the video length in the bottom right corner, both shown while the video is not
 * playing.
 */
public class MyJZVideoPlayerStandard extends JZVideoPlayerStandard {

    // No initialisers: init() runs from the super constructor and sets these first.
    public TextView timeLengthText;
    /**
     * The field is public, so callers set its text directly.
     */
    public TextView unitNameText;

    public MyJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public MyJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        // The labels are added after the player's own views, so they are drawn on top of them.
        super.init(context);
        // Converts 8 dp to whole pixels, used as the padding on every side of both labels.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        unitNameText = makeLabel(context, pad);
        addView(unitNameText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        timeLengthText = makeLabel(context, pad);
        addView(timeLengthText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    private TextView makeLabel(Context context, int pad) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The shadow keeps the white text readable over light video frames.
        text.setShadowLayer(2f, 0f, 1f, Color.BLACK);
        text.setPadding(pad, pad, pad, pad);
        return text;
    }

    private void setLabelsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Only unitNameText is null-checked, because init() always creates both labels together.
        // The check covers state callbacks that arrive before init() has run.
        if (unitNameText != null) {
            unitNameText.setVisibility(visibility);
            timeLengthText.setVisibility(visibility);
        }
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        setLabelsVisible(true);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // The labels are hidden only while the video plays.
        setLabelsVisible(false);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        setLabelsVisible(true);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        setLabelsVisible(true);
    }
}
