/*
 * Stand-in for Android-PickerView 3.x OptionsPickerView: two linked option columns (the second list follows the
 * first column's choice), answering the chosen indices. Only the members the app calls.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final Spinner first;
    private final Spinner second;
    private List<List<T>> secondItems;
    /** The first-column position the second column now lists. */
    private int secondFor;

    private OptionsPickerView(Builder b) {
        super(b.context, b.style);
        listener = b.listener;
        first = addColumn(new ColumnListener() {
            @Override
            public void onSelected(int position) {
                if (position != secondFor) {
                    secondFor = position;
                    setItems(second, names(secondItems.get(position)), 0);
                }
            }
        });
        second = addColumn(new ColumnListener() {
            @Override
            public void onSelected(int position) {
            }
        });
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        secondItems = options2Items;
        secondFor = 0;
        setItems(first, names(options1Items), 0);
        setItems(second, names(options2Items.get(0)), 0);
    }

    private static <T> List<String> names(List<T> items) {
        List<String> names = new ArrayList<>();
        for (T item : items) {
            names.add(String.valueOf(item));
        }
        return names;
    }

    @Override
    protected void returnData() {
        if (listener != null) {
            listener.onOptionsSelect(first.getSelectedItemPosition(), second.getSelectedItemPosition(), 0, null);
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

        /** The columns draw no dividers. */
        public Builder setDividerColor(int color) {
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(this);
        }
    }
}
