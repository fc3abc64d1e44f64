/*
 * Stand-in for Android-PickerView 3.x OptionsPickerView: two linked option columns (the second list follows the
 * first column's choice), answering the chosen indices. Only the members the app calls.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final NumberPicker first;
    private final NumberPicker second;
    private List<List<T>> secondItems;

    private OptionsPickerView(Builder b) {
        super(b.context, b.style);
        listener = b.listener;
        first = addColumn(null);
        second = addColumn(null);
        first.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(second, secondItems.get(newVal));
            }
        });
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        secondItems = options2Items;
        fill(first, options1Items);
        fill(second, options2Items.get(0));
    }

    private static <T> void fill(NumberPicker picker, List<T> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(0);
    }

    @Override
    protected void returnData() {
        if (listener != null) {
            listener.onOptionsSelect(first.getValue(), second.getValue(), 0, null);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private final Style style = new Style();

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCancelText(String text) {
            style.cancelText = text;
            return this;
        }

        public Builder setCancelColor(int color) {
            style.cancelColor = color;
            return this;
        }

        public Builder setSubmitText(String text) {
            style.submitText = text;
            return this;
        }

        public Builder setSubmitColor(int color) {
            style.submitColor = color;
            return this;
        }

        public Builder setTitleText(String text) {
            style.titleText = text;
            return this;
        }

        public Builder setTitleSize(int sp) {
            style.titleSize = sp;
            return this;
        }

        public Builder setTitleColor(int color) {
            style.titleColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            style.titleBgColor = color;
            return this;
        }

        /** The columns carry no labels here. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** NumberPicker draws its own dividers. */
        public Builder setDividerColor(int color) {
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(this);
        }
    }
}
