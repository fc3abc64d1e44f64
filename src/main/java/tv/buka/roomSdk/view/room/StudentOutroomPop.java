/*
 * Shows a bottom-anchored rating window where a student picks one to five stars, can type a
 * comment, and submits a course comment for the room. The constructor inflates the layout and
 * builds an inner PopupWindow, which is the window that showPop and disMissPop open and close.
 * Star taps store the score in sorce. The submit button sends that score with the trimmed text
 * through ABukaApiClient.courseComment on an IO thread and handles the reply on the main thread.
 * Events reach StudentOutroomListener: closePop on dismissal and on the close icon, plus
 * cancleAppraise, submitStart and submitFinish.
 */
package tv.buka.roomSdk.view.room;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;
import tv.buka.roomSdk.util.UIUtil;

public class StudentOutroomPop extends PopupWindow {

    private Activity context;
    /**
     * The window that is actually displayed; init creates it once and every showPop and disMissPop
     * call reuses it.
     */
    private PopupWindow mPopupWindow;
    /**
     * Receives every event from the window and is called without null checks, so it must be
     * non-null.
     */
    private StudentOutroomListener outroomListener;

    private ImageView ivClose;
    private ImageView ivGrade1;
    private ImageView ivGrade2;
    private ImageView ivGrade3;
    private ImageView ivGrade4;
    private ImageView ivGrade5;
    private EditText etContent;
    private TextView tvCancleAppraise;
    private TextView tvSubmit;

    /**
     * Chosen star count: 0 until a star is tapped, then 1 to 5; submitAppraise refuses to send
     * while it is 0.
     */
    private int sorce = 0;
    /**
     * Room identifier passed unchanged to courseComment.
     */
    private long roomId;

    public StudentOutroomPop(Activity context,long roomId,StudentOutroomListener outroomListener) {
        this.context = context;
        this.roomId = roomId;
        this.outroomListener = outroomListener;
        // init runs last, so context and the listener are set before the views and the dismiss
        // callback that use them are built.
        init();
    }

    //点击弹出pop
    public void showPop(View v) {
        // Shows only when the window is not already visible, so a visible window never gets a
        // second showAtLocation.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
        backgroundAlpha(context, 0.3f);
    }


