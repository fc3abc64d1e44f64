/*
 * Wraps a dialog whose only content is one text field for a name. show always sets the text and
 * opens the dialog. startRandom also sets the text but opens the dialog only if it is closed, so
 * repeated calls during a draw just change the name shown. dissmiss closes it.
 */
package tv.buka.roomSdk.view.room;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.buka.roomSdk.R;

/**
 * The teacher's random pick: RPC 1035 opens it with the text sent, 1036 shows the name drawn,
 * 1037 closes it.
 */
public class RandomDialog extends Dialog {

    private TextView tvName;

    public RandomDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_random, null, false);
        setContentView(view);
        tvName = (TextView) view.findViewById(R.id.tv_name);
    }

    public void show(String name) {
        tvName.setText(name);
        show();
    }

    /**
     * Safe to call again and again while names cycle: the text changes each time, but show runs
     * only once.
     */
    public void startRandom(String name) {
        tvName.setText(name);
        if (!isShowing()) {
            show();
        }
    }

    public void dissmiss() {
        dismiss();
    }
}
