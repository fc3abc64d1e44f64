/*
 * Dialog helpers for fragments that mirror those in BaseActivity: one alert, one two-button alert
 * and one lazily created loading dialog, all shown through the host activity. There are no
 * lifecycle hooks here, so subclasses must close these dialogs themselves, and TAG is never
 * assigned in this class.
 */
package tv.buka.android.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import tv.buka.android.R;
import tv.buka.roomSdk.view.alertview.AlertView;
import tv.buka.roomSdk.view.alertview.OnItemClickListener;
import tv.buka.roomSdk.view.loadingview.LoadingDialog;

public abstract class BaseFragment extends Fragment {
    /**
     * Never assigned here; it stays null unless a subclass sets it.
     */
    protected String TAG;
    protected AlertView mAlertView;
    protected AlertView mDoubleBtnAlertView;
    protected LoadingDialog mLoadingDialog;

    /**
     * 弹框提示
     */
    protected void showDialog(String msg) {
        // getActivity() is null when the fragment is not attached, so call this only while it is
        // attached.
        mAlertView = new AlertView.Builder().setContext(getActivity())
                .setDestructive(getString(R.string.Sure)).setTitle(msg)
                .setStyle(AlertView.Style.Alert).setOthers(null)
                .build();
        mAlertView.show();
    }

    /**
     * 显示一个双按钮的Dialog，避免弹框重复
     */
    protected void showDoubleBtnDialog(String destructiveText, String cancelText, String title, OnItemClickListener listener) {
        // Replacing the field does not dismiss an earlier two-button alert, so callers should
        // close it first.
        mDoubleBtnAlertView = new AlertView.Builder().setContext(getActivity())
                .setDestructive(destructiveText).setCancelText(cancelText).setTitle(title)
                .setStyle(AlertView.Style.Alert).setOthers(null).setOnItemClickListener(listener)
                .build();
        mDoubleBtnAlertView.show();
    }

    /**
     * 关闭Dialog，避免弹框重复
     */
    protected void closeDialog() {
        if (mAlertView != null && mAlertView.isShowing())
            mAlertView.dismiss();
    }

    /**
     * 关闭双按钮Dialog，避免弹框重复
     */
    protected void closeDoubleBtnDialog() {
        if (mDoubleBtnAlertView != null && mDoubleBtnAlertView.isShowing())
            mDoubleBtnAlertView.dismiss();
    }

    /**
     * @param msg 显示加载中Dialog
     */
    protected void showLoadingDialog(Context mContext, String msg) {
        // The context is used only on first creation; later calls reuse the dialog built with that
        // first context.
        if (mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(mContext);
        mLoadingDialog.setMessage(msg).show();
    }

    /**
     * 关闭加载中Dialog
     */
    protected void closeLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }
}
