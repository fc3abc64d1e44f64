/*
 * Stand-in for Android-PickerView 3.x TimePickerView: year/month/day/hour/minute/second columns (as setType asks)
 * within the range given, answering the chosen Date. Only the members the app calls.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final OnTimeSelectListener listener;
    private final Spinner[] columns = new Spinner[6];
    /** The first value of each column (years start at the range's start). */
    private final int[] firsts = {1900, 1, 1, 0, 0, 0};
    private final String[] labels;
    private final Calendar current;

    private TimePickerView(Builder b) {
        super(b.context, b.style);
        listener = b.listener;
        labels = b.labels;
        current = (Calendar) (b.date != null ? b.date : Calendar.getInstance()).clone();
        if (b.start != null) {
            firsts[0] = b.start.get(Calendar.YEAR);
        }
        // Only the years of the range are used here, so any month and day within the first and
        // last year can be chosen; the library also bounds the months and days at the range's two
        // ends.
        int lastYear = b.end != null ? b.end.get(Calendar.YEAR) : 2100;
        int[] lasts = {lastYear, 12, 31, 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            if (!b.type[i]) {
                continue;
            }
            final int field = i;
            columns[i] = addColumn(new ColumnListener() {
                @Override
                public void onSelected(int position) {
                    set(field, firsts[field] + position);
                }
            });
            setItems(columns[i], values(i, lasts[i]), current.get(FIELDS[i]) + (i == 1 ? 1 : 0) - firsts[i]);
        }
    }

    private List<String> values(int field, int last) {
        List<String> list = new ArrayList<>();
        for (int v = firsts[field]; v <= last; v++) {
            list.add(v + labels[field]);
        }
        return list;
    }

    private void set(int field, int value) {
        if (field == 1) {
            value -= 1;
        }
        if (current.get(FIELDS[field]) == value) {
            return;
        }
        if (field <= 1) {
            // keep the day inside the new month
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(FIELDS[field], value);
            int max = current.getActualMaximum(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, max));
            if (columns[2] != null && columns[2].getCount() != max) {
                setItems(columns[2], values(2, max), current.get(Calendar.DAY_OF_MONTH) - 1);
            }
        } else {
            current.set(FIELDS[field], value);
        }
    }

    @Override
    protected void returnData() {
        if (listener != null) {
            // The view is always null in this stub, where the library passes the clicked view.
            listener.onTimeSelect(current.getTime(), null);
        }
    }

    public static class Builder extends BasePickerView.Builder<Builder> {
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, false, false, false};
        private String[] labels = {"", "", "", "", "", ""};
        private Calendar date;
        private Calendar start;
        private Calendar end;

        public Builder(Context context, OnTimeSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** Each choice carries its label here. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** The columns use the platform's text size. */
        public Builder setContentSize(int sp) {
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

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
