/*
 * Draws the letters A to Z in equal vertical cells and turns a touch into a letter. The touched
 * letter is shown in the overlay TextView and highlighted, and the ListView jumps to the first
 * CityData whose letter matches. The caller supplies the list, the ListView and the overlay
 * through the setters; any of them may stay null, and then that step is skipped. touchedLetter
 * remembers the letter last acted on, so repeated move events inside one cell do not scroll again;
 * it is cleared when the touch ends.
 */
package com.cyderen.literaryEducationApp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.bean.CityData;

import java.util.List;

/**
 * A–Z side bar of the city list. Touching a letter scrolls the list to the first city under that
 * letter and shows the letter in the overlay text view; the letter of the top row is highlighted.
 */
public class SelectLetterView extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Shared by every letter in onDraw; the color and bold flag are set again for each letter
     * before it is drawn.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<CityData> list;
    private ListView listView;
    private TextView nowTextView;
    /**
     * The highlighted letter; the empty string matches no letter, so nothing is highlighted.
     */
    private String noStr = "";
    private boolean flag = false;
    private String touchedLetter = null;

    public SelectLetterView(Context context) {
        super(context);
        init();
    }

    public SelectLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectLetterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setList(List<CityData> list) {
        this.list = list;
    }

    public void setPuListView(ListView listView) {
        this.listView = listView;
    }

    public void setNowTextView(TextView nowTextView) {
        this.nowTextView = nowTextView;
    }

    public void setNoStr(String noStr) {
        // Null is turned into the empty string so that equalsIgnoreCase in onDraw always gets a
        // value; invalidate redraws the bar with the new highlight.
        this.noStr = noStr == null ? "" : noStr;
        invalidate();
    }

    /**
     * True while the user's finger is on the bar.
     */
    public boolean isFlag() {
        return flag;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal share of the height; for a height of 520 px, each cell is 20
        // px.
        float cell = getHeight() * 1f / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean current = LETTERS[i].equalsIgnoreCase(noStr);
            paint.setColor(Color.parseColor(current ? "#fe3c16" : "#666666"));
            paint.setFakeBoldText(current);
            // ascent is negative and descent positive, so subtracting their mean moves the
            // baseline down and the glyph centres on the cell's middle; with a cell of 20, i = 2,
            // ascent -11 and descent 3, the baseline is 40 + 10 + 4 = 54.
            float y = cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                flag = true;
                // Maps the finger's y to a cell; with a height of 520, y = 45 gives 45 / 520 * 26
                // = 2.25, which is index 2, "C".
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                // A finger dragged above or below the bar gives an index below 0 or past 25; it is
                // clamped to "A" or "Z".
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                selectLetter(LETTERS[index]);
                return true;
            default:
                // Every other action, including UP and CANCEL, ends the touch: the overlay is
                // hidden and touchedLetter is reset, so the next touch on the same letter scrolls
                // again.
                flag = false;
                touchedLetter = null;
                if (nowTextView != null) {
                    nowTextView.setVisibility(View.GONE);
                }
                return true;
        }
    }

    private void selectLetter(String letter) {
        if (nowTextView != null) {
            nowTextView.setText(letter);
            nowTextView.setVisibility(View.VISIBLE);
        }
        // The overlay is refreshed on every event, but the highlight and the scroll change only
        // when the letter changes.
        if (letter.equals(touchedLetter)) {
            return;
        }
        touchedLetter = letter;
        setNoStr(letter);
        if (list == null || listView == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (letter.equalsIgnoreCase(list.get(i).letter)) {
                // ListView positions count header views, so the data index is shifted by their
                // number.
                listView.setSelection(i + listView.getHeaderViewsCount());
                // Only the first city with the letter is used; a letter that no city has leaves
                // the list where it is.
                break;
            }
        }
    }
}
