/*
 * Base screen class that sets TAG to the subclass's simple name and reports session and page
 * events to analytics. It holds one alert, one two-button alert and one loading dialog for
 * subclasses to reuse. It also reacts to SDK connection events while the screen is active. The
 * connection listener is added in onCreate and onRestart and removed in onStop and onDestroy, so
 * it is registered from create or restart until stop. A session drop shows a loading dialog,
 * reconnecting closes it, and a session-off event logs the user out and sends them to
 * LoginActivity.
 */
package tv.buka.android.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import tv.buka.android.R;
import tv.buka.android.ui.login.LoginActivity;
import tv.buka.roomSdk.util.ConstantUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.view.alertview.AlertView;
import tv.buka.roomSdk.view.alertview.OnItemClickListener;
import tv.buka.roomSdk.view.loadingview.LoadingDialog;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.listener.ConnectListener;

public class BaseActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate, so it is null before that point.
     */
    protected String TAG;
    protected Gson mGson;
    protected AlertView mAlertView;
    protected AlertView mDoubleBtnAlertView;
    protected LoadingDialog mLoadingDialog;
    /**
     * When false, page start and end are not reported, while onResume and onPause are still
     * reported.
     */
    protected boolean isAcitivty = true; // 是否是activity
    /**
     * Read at construction; a subclass must settle it before super.onCreate, or adds and removes
     * of the listener will not pair up.
     */
    protected boolean isAddConnectListener = !ConstantUtil.isRemoveConnectListener; // 是否要加入长连接的observer
    /**
     * Set on the first session drop and used to decide whether a reconnect shows the success
     * toast.
     */
    private boolean isSessionDisconnected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is set before the listener is added because the listener's callbacks log with it.
        TAG = getClass().getSimpleName();
        LogUtil.d(TAG, "onCreate");
        if (isAddConnectListener)
            BukaSDKManager.getConnectManager().addListener(mConnectListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (isAcitivty)
            MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (isAcitivty)
            MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and their references dropped before the activity is torn down.
        closeDialog();
        mAlertView = null;
        closeLoadingDialog();
        mLoadingDialog = null;
        super.onDestroy();
        if (isAddConnectListener)
            BukaSDKManager.getConnectManager().removeListener(mConnectListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This re-adds what onStop removed, so a stopped screen gets no connection events until it
        // restarts.
        if (isAddConnectListener)
            BukaSDKManager.getConnectManager().addListener(mConnectListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isAddConnectListener)
            BukaSDKManager.getConnectManager().removeListener(mConnectListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean exist = true;
        // Only the first back press (repeat count 0) is checked, and only mAlertView is checked,
        // not the two-button or loading dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mAlertView != null && mAlertView.isShowing()) {
                mAlertView.dismiss();
                exist = false;
            }
        }
        // When an alert was dismissed, false is returned without calling super, so that back press
        // does not finish the activity.
        return exist ? super.onKeyDown(keyCode, event) : exist;
    }

    /**
     * @param msg 显示弹框字符串
     */
    public void showDialog(String msg) {
        // The field is replaced without dismissing any alert already showing, so closeDialog
        // reaches only the latest one.
        mAlertView = new AlertView.Builder().setContext(this)
                .setDestructive(getString(R.string.Sure)).setTitle(msg)
                .setStyle(AlertView.Style.Alert).setOthers(null)
                .build();
        mAlertView.show();
    }

    public void showDialogListener(String msg, OnItemClickListener onItemClickListener) {
        mAlertView = new AlertView.Builder().setContext(this).setDestructive(getString(R.string.Sure)).setTitle(msg)
                .setStyle(AlertView.Style.Alert).setOthers(null).setOnItemClickListener(onItemClickListener)
                .build();
        mAlertView.show();
    }

    protected void showbtnDialog(){
        new AlertView.Builder().setContext(this)
                    .setDestructive(getString(R.string.Sure)).setCancelText("abb").setTitle("lll")
                .setStyle(AlertView.Style.Alert).setOthers(null)
                .build();
    }

    /**
     * 显示一个双按钮的Dialog，避免弹框重复
     */
    protected void showDoubleBtnDialog(String destructiveText, String cancelText, String title, OnItemClickListener listener) {
        // The previous two-button alert is not dismissed here, so callers should call
        // closeDoubleBtnDialog first to avoid stacking alerts.
        mDoubleBtnAlertView = new AlertView.Builder().setContext(this)
                .setDestructive(destructiveText).setCancelText(cancelText).setTitle(title)
                .setStyle(AlertView.Style.Alert).setOthers(null).setOnItemClickListener(listener)
                .build();
        mDoubleBtnAlertView.show();
    }

    /**
     * 关闭双按钮Dialog，避免弹框重复
     */
    protected void closeDoubleBtnDialog() {
        if (mDoubleBtnAlertView != null && mDoubleBtnAlertView.isShowing())
            mDoubleBtnAlertView.dismiss();
    }

    /**
     * @param msg 显示Alert_Cross样式弹框字符串
     */
    protected void showDialogCrossScreen(String msg) {
        mAlertView = new AlertView.Builder().setContext(this)
                .setDestructive(getString(R.string.Sure)).setTitle(msg)
                .setStyle(AlertView.Style.Alert_Cross).setOthers(null)
                .build();
        mAlertView.show();
    }

    /**
     * 关闭Dialog，避免弹框重复
     */
    protected void closeDialog() {
        if (mAlertView != null && mAlertView.isShowing())
            mAlertView.dismiss();
    }

    /**
     * @param msg 显示加载中Dialog
     */
    public void showLoadingDialog(String msg) {
        // The loading dialog is created once and reused; each call only changes its message.
        if (mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setMessage(msg).show();
    }

    /**
     * 关闭加载中Dialog
     */
    public void closeLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    private ConnectListener mConnectListener = new ConnectListener() {

        @Override
        public void onSessionDisconnected() {
            // This flag is not cleared in this class, so after the first drop every later
            // onSessionConnected also shows the success toast.
            isSessionDisconnected = true;
            LogUtil.e(TAG, "ConnectListener - onSessionDisconnected - ");
            showLoadingDialog(getString(R.string.connection_reconnect));
        }

        @Override
        public void onSessionOff() {
            // The user is logged out and the connection is closed before the dialog appears, so
            // confirming only has to navigate.
            SPUtil.logout(BaseActivity.this);
            BukaSDKManager.getConnectManager().disconnect();
            showDialogListener(getString(R.string.other_login), new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    SPUtil.logout(BaseActivity.this);
                    MobclickAgent.onProfileSignOff();
                    Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return to
                    // the logged-out screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void onSessionPackageLost() {

        }

        @Override
        public void onSessionConnected() {
            LogUtil.e(TAG, "ConnectListener - onSessionConnected - ");
            // Closes the loading dialog on every connect, whether or not a drop came first.
            closeLoadingDialog();
            if (isSessionDisconnected)
                Toast.makeText(BaseActivity.this, R.string.xinlin_Success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onServerArrChanged() {
        }
    };
}
