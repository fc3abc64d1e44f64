/*
 * Inflates pop_pay_status and sets the status text and its color from isSuccess. It wraps the
 * result in a full-width, wrap-height focusable PopupWindow that is shown centered in the window
 * of the given view. showPop and disMissPop both check isShowing, so repeated calls do nothing.
 */
package tv.buka.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import tv.buka.android.R;

/**
 * Tells the payment or sign-up outcome: success or failure, with two buttons handed back to the
 * caller (left: leave, right: stay). Each button closes the pop first.
 */
public class PayStatusPop {

    public interface BtnListener {
        void btnLeft();

        void btnRight();
    }

    /**
     * Created once in the constructor; both buttons and both public methods act on it.
     */
    private final PopupWindow mPopupWindow;

    public PayStatusPop(Activity context, boolean isSuccess, final BtnListener listener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.pop_pay_status, null);
        TextView tvStatus = convertView.findViewById(R.id.tv_pay_status);
        tvStatus.setText(isSuccess ? R.string.pay_status_success : R.string.pay_status_fail);
        tvStatus.setTextColor(context.getResources().getColor(isSuccess ? R.color.pay_success : R.color.pay_fail));
        convertView.findViewById(R.id.tv_pay_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop is gone before the listener runs, so the listener may open another
                // screen or pop without this one still in front.
                disMissPop();
                listener.btnLeft();
            }
        });
        convertView.findViewById(R.id.tv_pay_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disMissPop();
                listener.btnRight();
            }
        });
        mPopupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with setOutsideTouchable lets a touch outside the pop
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void showPop(View v) {
        if (!mPopupWindow.isShowing()) {
            // v supplies only the window; the pop is centered in that window, not on v.
            mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    public void disMissPop() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
