/*
 * Shows a centred modal popup that reports the result of a user authentication review and lets a
 * rejected user start over. The constructor builds the content once from the type flag. showPop
 * displays it and dims the host activity. Any dismissal restores full opacity, stores auth_window
 * = 1 in shared preferences and calls alterOpenwindow on the API client. On the rejected layout,
 * the alter button fetches the current auth info and opens PersonalEditActivity with it, then
 * closes the popup.
 */
package tv.buka.android.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import tv.buka.android.R;
import tv.buka.android.ui.authentication.PersonalEditActivity;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.GetAuthInfoResp;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;

public class UserAuthPop extends PopupWindow {
    /**
     * The window that is actually shown and dismissed; it is created once in init and reused by
     * showPop and disMissPop.
     */
    private PopupWindow mPopupWindow;
    private Activity context;
    /**
     * Chooses the content in init: 1 gives the approved image and texts, and any other value gives
     * the rejected ones with the alter button.
     */
    private int type;

    public UserAuthPop(Activity context, int type) {
        this.context = context;
        this.type = type;
        init();
    }
    public void showPop(View v){

        // Shows the window only when it is not already open, so a repeated call does not show it
        // twice; the background is dimmed either way.
        if(null != mPopupWindow && !mPopupWindow.isShowing()){
            mPopupWindow.showAtLocation(v, Gravity.CENTER,0, 0);
        }
        // Sets the activity window alpha to 0.3 behind the popup; the dismiss listener sets it
        // back to 1.
        backgroundAlpha(context,0.3f);
    }
    public void disMissPop(){
        if(null != mPopupWindow && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
    }
    private void init() {
        View convertView = LayoutInflater.from(context).inflate(R.layout.pop_user_auth, null);
        ImageView iv_close = convertView.findViewById(R.id.iv_close);

        ImageView iv_type = convertView.findViewById(R.id.iv_type);
        TextView tv_status = convertView.findViewById(R.id.tv_status);
        TextView tv_status_explain = convertView.findViewById(R.id.tv_status_explain);
        TextView tv_alter = convertView.findViewById(R.id.tv_alter);
        // With type 1 the alter button is INVISIBLE rather than GONE, so it keeps its space in the
        // layout but cannot be seen or tapped.
        if(type == 1){
            iv_type.setImageDrawable(context.getDrawable(R.drawable.user_auth_success));
            tv_status.setText(R.string.GongXi_ShenHeTongGuo);
            tv_status_explain.setText(R.string.RenZhenTongGuo_TiYanDuoGongNeng);
            tv_alter.setVisibility(View.INVISIBLE);
        }else{
            iv_type.setImageDrawable(context.getDrawable(R.drawable.user_auth_fail));
            tv_status.setText(R.string.BaoQian_ShenHeWieTongGuo);
            tv_status_explain.setText(R.string.RenZhenWieTongGuo_ChongXinShenHe);
            tv_alter.setVisibility(View.VISIBLE);
        }

        iv_close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The dismiss listener records auth_window and sends alterOpenwindow.
                disMissPop();
            }
        });
        tv_alter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                usercenterauthAuthInfo();
            }
        });
        // The size comes from the dp_250 and dp_390 dimension resources, converted to pixels and
        // truncated to int; the final true makes the window focusable.
        mPopupWindow = new PopupWindow(convertView, (int)context.getResources().getDimension(R.dimen.dp_250),  (int)context.getResources().getDimension(R.dimen.dp_390),true);
        mPopupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        // A non-null background together with outside-touchable lets a touch outside the popup, or
        // the back key, close it and so run the dismiss listener.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            //在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                // The window is already closing at this point, so the isShowing check in
                // disMissPop means the dismiss call is not repeated.
                disMissPop();
                SPUtil.put(context,"auth_window",1);
                alterOpenwindow();
                backgroundAlpha(context,1f);
            }
        });
    }
    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(Activity context, float bgAlpha){
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }
    /**
     * Requests the user's current auth info with the stored token (empty string if none) and the
     * device IMEI. The request runs on an IO thread and the result is delivered on the main
     * thread, so toasts and startActivity run on the UI thread.
     */
    private void usercenterauthAuthInfo(){
        ABukaApiClient.usercenterauthAuthInfo((String) SPUtil.get(context, "token", ""),PackageUtil.getIMEI(context)).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                }).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String body) throws Exception {
                // A body containing an error code is read as BaseResult, and only a nonzero code
                // is shown, as a localized message; a zero code does nothing.
                if (ResponseJudge.isIncludeErrcode(body)) {
                    BaseResult result = JSON.parseObject(body, BaseResult.class);
                    if (result.getErrorcode() != 0) {
                        ToastUtils.showToast(context,GetMessageInternationalUtils.getMessage(context, result));
                    }
                }else {
                    // Otherwise the body is parsed as GetAuthInfoResp and passed under the key
                    // getAuthInfoResp to PersonalEditActivity. The popup is then dismissed, which
                    // also runs the dismiss listener.
                    GetAuthInfoResp getAuthInfoResp = JSON.parseObject(body, GetAuthInfoResp.class);
                    if(getAuthInfoResp.getAuthType() == 1){
                        Intent intent = new Intent(context, PersonalEditActivity.class);
                        intent.putExtra("getAuthInfoResp", getAuthInfoResp);
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, PersonalEditActivity.class);
                        intent.putExtra("getAuthInfoResp", getAuthInfoResp);
                        context.startActivity(intent);
                    }
                    disMissPop();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable error) throws Exception {
                // Network or parse failures appear as a short toast with the exception message.
                Toast.makeText(context,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Sends 1 with the stored token and IMEI. A success body is ignored, and only a nonzero error
     * code or a failure is shown to the user.
     */
    private void alterOpenwindow(){
        ABukaApiClient.alterOpenwindow( 1,(String) SPUtil.get(context, "token", ""),PackageUtil.getIMEI(context)).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                }).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String body) throws Exception {
                if (ResponseJudge.isIncludeErrcode(body)) {
                    BaseResult result = JSON.parseObject(body, BaseResult.class);
                    if (result.getErrorcode() != 0){
                        Toast.makeText(context,GetMessageInternationalUtils.getMessage(context, result),Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable error) throws Exception {
                Toast.makeText(context,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

}
