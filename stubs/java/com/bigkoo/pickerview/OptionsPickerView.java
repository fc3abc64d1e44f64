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
            // The view is always null in this stub, where the library passes the view that was
            // clicked to confirm.
            listener.onOptionsSelect(first.getSelectedItemPosition(), second.getSelectedItemPosition(), 0, null);
        }
    }

    public static class Builder extends BasePickerView.Builder<Builder> {
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        /** The columns carry no labels here. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(this);
        }
    }
}
