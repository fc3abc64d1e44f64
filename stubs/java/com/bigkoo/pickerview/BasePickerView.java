/*
 * Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview), which no registry serves: a bottom dialog with a
 * cancel/title/submit bar over a row of columns, each an android.widget.Spinner of choices in place of a wheel.
 * Only the members the app calls.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public abstract class BasePickerView {

    /** The bar and content settings both builders take. */
    static class Style {
        String cancelText = "Cancel";
        String submitText = "OK";
        String titleText = "";
        int cancelColor = Color.GRAY;
        int submitColor = Color.BLUE;
        int titleColor = Color.BLACK;
        int titleBgColor = Color.WHITE;
        int titleSize = 18;
    }

    /** The bar settings both builders take; B is the builder itself, so the calls chain. */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        final Context context;
        final Style style = new Style();

        Builder(Context context) {
            this.context = context;
        }

        public B setCancelText(String text) {
            style.cancelText = text;
            return (B) this;
        }

        public B setCancelColor(int color) {
            style.cancelColor = color;
            return (B) this;
        }

        public B setSubmitText(String text) {
            style.submitText = text;
            return (B) this;
        }

        public B setSubmitColor(int color) {
            style.submitColor = color;
            return (B) this;
        }

        public B setTitleText(String text) {
            style.titleText = text;
            return (B) this;
        }

        public B setTitleSize(int sp) {
            style.titleSize = sp;
            return (B) this;
        }

        public B setTitleColor(int color) {
            style.titleColor = color;
            return (B) this;
        }

        public B setTitleBgColor(int color) {
            style.titleBgColor = color;
            return (B) this;
        }

        /** The columns draw no dividers. */
        public B setDividerColor(int color) {
            // The colour argument is ignored here, whereas the library applies it to the divider
            // lines of its wheels.
            return (B) this;
        }
    }

    protected final Context context;
    protected final Style style;
    protected final LinearLayout columns;
    private Dialog dialog;

    BasePickerView(Context context, Style style) {
        this.context = context;
        this.style = style;
        columns = new LinearLayout(context);
        columns.setGravity(Gravity.CENTER);
    }

    /** Called when submit is tapped, before the dialog closes. */
    protected abstract void returnData();

    /** Adds a column; listener hears the position chosen in it. */
    protected Spinner addColumn(final ColumnListener listener) {
        Spinner column = new Spinner(context, Spinner.MODE_DROPDOWN);
        column.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        columns.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return column;
    }

    protected void setItems(Spinner column, List<String> items, int selection) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        column.setAdapter(adapter);
        column.setSelection(selection);
    }

    interface ColumnListener {
        void onSelected(int position);
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            LinearLayout bar = new LinearLayout(context);
            bar.setBackgroundColor(style.titleBgColor);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            Button cancel = new Button(context);
            cancel.setText(style.cancelText);
            cancel.setTextColor(style.cancelColor);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            TextView title = new TextView(context);
            title.setText(style.titleText);
            title.setTextColor(style.titleColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.titleSize);
            title.setGravity(Gravity.CENTER);
            Button submit = new Button(context);
            submit.setText(style.submitText);
            submit.setTextColor(style.submitColor);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnData();
                    dismiss();
                }
            });
            bar.addView(cancel);
            bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(submit);
            root.addView(bar);
            root.addView(columns);
            dialog.setContentView(root);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