    public void disMissPop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_room_student_out_pop, null);
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivGrade1 = (ImageView) view.findViewById(R.id.iv_grade1);
        ivGrade2 = (ImageView) view.findViewById(R.id.iv_grade2);
        ivGrade3 = (ImageView) view.findViewById(R.id.iv_grade3);
        ivGrade4 = (ImageView) view.findViewById(R.id.iv_grade4);
        ivGrade5 = (ImageView) view.findViewById(R.id.iv_grade5);
        etContent = (EditText) view.findViewById(R.id.et_content);
        tvCancleAppraise = (TextView) view.findViewById(R.id.tv_cancle_appraise);
        tvSubmit = (TextView) view.findViewById(R.id.tv_submit);

        //设置监听
        setListener();

        // Element 0 of getWidthAndHeightToSize is passed as the width and element 1 as the height;
        // the final true makes the window focusable.
        mPopupWindow = new PopupWindow(view, UIUtil.getWidthAndHeightToSize(context)[0], UIUtil.getWidthAndHeightToSize(context)[1], true);
        mPopupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        // Taps outside the window do not dismiss it.
        mPopupWindow.setOutsideTouchable(false);
        // Runs on every dismissal, including those from the cancel button and from submitAppraise.
        // Because of this, closePop fires before cancleAppraise, and before the comment request is
        // subscribed.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1f);
                outroomListener.closePop();
            }
        });
    }

    private void setListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only notifies the listener; this handler does not dismiss the window itself.
                outroomListener.closePop();
            }
        });

        ivGrade1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each star passes its own position, so tapping the third star sets the score to
                // 3.
                setStarStutus(1);
            }
        });

        ivGrade2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStarStutus(2);
            }
        });

        ivGrade3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStarStutus(3);
            }
        });

        ivGrade4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStarStutus(4);
            }
        });

        ivGrade5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStarStutus(5);
            }
        });

        tvCancleAppraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes first, so the listener receives closePop and then
                // cancleAppraise.
                disMissPop();
                outroomListener.cancleAppraise();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击提交按钮
                outroomListener.submitStart();
                // submitStart has already fired at this point, even when submitAppraise only shows
                // the pick-a-star toast because no star was chosen.
                submitAppraise();
            }
        });
    }

    private void submitAppraise() {
        // With no star chosen, the window stays open and nothing is sent.
        if (sorce == 0){
            ToastUtils.showToast(context,context.getString(R.string.QingGeiLaoShiDaXin));
        }else {
            // The window closes before the request, so the result is reported only through toasts
            // and submitFinish.
            disMissPop();
            final String content = etContent.getText().toString().trim();
            // The token comes from SPUtil with an empty-string default. The request runs on an IO
            // thread, and both callbacks run on the main thread so they can show toasts.
            ABukaApiClient.courseComment((String) SPUtil.get(context, "token", ""), PackageUtil.getIMEI(context), roomId,content,sorce)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // A server error code other than 0 shows a localized message. A reply
                            // without an error code, or with code 0, shows nothing, and
                            // submitFinish follows in every case.
                            if (ResponseJudge.isIncludeErrcode(s)) {
                                BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                                if (baseResult.getErrorcode() != 0) {
                                    ToastUtils.showToast(context, GetMessageInternationalUtils.getMessage(context, baseResult));
                                }
                            }
                            outroomListener.submitFinish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Request failures are logged, their message is shown in a toast, and
                            // they still end with submitFinish.
                            LogUtil.e("courseComment","courseComment error :"+throwable.getMessage(),throwable);
                            Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            outroomListener.submitFinish();
                        }
                    });

        }
    }

    /**
     * 监听回调
     */
    public interface StudentOutroomListener {

        /**
         * Called when the close icon is tapped and on every dismissal of the window.
         */
        void closePop();

        void cancleAppraise();

        /**
         * Called when the comment request ends, whether it returned success, an error code or a
         * failure.
         */
        void submitFinish();

        /**
         * Called on each submit tap, before the score is checked.
         */
        void submitStart();
    }

    public void backgroundAlpha(Activity context, float bgAlpha) {
    }

    /**
     * 设置星星状态
     */
    private void setStarStutus(int sorces){
        // Re-tapping the current star returns early, so tapping again cannot clear a rating.
        if (sorce == sorces) return;
        sorce = sorces;
        // Stars up to the score use star_select and the rest use star_cancle; for example, a score
        // of 4 lights stars one to four and leaves the fifth unlit.
        if (sorce == 0){
            ivGrade1.setImageResource(R.drawable.star_cancle);
            ivGrade2.setImageResource(R.drawable.star_cancle);
            ivGrade3.setImageResource(R.drawable.star_cancle);
            ivGrade4.setImageResource(R.drawable.star_cancle);
            ivGrade5.setImageResource(R.drawable.star_cancle);
        }else if (sorce == 1){
            ivGrade1.setImageResource(R.drawable.star_select);
            ivGrade2.setImageResource(R.drawable.star_cancle);
            ivGrade3.setImageResource(R.drawable.star_cancle);
            ivGrade4.setImageResource(R.drawable.star_cancle);
            ivGrade5.setImageResource(R.drawable.star_cancle);
        }else if (sorce == 2){
            ivGrade1.setImageResource(R.drawable.star_select);
            ivGrade2.setImageResource(R.drawable.star_select);
            ivGrade3.setImageResource(R.drawable.star_cancle);
            ivGrade4.setImageResource(R.drawable.star_cancle);
            ivGrade5.setImageResource(R.drawable.star_cancle);
        }else if (sorce == 3){
            ivGrade1.setImageResource(R.drawable.star_select);
            ivGrade2.setImageResource(R.drawable.star_select);
            ivGrade3.setImageResource(R.drawable.star_select);
            ivGrade4.setImageResource(R.drawable.star_cancle);
            ivGrade5.setImageResource(R.drawable.star_cancle);
        }else if (sorce == 4){
            ivGrade1.setImageResource(R.drawable.star_select);
            ivGrade2.setImageResource(R.drawable.star_select);
            ivGrade3.setImageResource(R.drawable.star_select);
            ivGrade4.setImageResource(R.drawable.star_select);
            ivGrade5.setImageResource(R.drawable.star_cancle);
        }else if (sorce == 5){
            ivGrade1.setImageResource(R.drawable.star_select);
            ivGrade2.setImageResource(R.drawable.star_select);
            ivGrade3.setImageResource(R.drawable.star_select);
            ivGrade4.setImageResource(R.drawable.star_select);
            ivGrade5.setImageResource(R.drawable.star_select);
        }
    }
}
