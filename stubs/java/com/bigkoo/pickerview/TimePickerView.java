// Stand-in for Android-PickerView 3.x (not served by any registry): a dialog of date/time wheels.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, false, false, false};
        private Calendar date, start, end;
        private boolean outSideCancelable = true;
        private String title = "";
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute, second get a wheel. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        /** Either way, this stand-in shows the label on every entry. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Builder b;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private Calendar cal;
    private int firstYear;

    private TimePickerView(Builder builder) {
        b = builder;
    }

    /**
     * The withAnim argument is ignored, and the dialog appears without the library's animation.
     */
    public void show(boolean withAnim) {
        cal = (Calendar) (b.date != null ? b.date : Calendar.getInstance()).clone();
        clamp(cal);
        firstYear = b.start != null ? b.start.get(Calendar.YEAR) : 1900;
        int lastYear = b.end != null ? b.end.get(Calendar.YEAR) : 2100;
        final PickerDialog d = new PickerDialog(b.context, b.title, 0, 0, 0, 0, b.outSideCancelable);
        for (int i = 0; i < 6; i++) {
            if (i < b.type.length && b.type[i]) {
                wheels[i] = d.addWheel(0, 18);
                final int field = i;
                wheels[i].setOnValueChangedListener((p, old, now) -> {
                    read(field);
                    if (field < 2) {
                        fillDays();
                    }
                });
            }
        }
        // Only the year wheel follows setRangDate, while the library also narrows the month, day
        // and time wheels at the ends of the range; here those values stay selectable and clamp
        // pulls the result into the range on submit.
        fill(0, lastYear - firstYear + 1, firstYear, cal.get(Calendar.YEAR) - firstYear);
        fill(1, 12, 1, cal.get(Calendar.MONTH));
        fillDays();
        fill(3, 24, 0, cal.get(Calendar.HOUR_OF_DAY));
        fill(4, 60, 0, cal.get(Calendar.MINUTE));
        fill(5, 60, 0, cal.get(Calendar.SECOND));
        d.submit.setOnClickListener(v -> {
            for (int i = 0; i < 6; i++) {
                read(i);
            }
            clamp(cal);
            d.dialog.dismiss();
            b.listener.onTimeSelect(cal.getTime(), v);
        });
        d.show();
    }

    private void fill(int i, int count, int first, int selected) {
        if (wheels[i] == null) {
            return;
        }
        String[] texts = new String[count];
        for (int k = 0; k < count; k++) {
            String label = b.labels[i] == null ? "" : b.labels[i];
            texts[k] = (i == 0 ? String.valueOf(first + k) : String.format("%02d", first + k)) + label;
        }
        PickerDialog.fill(wheels[i], texts, selected);
    }

    private void fillDays() {
        int day = cal.get(Calendar.DAY_OF_MONTH);
        Calendar month = (Calendar) cal.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        int max = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(day, max));
        fill(2, max, 1, cal.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /** Copies wheel i into cal; a shorter month keeps the day within it. */
    private void read(int i) {
        if (wheels[i] == null) {
            return;
        }
        int v = wheels[i].getValue();
        if (i < 2) {
            int day = cal.get(Calendar.DAY_OF_MONTH);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(FIELDS[i], i == 0 ? firstYear + v : v);
            cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            cal.set(FIELDS[i], i == 2 ? v + 1 : v);
        }
    }

    private void clamp(Calendar c) {
        if (b.start != null && c.before(b.start)) {
            c.setTimeInMillis(b.start.getTimeInMillis());
        }
        if (b.end != null && c.after(b.end)) {
            c.setTimeInMillis(b.end.getTimeInMillis());
        }
    }
}
