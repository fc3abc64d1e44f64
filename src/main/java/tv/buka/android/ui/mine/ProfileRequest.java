/*
 * Runs the request an editing screen builds. It subscribes on the io scheduler, handles the reply
 * on the main thread, and closes the loading dialog it opened once the stream ends either way.
 * Callers pass the local preference key and value, which are written only when the reply is not a
 * nonzero error code.
 */
package tv.buka.android.ui.mine;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;

/**
 * Sends one change of the user's profile. On success the new value goes to the preference the mine
 * page shows (it reloads in onResume) and the editing screen closes; an error code is shown in a
 * dialog and the screen stays.
 */
class ProfileRequest {

    /**
     * spKey and value are written as given; value is an Object so callers can store a String or,
     * as for flag_password, an int.
     */
    static void save(final BaseActivity activity, Observable<String> request, final String spKey, final Object value) {
        activity.showLoadingDialog(activity.getString(R.string.QingQiuZhong));
        request.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        activity.closeLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String resp) throws Exception {
                        // A reply with no error code field, or with errorcode 0, counts as
                        // success.
                        if (ResponseJudge.isIncludeErrcode(resp)) {
                            BaseResult baseResult = JSON.parseObject(resp, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                activity.showDialog(GetMessageInternationalUtils.getMessage(activity, baseResult));
                                return;
                            }
                        }
                        // Written only after a successful reply, so a failed save leaves the old
                        // local value in place.
                        SPUtil.put(activity, spKey, value);
                        ToastUtils.showToast(activity, activity.getString(R.string.mine_saved));
                        activity.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable error) throws Exception {
                        // Network failures show only a toast, and the screen stays open for
                        // another try.
                        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
