/*
 * One form serves two account requests, chosen by the boolean extra read in onCreate: registration
 * shows the nickname field and password reset hides it. The submit click validates the phone and
 * password and builds the matching ABukaApiClient call with the device IMEI. submit runs that call
 * off the main thread and shows a loading dialog until the reply comes. A reply without a nonzero
 * error code stores the phone under login_account_number and closes the screen.
 */
package tv.buka.android.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;

/**
 * Registers a new account (extra register_or_forgotpassword true) or sets a new password for an
 * existing one (false). On success the phone is remembered for the login screen and this screen closes.
 */
public class RegisterOrForgotPwdActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_nickname)
    EditText etNickname;
    @BindView(R.id.et_pwd)
    EditText etPwd;

    /**
     * Set once in onCreate from the extra, defaulting to true when absent. It picks the title, the
     * nickname field's visibility, the request and the success toast.
     */
    private boolean isRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_forgot_pwd);
        ButterKnife.bind(this);
        isRegister = getIntent().getBooleanExtra("register_or_forgotpassword", true);
        tvTitle.setText(isRegister ? R.string.register_title : R.string.forgot_title);
        // GONE keeps the reset form free of the nickname's space, and the nickname's text is read
        // only on the register path.
        etNickname.setVisibility(isRegister ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.btn_submit)
    public void onViewClicked() {
        // Checks run in order and stop at the first failure: an empty phone, then a phone
        // PackageUtil.isMobileNO rejects, then a trimmed password under 6 characters. For example,
        // "  abc12  " trims to 5 characters and is refused.
        final String phone = etPhone.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showDialog(getString(R.string.loginPhoneHint));
        } else if (!PackageUtil.isMobileNO(phone)) {
            showDialog(getString(R.string.QingShuRu_ZhengQuePhone));
        } else if (pwd.length() < 6) {
            showDialog(getString(R.string.MiMaBuXiaoSix));
        } else {
            String imei = PackageUtil.getIMEI(this);
            // The nickname is sent trimmed and may be empty, since nothing validates it.
            Observable<String> call = isRegister
                    ? ABukaApiClient.userRegister(phone, pwd, etNickname.getText().toString().trim(), imei)
                    : ABukaApiClient.userResetPassword(phone, pwd, imei);
            submit(call, phone);
        }
    }

    private void submit(Observable<String> call, final String phone) {
        showLoadingDialog(getString(R.string.QingQiuZhong));
        // The request runs on the io scheduler and the reply is handled on the main thread, where
        // the dialog and views may be touched.
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        closeLoadingDialog();
                        // A reply with no error code field, or with errorcode 0, counts as
                        // success. Only a nonzero code shows the localized message and keeps the
                        // screen open.
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult result = JSON.parseObject(s, BaseResult.class);
                            if (result.getErrorcode() != 0) {
                                showDialog(GetMessageInternationalUtils.getMessage(RegisterOrForgotPwdActivity.this, result));
                                return;
                            }
                        }
                        // Saved before finish, under the same key WeiXinBindingActivity writes
                        // after its login.
                        SPUtil.put(getApplicationContext(), "login_account_number", phone);
                        Toast.makeText(RegisterOrForgotPwdActivity.this, isRegister ? R.string.register_success : R.string.forgot_success,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        // Network and parse failures land here, and the screen stays open so the
                        // user can submit again.
                        Toast.makeText(RegisterOrForgotPwdActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
