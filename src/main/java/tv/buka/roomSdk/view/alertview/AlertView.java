/*
 * Builds a dialog with an optional title and a row of buttons that share the width equally and are
 * coloured by kind. The Builder collects context, style, title and button texts. build inflates
 * the layout, adds the destructive texts, then the others, then the cancel text, and gives each
 * button its index in that order. A click closes the dialog before calling the listener, so the
 * listener can open another dialog without this one still showing.
 */
package tv.buka.roomSdk.view.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.buka.roomSdk.R;

/**
 * A message dialog with a row of buttons: the destructive ones, the others, then cancel. Any button
 * closes it and then tells the listener its position.
 */
public class AlertView {

    public enum Style {
        /** Centred alert for a portrait screen. */
        Alert,
        /** Centred alert for a landscape (room) screen: narrower relative to the screen width. */
        Alert_Cross
    }

    private final Dialog dialog;
    private final OnItemClickListener onItemClickListener;

    private AlertView(Builder builder) {
        this.onItemClickListener = builder.onItemClickListener;
        Context context = builder.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_alertview, null, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_alert_title);
        tvTitle.setText(builder.title);
        // A null title hides the title view; an empty string keeps it visible but blank.
        tvTitle.setVisibility(builder.title == null ? View.GONE : View.VISIBLE);

        LinearLayout llButtons = (LinearLayout) view.findViewById(R.id.ll_alert_buttons);
        List<String> texts = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // texts and colors are filled in step, so index i of each describes the same button; null
        // lists or a null cancel text add no buttons.
        if (builder.destructive != null) {
            for (String text : builder.destructive) {
                texts.add(text);
                colors.add(R.color.alert_destructive);
            }
        }
        if (builder.others != null) {
            for (String text : builder.others) {
                texts.add(text);
                colors.add(R.color.alert_other);
            }
        }
        if (builder.cancel != null) {
            texts.add(builder.cancel);
            colors.add(R.color.alert_cancel);
        }
        // Example: destructive {"Delete"}, others {"Save","Share"} and cancel "Cancel" give
        // positions 0, 1, 2 and 3.
        for (int i = 0; i < texts.size(); i++) {
            llButtons.addView(button(context, texts.get(i), colors.get(i), i));
        }

        dialog.setContentView(view);
        // Touches outside do not close it. The back key still can, because the dialog stays
        // cancelable, and then no position is reported.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background, so only the inflated layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example on a 1920x1080 screen: Alert_Cross is 1920*2/5 = 768 px wide and Alert is
        // 1080*4/5 = 864 px, in either orientation.
        int width = builder.style == Style.Alert_Cross
                ? Math.max(dm.widthPixels, dm.heightPixels) * 2 / 5
                : Math.min(dm.widthPixels, dm.heightPixels) * 4 / 5;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView button(Context context, String text, int color, final int position) {
        TextView button = (TextView) LayoutInflater.from(context).inflate(R.layout.item_alertview_button, null, false);
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(context, color));
        // A width of 0 with weight 1 splits the row equally among however many buttons there are.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first; position is the index captured when the button was made.
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        return button;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Dismisses only a showing dialog, so repeated calls, such as a click after an outside
        // dismiss, have no effect.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Every setter returns the builder for chaining, and the style defaults to Alert. A context
     * must be set before build, because the constructor uses it for the dialog and for inflation.
     */
    public static class Builder {
        private Context context;
        private Style style = Style.Alert;
        private String title;
        private String cancel;
        private List<String> destructive;
        private List<String> others;
        private OnItemClickListener onItemClickListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelText(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setDestructive(String... destructive) {
            this.destructive = destructive == null ? null : Arrays.asList(destructive);
            return this;
        }

        public Builder setOthers(String[] others) {
            this.others = others == null ? null : Arrays.asList(others);
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public AlertView build() {
            return new AlertView(this);
        }
    }
}
