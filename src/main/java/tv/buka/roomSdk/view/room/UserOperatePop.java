/*
 * Shows a small window with a user's name and three actions: award, shift out and cancel. This
 * class configures itself as the PopupWindow, sizing to its content and using a transparent
 * background. Tapping award or shift out calls the matching OnWindowItemClickListener method and
 * then dismisses, while cancel only dismisses. The root view also closes the window on a release
 * above the content area or on the back key.
 */
package tv.buka.roomSdk.view.room;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import tv.buka.roomSdk.R;

public class UserOperatePop extends PopupWindow implements View.OnTouchListener, View.OnKeyListener, View.OnClickListener {

    private View rootView;
    private Context mContext;

    public interface OnWindowItemClickListener {
        public void onclickAward();//奖励

        public void onClickShifrOut();//转出
    }

    /**
     * Must be set through setOnWindowItemClickListener before award or shift out is tapped, since
     * onClick calls it without a null check.
     */
    private OnWindowItemClickListener listener;

    public UserOperatePop(Context context, String name) {
        mContext = context;

        //用于实例化一个布局为View对象
        LayoutInflater inflater = LayoutInflater.from(context);

        //把布局文件转换为View对象
        rootView = inflater.inflate(R.layout.pop_user_operate, null);

        //整个弹出窗体视图内容设置为转换的View对象
        setContentView(rootView);

        //查找布局的控件
        rootView.findViewById(R.id.tv_award).setOnClickListener(this);
        rootView.findViewById(R.id.tv_shift_out).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancle).setOnClickListener(this);

        //设置宽高自适应xml文件布局
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置popupWindow 获取焦点
        setFocusable(true);

        //设置弹出窗体动画效果
        setAnimationStyle(R.style.MyPopupWindow_anim_style);

        //转换为View对象变量，并重写其MOTION和KEY监听器
        rootView.setOnTouchListener(this);
        rootView.setOnKeyListener(this);
        rootView.setFocusable(true);
        // The root view takes focus even in touch mode, so onKey receives the back key.
        rootView.setFocusableInTouchMode(true);

        //用新的颜色透明变量dw构建PopupWindow的背景
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);

        TextView tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_name.setText(name);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        //获取窗体内容区域的顶部位置
        int height = rootView.findViewById(R.id.linearlayout_window).getTop();

        //获取Y坐标，用来判断是否执行onDismiss事件
        int y = (int) event.getY();

        //如果窗体被单击并且不在窗体内部，弹出窗体消失
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // y is relative to the root view; with the content top at 200, lifting at y 150
            // dismisses and lifting at 250 does not.
            if (y < height) {
                dismiss();
            }
        }
        // Returns true for every event, so the root view consumes all touches it receives.
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // 如果返回键被按下并且弹出窗体在显示则让弹窗体消失
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            dismiss();
            // Consumes only the back key while showing; other keys return false and get normal
            // handling.
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_award) {
            // The listener is notified before the window is dismissed.
            listener.onclickAward();
            dismiss();
        } else if (i == R.id.tv_shift_out) {
            listener.onClickShifrOut();
            dismiss();
        } else if (i == R.id.tv_cancle) {
            dismiss();
        }
    }

    public void setOnWindowItemClickListener(OnWindowItemClickListener listener) {
        this.listener = listener;
    }
}
