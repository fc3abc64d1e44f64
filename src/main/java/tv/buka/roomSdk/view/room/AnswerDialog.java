/*
 * Shows a quiz received as an Rpc and sends the student's choice back. show(Rpc) remembers the
 * sender's session, rebuilds one CheckBox per option and opens the dialog. submit later reads the
 * boxes in that order and sends the answer to the remembered session, so each new quiz replaces
 * the previous one.
 */
package tv.buka.roomSdk.view.room;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.ToastUtils;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * The teacher's quiz (RPC 4026, message {"options":["A","B",...]}): one box per option; the
 * chosen options go back to the teacher alone as RPC 4028 {"answer":"A,C"}.
 */
public class AnswerDialog extends Dialog {

    public static final long ANSWER_RPC = 4028L;

    private LinearLayout llOptions;
    private List<CheckBox> boxes = new ArrayList<>();
    /**
     * Set by each show(Rpc); submit always answers whoever sent the latest quiz.
     */
    private String teacherSessionId;

    public AnswerDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_answer, null, false);
        setContentView(view);
        // Outside taps do not close the dialog; the back key still can, and then no answer is
        // sent.
        setCanceledOnTouchOutside(false);
        llOptions = (LinearLayout) view.findViewById(R.id.ll_options);
        view.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public void show(Rpc rpc) {
        teacherSessionId = rpc.getSend_session_id();
        // Cleared first, so boxes from an earlier quiz stay neither on screen nor in the list that
        // submit reads.
        llOptions.removeAllViews();
        boxes.clear();
        // Options appear in the order the array lists them, and their text becomes both the label
        // and the answer.
        JSONArray options = JSON.parseObject(rpc.getMessage()).getJSONArray("options");
        for (int i = 0; i < options.size(); i++) {
            CheckBox box = new CheckBox(getContext());
            box.setText(options.getString(i));
            llOptions.addView(box);
            boxes.add(box);
        }
        show();
    }

    private void submit() {
        StringBuilder answer = new StringBuilder();
        for (CheckBox box : boxes) {
            if (box.isChecked()) {
                // A comma goes only between picks: checking A and C out of A to D gives "A,C".
                answer.append(answer.length() == 0 ? "" : ",").append(box.getText());
            }
        }
        // With nothing checked, a toast asks for an answer and the dialog stays open.
        if (answer.length() == 0) {
            ToastUtils.showToast(getContext(), getContext().getString(R.string.QingXuanZeDaAn));
            return;
        }
        JSONObject object = new JSONObject();
        object.put("answer", answer.toString());
        // Unicast to the remembered session alone. dismiss runs right after this call without
        // waiting for the receipt, so a failed send is only logged.
        BukaSDKManager.getRpcManager().sendUnicastRpc(object.toJSONString(), ANSWER_RPC, 0, teacherSessionId, new ReceiptListener<Object>() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onError(Object o) {
                LogUtil.e("AnswerDialog", "answer error :" + o);
            }
        });
        dismiss();
    }
}
