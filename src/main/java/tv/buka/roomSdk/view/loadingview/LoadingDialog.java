/*
 * Shows a progress dialog built from the dialog_loading layout, with a text view whose message is
 * set through a chained setMessage call. The constructor prepares the whole window, so a caller
 * only sets the message and shows it.
 */
package tv.buka.roomSdk.view.loadingview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.buka.roomSdk.R;

public class LoadingDialog extends Dialog {

    private TextView mTvMsg;

    public LoadingDialog(@NonNull Context context) {
        super(context);

        // A transparent window, so only the inflated layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, false);
        setContentView(view);

        mTvMsg = (TextView) view.findViewById(R.id.tv_msg);
        // Neither the back key nor an outside touch closes it, so the owner must dismiss it in
        // code.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public LoadingDialog setMessage(String msg) {
        mTvMsg.setText(msg);
        return this;
    }
}
