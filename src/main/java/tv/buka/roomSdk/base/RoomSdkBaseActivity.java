/*
 * Each screen takes TAG from its class name in onCreate. When isAddConnectListener is true, it
 * registers a listener that shows a reconnect loading dialog on disconnect, closes it on
 * reconnect, and shows an alert when the session is taken over elsewhere. onDestroy closes every
 * dialog and removes the listener under the same flag that added it, so adding and removing stay
 * paired.
 */
package tv.buka.roomSdk.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.util.ConstantUtil;
import tv.buka.roomSdk.view.alertview.AlertView;
import tv.buka.roomSdk.view.alertview.OnItemClickListener;
import tv.buka.roomSdk.view.loadingview.LoadingDialog;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.listener.ConnectListener;

/**
 * Base of the room SDK screens: the room's TAG and Gson, alert and loading dialogs, and the
 * long-connection state. A screen opened through BukaRoomSDK sets ConstantUtil.isRemoveConnectListener
 * first and registers its own ConnectListener, so this one is then left out.
 */
public class RoomSdkBaseActivity extends AppCompatActivity {
    protected String TAG;
    protected Gson mGson;
    protected AlertView mAlertView;
    protected AlertView mDoubleBtnAlertView;
    protected LoadingDialog mLoadingDialog;
    /**
     * This is read when the instance is created, so changing ConstantUtil.isRemoveConnectListener
     * afterwards does not affect a screen already open.
     */
    protected boolean isAddConnectListener = !ConstantUtil.isRemoveConnectListener; // 是否要加入长连接的observer

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        if (isAddConnectListener)
            BukaSDKManager.getConnectManager().addListener(mConnectListener);
    }

    @Override
    protected void onDestroy() {
        // All three dialogs are closed while the activity still exists, so none stays showing
        // after it is destroyed.
        closeDialog();
        closeDoubleBtnDialog();
        closeLoadingDialog();
        super.onDestroy();
        if (isAddConnectListener)
            BukaSDKManager.getConnectManager().removeListener(mConnectListener);
    }

    public void showDialog(String msg) {
        // Each call builds a new AlertView and overwrites mAlertView, so closeDialog reaches only
        // the latest one.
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

    /**
     * 显示一个双按钮的Dialog，避免弹框重复
     */
    protected void showDoubleBtnDialog(String destructiveText, String cancelText, String title, OnItemClickListener listener) {
        // This is held apart from mAlertView, so closeDialog and closeDoubleBtnDialog each dismiss
        // only their own kind.
        mDoubleBtnAlertView = new AlertView.Builder().setContext(this)
                .setDestructive(destructiveText).setCancelText(cancelText).setTitle(title)
                .setStyle(AlertView.Style.Alert).setOthers(null).setOnItemClickListener(listener)
                .build();
        mDoubleBtnAlertView.show();
    }

    protected void closeDoubleBtnDialog() {
        if (mDoubleBtnAlertView != null && mDoubleBtnAlertView.isShowing())
            mDoubleBtnAlertView.dismiss();
    }

    protected void closeDialog() {
        if (mAlertView != null && mAlertView.isShowing())
            mAlertView.dismiss();
    }

    public void showLoadingDialog(String msg) {
        // Created on first use and then reused, so repeated disconnects update one dialog's
        // message instead of stacking dialogs.
        if (mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setMessage(msg).show();
    }

    public void closeLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    /**
     * As a field initializer it exists before onCreate, so it is never null when registered there.
     */
    private ConnectListener mConnectListener = new ConnectListener() {
        @Override
        public void onSessionDisconnected() {
            showLoadingDialog(getString(R.string.connection_reconnect));
        }

        @Override
        public void onSessionConnected() {
            closeLoadingDialog();
        }

        @Override
        public void onSessionOff() {
            showDialog(getString(R.string.other_login));
        }

        // Packet loss and server list changes are ignored here.
        @Override
        public void onSessionPackageLost() {
        }

        @Override
        public void onServerArrChanged() {
        }
    };
}
