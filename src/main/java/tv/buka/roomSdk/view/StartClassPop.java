/*
 * Shows a centred popup that counts down to the class start and then reads as starting. showPop
 * builds the view, starts a one-second CountDownTimer that rewrites the label through showTime,
 * and posts the show to the parent. Closing the popup, by its close button or any other way,
 * cancels the timer.
 */
package tv.buka.roomSdk.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Locale;

import tv.buka.roomSdk.R;

/**
 * "The class has not started yet": a centred popup counting down to the start.
 */
public class StartClassPop {
    private final Activity mActivity;
    private final long mMillisUntilStart;
    private PopupWindow mPopupWindow;
    private CountDownTimer mCountDownTimer;
    private TextView mTvCountDown;

    public StartClassPop(Activity activity, long millisUntilStart) {
        this.mActivity = activity;
        this.mMillisUntilStart = millisUntilStart;
    }

    /** Shows the popup over the anchor's window; a null anchor means the activity's window. */
    public void showPop(View anchor) {
        final View parent = anchor != null ? anchor : mActivity.getWindow().getDecorView();
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_start_class, null, false);
        mTvCountDown = (TextView) view.findViewById(R.id.tv_count_down);
        view.findViewById(R.id.tv_start_class_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // Focusable, so the popup takes key input; every dismissal goes through the listener
        // below, which stops the timer.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
            }
        });
        // Fills the label before the popup appears; with zero or fewer ms left it shows the
        // starting text and no timer is created.
        showTime(mMillisUntilStart);
        if (mMillisUntilStart > 0) {
            mCountDownTimer = new CountDownTimer(mMillisUntilStart, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    showTime(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    showTime(0);
                }
            };
            mCountDownTimer.start();
        }
        // Posted to run on the parent's message queue after the current layout pass; nothing is
        // shown once the activity is finishing.
        parent.post(new Runnable() {
            @Override
            public void run() {
                if (!mActivity.isFinishing()) {
                    mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    private void showTime(long millis) {
        if (millis <= 0) {
            mTvCountDown.setText(R.string.util_class_starting);
            return;
        }
        // Example: 3725000 ms is 3725 s, shown as 01:02:05. Hours are not wrapped, so 100 hours
        // shows as 100:00:00. Locale.US keeps the digits ASCII.
        long seconds = millis / 1000;
        String time = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        mTvCountDown.setText(mActivity.getString(R.string.util_class_count_down, time));
    }
}
