// Stand-in for Android-PickerView 3.x (not served by any registry): a dialog of 1 to 3 linked option wheels.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private int select1, select2, select3;
        private int dividerColor, textColorCenter, cancelColor, submitColor, titleBgColor;
        private int contentTextSize = 18;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setSelectOptions(int option1) {
            return setSelectOptions(option1, 0, 0);
        }

        public Builder setSelectOptions(int option1, int option2) {
            return setSelectOptions(option1, option2, 0);
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            select1 = option1;
            select2 = option2;
            select3 = option3;
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        public Builder setContentTextSize(int sizeSp) {
            contentTextSize = sizeSp;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder b;
    private List<?> items1 = Collections.emptyList();
    private List<? extends List<?>> items2;
    private List<? extends List<? extends List<?>>> items3;

    private OptionsPickerView(Builder builder) {
        b = builder;
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        setPicker(options1, options2, null);
    }

    /** options2.get(i) are the choices under options1.get(i); options3.get(i).get(j) under those. */
    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        items1 = options1 == null ? Collections.emptyList() : options1;
        items2 = options2;
        items3 = options2 == null ? null : options3;
    }

    public void show() {
        // The dividerColor colours only the one-pixel line under the title bar, whereas in the
        // library it colours the lines each wheel draws around its selected entry.
        final PickerDialog d = new PickerDialog(b.context, b.title, b.cancelColor, b.submitColor,
                b.titleBgColor, b.dividerColor, b.outSideCancelable);
        // The textColorCenter goes to NumberPicker.setTextColor, which colours every entry, while
        // the library colours only the centred entry this way and draws the others in the
        // setTextColorOut colour.
        final NumberPicker w1 = d.addWheel(b.textColorCenter, b.contentTextSize);
        final NumberPicker w2 = items2 == null ? null : d.addWheel(b.textColorCenter, b.contentTextSize);
        final NumberPicker w3 = items3 == null ? null : d.addWheel(b.textColorCenter, b.contentTextSize);
        PickerDialog.fill(w1, texts(items1), b.select1);
        refresh(w2, w3, w1.getValue(), b.select2, b.select3);
        w1.setOnValueChangedListener((p, old, now) -> refresh(w2, w3, now, 0, 0));
        if (w2 != null) {
            w2.setOnValueChangedListener((p, old, now) -> refresh(null, w3, w1.getValue(), now, 0));
        }
        d.submit.setOnClickListener(v -> {
            d.dialog.dismiss();
            b.listener.onOptionsSelect(w1.getValue(), w2 == null ? 0 : w2.getValue(),
                    w3 == null ? 0 : w3.getValue(), v);
        });
        d.show();
    }

    /** Refills the second (if given) and third wheels for the first-wheel index i1. */
    private void refresh(NumberPicker w2, NumberPicker w3, int i1, int select2, int select3) {
        if (w2 != null) {
            PickerDialog.fill(w2, texts(i1 < items2.size() ? items2.get(i1) : null), select2);
            select2 = w2.getValue();
        }
        if (w3 != null) {
            List<? extends List<?>> level = i1 < items3.size() ? items3.get(i1) : null;
            PickerDialog.fill(w3, texts(level != null && select2 < level.size() ? level.get(select2) : null), select3);
        }
    }

    private static String[] texts(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] t = new String[items.size()];
        for (int i = 0; i < t.length; i++) {
            Object o = items.get(i);
            t[i] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
        }
        return t;
    }
}
