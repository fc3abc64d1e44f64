/*
 * Binds a WeChat identity to an existing account and then logs in as that account. The click
 * checks that phone and password are non-empty, and binding posts them with wxUid, wxName and the
 * IMEI. A reply without an error code is parsed as UserInfoEntity and passed to connect. connect
 * drops any open signalling connection, reconnects as the returned user, and only after that
 * succeeds saves the user info and phone and opens MainActivity. Each step shows the loading
 * dialog and closes it in both outcomes.
 */
package tv.buka.android.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.ui.home.MainActivity;
import tv.buka.roomSdk.BukaRoomSDK;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.UserInfoEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * Binds a WeChat id not yet bound (extras wxUid, wxName) to an account given by phone and password,
 * then logs that account in as LoginActivity does and opens the main screen.
 */
public class WeiXinBindingActivity extends BaseActivity {
    @BindView(R.id.tv_wx_name)
    TextView tvWxName;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_pwd)
    EditText etPwd;

    /**
     * Both come from the launching intent and stay fixed for the screen; wxName is also shown in
     * the hint text.
     */
    private String wxUid;
    private String wxName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_binding);
        ButterKnife.bind(this);
        // mGson must be set before binding runs, since both reply branches parse with it.
        mGson = new Gson();
        wxUid = getIntent().getStringExtra("wxUid");
        wxName = getIntent().getStringExtra("wxName");
        tvWxName.setText(getString(R.string.weixin_binding_hint, wxName));
    }

    @OnClick(R.id.btn_binding)
    public void onViewClicked() {
        String phone = etPhone.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        // Only emptiness is checked here, with no phone format or password length check.
        if (TextUtils.isEmpty(phone)) {
            showDialog(getString(R.string.loginPhoneHint));
        } else if (TextUtils.isEmpty(pwd)) {
            showDialog(getString(R.string.MiMaBuNull));
        } else {
            binding(phone, pwd);
        }
    }

    private void binding(final String phone, String pwd) {
        showLoadingDialog(getString(R.string.DengLuZhong));
        ABukaApiClient.weixinBinding(wxUid, wxName, phone, pwd, PackageUtil.getIMEI(this))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        closeLoadingDialog();
                        // Any reply carrying an error code ends here. A nonzero code shows its
                        // message, and a zero code returns without logging in, so only a reply
                        // with no error code field reaches connect.
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult result = mGson.fromJson(s, BaseResult.class);
                            if (result.getErrorcode() != 0) {
                                showDialog(GetMessageInternationalUtils.getMessage(WeiXinBindingActivity.this, result));
                            }
                            return;
                        }
                        connect(mGson.fromJson(s, UserInfoEntity.class), phone);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        Toast.makeText(WeiXinBindingActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void connect(final UserInfoEntity entity, final String phone) {
        showLoadingDialog(getString(R.string.XinLinLianJieZhong));
        // Falls back to the phone number when the account's nickname is empty.
        String nickName = TextUtils.isEmpty(entity.getUser_nickname()) ? entity.getUser_phone_num() : entity.getUser_nickname();
        // An open connection is closed first, so the connect below is made as the bound account's
        // user id.
        if (BukaSDKManager.getConnectManager().isConnect()) {
            BukaSDKManager.getConnectManager().disconnect();
        }
        BukaRoomSDK.connect(this, entity.getUser_id(), nickName, new ReceiptListener() {
            @Override
            public void onSuccess(Object o) {
                closeLoadingDialog();
                // User info is saved only after signalling connects, so a failed connect leaves
                // this screen's stored login untouched.
                SPUtil.saveUserInfo(getApplicationContext(), entity);
                SPUtil.put(getApplicationContext(), "login_account_number", phone);
                startActivity(new Intent(WeiXinBindingActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onError(Object o) {
                closeLoadingDialog();
                // On failure the screen stays open, and submitting again repeats the binding
                // request.
                Toast.makeText(WeiXinBindingActivity.this, R.string.XinLinLianJieShibai_ChongXinLogin, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
