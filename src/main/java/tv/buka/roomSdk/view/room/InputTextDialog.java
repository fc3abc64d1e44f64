/*
 * Collects one chat message in a dialog and passes it out through OnTextSendListener. The send
 * button calls the listener whenever one is set, with tanmuOpen always false. Only non-empty text
 * clears the field and closes the dialog, so an empty send leaves the dialog open.
 */
package tv.buka.roomSdk.view.room;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import tv.buka.roomSdk.R;

/**
 * The chat input: the send button hands the text typed (trimmed, maybe empty) to the listener and
 * closes the dialog.
 */
public class InputTextDialog extends Dialog {

    public interface OnTextSendListener {
        void onTextSend(String msg, boolean tanmuOpen);
    }

    private EditText etInput;
    private OnTextSendListener mOnTextSendListener;

    public InputTextDialog(Context context, int theme, int roomId, int role) {
        super(context, theme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input_text, null, false);
        setContentView(view);
        etInput = (EditText) view.findViewById(R.id.et_input);
        view.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = etInput.getText().toString().trim();
                if (mOnTextSendListener != null) {
                    mOnTextSendListener.onTextSend(msg, false);
                }
                if (msg.length() > 0) {
                    etInput.setText("");
                    dismiss();
                }
            }
        });
    }

    /**
     * Until a listener is set, pressing send only clears and closes the dialog for non-empty text.
     */
    public void setmOnTextSendListener(OnTextSendListener onTextSendListener) {
        this.mOnTextSendListener = onTextSendListener;
    }
}
