/*
 * Runs the login screen, which offers either an account and password login or a WeChat
 * authorization through the UMeng share API. Both paths call the server on an IO thread, handle
 * the reply on the main thread, and parse it either as an error result or as a UserInfoEntity
 * whose num_type picks the next step. A num_type of 0 or 1 leads to connect(), which opens the
 * room SDK connection and, on success, saves the user and account and moves on to MainActivity. A
 * WeChat uid that is not yet bound goes instead to WeiXinBindingActivity. The activity also
 * restores the saved account and password, toggles password visibility from the field's right
 * icon, and hides entries according to ChangeLogoSetUtils flags.
 */
package tv.buka.android.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.ui.home.MainActivity;
import tv.buka.roomSdk.BukaRoomSDK;
import tv.buka.roomSdk.ChangeLogoSetUtils;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.UserInfoEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity {
    @BindView(R.id.tv_phone)
    EditText mTvPhone;
    @BindView(R.id.tv_pwd)
    EditText mTvPwd;
    @BindView(R.id.tv_forgot_password)
    TextView mTvForgotPassword;
    @BindView(R.id.tv_register)
    TextView mTvRegister;
    @BindView(R.id.btn_login)
    Button mBtnLogin;
    @BindView(R.id.iv_weixin)
    ImageView mIvWeixin;
    @BindView(R.id.ll_wx)
    LinearLayout llWx;
    /**
     * Holds the trimmed password from the last checkInput() call; the local of the same name in
     * onCreate shadows it and does not set it.
     */
    private String pwd = "";
    private int psdType = 1;//1:代表密文 2:代表明文

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        ImmersionBar.with(this).transparentStatusBar().transparentNavigationBar().transparentBar().init();
        // mGson and TAG are inherited fields and must be set before any response is parsed or
        // logged.
        mGson = new Gson();
        TAG = getClass().getSimpleName();
        // Pre-fills the last account that connect() stored on success; a missing key yields the
        // empty default, which leaves the field blank.
        String phone = (String) SPUtil.get(this, "login_account_number", "");
        if (!TextUtils.isEmpty(phone)) {
            mTvPhone.setText(phone);
        }
        // Any saved password is pre-filled here, and connect() removes that key after a successful
        // login.
        String pwd = (String) SPUtil.get(this, "password", "");
        if (!TextUtils.isEmpty(pwd)) {
            mTvPwd.setText(pwd);
        }

        initRegisterColor();
        editTextFocusListener();
        setPsdHint();
        // Each flag acts on its own: isStart hides the WeChat row with GONE, while customized
        // login uses INVISIBLE, so the forgot and register links keep their layout space.
        if (ChangeLogoSetUtils.isStart) {
            llWx.setVisibility(View.GONE);
        }
        //是否定制登录
        if (ChangeLogoSetUtils.isCustomizedLogin) {
            mTvForgotPassword.setVisibility(View.INVISIBLE);
            mTvRegister.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 监听 edittext 是否获得焦点 并改变焦点下的背景颜色
     */
    private void editTextFocusListener() {
        // Each field's listener sets the backgrounds of both fields, so focus moving between them
        // restyles the pair.
        mTvPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTvPhone.setBackgroundResource(R.drawable.shape_read_line);
                    mTvPwd.setBackgroundResource(R.drawable.shape_black_line);
                } else {
                    mTvPhone.setBackgroundResource(R.drawable.shape_black_line);
                    mTvPwd.setBackgroundResource(R.drawable.shape_read_line);
                }
            }
        });

        mTvPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTvPhone.setBackgroundResource(R.drawable.shape_black_line);
                    mTvPwd.setBackgroundResource(R.drawable.shape_read_line);
                } else {
                    mTvPhone.setBackgroundResource(R.drawable.shape_read_line);
                    mTvPwd.setBackgroundResource(R.drawable.shape_black_line);
                }
            }
        });
    }

    /**
     * 明文密文切换
     */
    private void setPsdHint() {
        // The touch handler treats the right compound drawable (index 2 is the end slot) as a
        // show/hide button.
        mTvPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = mTvPwd.getCompoundDrawables()[2];
                if (drawable == null) {
                    // With no right icon there is no button area, so the touch goes on to the
                    // EditText.
                    return false;
                }
                // Toggling only on ACTION_UP makes one tap switch the mode once rather than on
                // both down and up.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The hit area is the strip at the right edge as wide as the icon: with a width of
                // 600, right padding of 20 and an icon 40 wide, only x greater than 540 counts.
                if (event.getX() > mTvPwd.getWidth() - mTvPwd.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    if (TextUtils.isEmpty(mTvPwd.getText().toString().trim())) {
                        // With an empty field the tap is consumed and the mode stays as it is.
                        return true;
                    } else {
                        // Both compound drawables are reset together, since setCompoundDrawables
                        // replaces all four sides and the left icon would otherwise be lost;
                        // bounds must be set first or the drawables do not draw.
                        Drawable drawablesLeft = getResources().getDrawable(R.drawable.login_pwd_icon);
                        drawablesLeft.setBounds(0, 0, drawablesLeft.getMinimumWidth(), drawablesLeft.getMinimumHeight());
                        // psdType 1 switches to plain text and the open icon; psdType 2 switches
                        // back to masked text and the closed icon, so each tap flips between the
                        // two.
                        if (psdType == 1) {
                            Drawable drawablesRight = getResources().getDrawable(R.drawable.pwd_icon_open);
                            drawablesRight.setBounds(0, 0, drawablesRight.getMinimumWidth(), drawablesRight.getMinimumHeight());
                            mTvPwd.setCompoundDrawables(drawablesLeft, null, drawablesRight, null);
                            mTvPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            psdType = 2;
                        } else {
                            Drawable drawablesRight = getResources().getDrawable(R.drawable.pwd_icon_close);
                            drawablesRight.setBounds(0, 0, drawablesRight.getMinimumWidth(), drawablesRight.getMinimumHeight());
                            mTvPwd.setCompoundDrawables(drawablesLeft, null, drawablesRight, null);
                            mTvPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            psdType = 1;
                        }


                    }
                }
                // Returning false after a toggle still lets the EditText handle the touch for
                // focus and cursor placement.
                return false;
            }
        });
    }

    /**
     * Receives the result of the WeChat platform-info request made in onViewClicked; only a
     * completed request reaches the server.
     */
    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The uid and name keys are stored in fields, because weixinLogin() and the binding
            // screen read them from there.
            wxUid = data.get("uid");
            wxName = data.get("name");
            Log.i("wxauth", "uid:" + wxUid);
            Log.i("wxauth", "name:" + wxName);
            weixinLogin();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // A failure shows the throwable's message after the failure text; a cancel shows only
            // a fixed message.
            Toast.makeText(LoginActivity.this, getString(R.string.ShiBai) + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LoginActivity.this, R.string.QuXiaoLa, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 设置不同颜色
     */
    private void initRegisterColor() {
        // The last four characters of the string are colored, which assumes the resource is at
        // least four characters long.
        String str = getString(R.string.loginRegister);
        SpannableStringBuilder s = new SpannableStringBuilder(str);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#CD3131")), str.length() - 4, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvRegister.setText(s);
    }

    @OnClick({R.id.tv_forgot_password, R.id.btn_login, R.id.tv_register,R.id.iv_weixin})
    public void onViewClicked(View view) {
        // The forgot-password and register links open the same activity, told apart by the boolean
        // extra: true for register, false for forgot password.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_forgot_password:
                intent.setClass(this, RegisterOrForgotPwdActivity.class);
                intent.putExtra("register_or_forgotpassword", false);
                startActivity(intent);
                break;

            case R.id.btn_login:
                checkInput();
                break;

            case R.id.tv_register:
                intent.setClass(this, RegisterOrForgotPwdActivity.class);
                intent.putExtra("register_or_forgotpassword", true);
                startActivity(intent);
                break;

            case R.id.iv_weixin:
                // Only starts the authorization; the rest of the WeChat flow runs in
                // umAuthListener's onComplete.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
        }
    }

    /**
     * 检查输入
     */
    private void checkInput() {
        String phone = mTvPhone.getText().toString().trim();
        pwd = mTvPwd.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showDialog(getString(R.string.loginPhoneHint));
        } else if (PackageUtil.isNumeric(phone) && phone.length() == 11) {
            if (!PackageUtil.isMobileNO(phone)) {
                showDialog(getString(R.string.QingShuRu_ZhengQuePhone));
            } else if (TextUtils.isEmpty(pwd)) {
                showDialog(getString(R.string.MiMaBuNull));
            } else if (pwd.length() < 6) {
                showDialog(getString(R.string.MiMaBuXiaoSix));
            } else {
                login(phone, pwd);
            }
        } else if (TextUtils.isEmpty(pwd)) {
            showDialog(getString(R.string.MiMaBuNull));
        } else if (pwd.length() < 6) {
            showDialog(getString(R.string.MiMaBuXiaoSix));
        } else {
            login(phone, pwd);
        }

    }
    //判断微信授权有没有绑定用户
    private String wxUid;
    /**
     * Both fields are filled by umAuthListener's onComplete before weixinLogin() runs.
     */
    private String wxName;
    private void weixinLogin(){
        // doAfterTerminate closes the loading dialog after either a success or an error; the error
        // consumer also closes it directly.
        showLoadingDialog(getString(R.string.DengLuZhong));
        ABukaApiClient.weixinLogin(wxUid,PackageUtil.getIMEI(this))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        closeLoadingDialog();
                    }
                })
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        LogUtil.e("checkWeixinBinding", s);
                        // A reply that carries an error code means the WeChat uid has no bound
                        // user, so a nonzero code hands the uid and name to the binding screen and
                        // ends this one; a code of 0 does nothing.
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult result = mGson.fromJson(s, BaseResult.class);
                            if (result.getErrorcode() != 0) {
                                Intent intents = new Intent(LoginActivity.this,WeiXinBindingActivity.class);
                                intents.putExtra("wxUid",wxUid);
                                intents.putExtra("wxName",wxName);
                                startActivity(intents);
                                finish();
                            }
                        } else {
                            UserInfoEntity user = mGson.fromJson(s, UserInfoEntity.class);
                            int numType = user.getNum_type();
                            // Values 0 and 1 share one path, 2 shows a failure toast, and any
                            // other value does nothing.
                            switch (numType) {
                                case 0: //0 代表存在该用户 ，把所有东西都返回了
                                case 1: //1,代表是注册进来的,
                                    // The WeChat path takes the phone number from the server's
                                    // user record, because the user typed none.
                                    connect(user, user.getUser_phone_num());
                                    break;
                                case 2: //2,代表登录失败
                                    ToastUtils.showToast(LoginActivity.this, getString(R.string.DengLuShiBai));
                                    break;
                            }
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        LogUtil.e("userLogin", "login error :" + throwable.getMessage(), throwable);
                        Toast.makeText(LoginActivity.this,throwable.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 登录接口
     */
    private void login(String phone, String pwd) {
        showLoadingDialog(getString(R.string.DengLuZhong));
        String captcha = "";//验证码
        // The captcha is sent empty, so this call logs in by password only.
        ABukaApiClient.userLogin(phone, captcha, pwd, PackageUtil.getIMEI(this))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        closeLoadingDialog();
                    }
                })
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        LogUtil.e("userLogin", s);
                        // Server errors are shown in a dialog with a localized message picked from
                        // the result; a code of 0 is ignored.
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult result = mGson.fromJson(s, BaseResult.class);
                            if (result.getErrorcode() != 0) {
                                showDialog(GetMessageInternationalUtils.getMessage(LoginActivity.this, result));
                            }
                        } else {
                            UserInfoEntity user = mGson.fromJson(s, UserInfoEntity.class);
                            int numType = user.getNum_type();
                            switch (numType) {
                                case 0: //0 代表存在该用户 ，把所有东西都返回了
                                case 1: //1,代表是注册进来的,
                                    // The typed phone, not the one in the server record, is passed
                                    // on, so the account stored after success is what the user
                                    // entered.
                                    connect(user, phone);
                                    break;
                                case 2: //2,代表登录失败
                                    ToastUtils.showToast(LoginActivity.this, getString(R.string.DengLuShiBai));
                                    break;
                            }
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        LogUtil.e("userLogin", "login error :" + throwable.getMessage(), throwable);
                        Toast.makeText(LoginActivity.this, R.string.LoginShiBaiChongXinLogin, Toast.LENGTH_SHORT).show();
                        // Besides the toast, a network or parse failure is sent to the push log
                        // together with the phone and device IMEI.
                        BukaPushLogUtil.userLogin(LoginActivity.this, throwable, phone, "", "", PackageUtil.getIMEI(LoginActivity.this));

                    }
                });


    }


    /**
     * im连接服务器
     *
     * @param entity
     */
    private void connect(final UserInfoEntity entity, final String phone) {

        // This dialog replaces the login dialog after the request completes; the SDK callbacks
        // close it.
        showLoadingDialog(getString(R.string.XinLinLianJieZhong));

        String nickName;
        // An empty nickname falls back to the user's phone number as the display name.
        if (!TextUtils.isEmpty(entity.getUser_nickname())) {
            nickName = entity.getUser_nickname();
        } else {
            nickName = entity.getUser_phone_num();
        }
        // Any live connection is dropped first, so the new connect always starts without a
        // connection from an earlier user.
        if (BukaSDKManager.getConnectManager().isConnect()) {
            BukaSDKManager.getConnectManager().disconnect();
        }
        BukaRoomSDK.connect(this, entity.getUser_id(), nickName, new ReceiptListener() {
            @Override
            public void onSuccess(Object o) {
                closeLoadingDialog();
                // Success stores the user info, removes the saved password, records the UMeng
                // sign-in by user id and saves the account for pre-filling, then opens
                // MainActivity and finishes this screen.
                SPUtil.saveUserInfo(getApplicationContext(), entity);
                SPUtil.remove(getApplicationContext(), "password");

                MobclickAgent.onProfileSignIn(String.valueOf(entity.getUser_id()));

                SPUtil.put(getApplicationContext(), "login_account_number", phone);
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Object o) {
                // On error the user stays on this screen and can log in again; nothing is saved.
                closeLoadingDialog();
                LogUtil.e(TAG, "BukaSDKManager.getConnectManager().connect");
                Toast.makeText(LoginActivity.this, R.string.XinLinLianJieShibai_ChongXinLogin, Toast.LENGTH_SHORT).show();
            }
        });
    }





    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
