/*
 * The personal "mine" tab shows the cached profile and links to the profile, password, avatar,
 * settings and verification screens. Each init, run from onCreateView and again on every resume,
 * reads the profile from preferences. It sets which rows show from the account type and the global
 * customization flags, loads the avatar and, unless custom verification is on, asks the server for
 * the verification state. That state is kept in authStatus and drives both the labels and where
 * taps on the VIP label and the verification row lead. Status 2 chains a VIP-info request. Each
 * request is made on the IO scheduler, handled on the main thread, and closes the loading dialog
 * when it ends.
 */
package tv.buka.android.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Priority;
import com.gyf.barlibrary.ImmersionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONObject;

import tv.buka.android.R;
import tv.buka.android.base.BaseFragment;
import tv.buka.android.ui.authentication.AuditActivity;
import tv.buka.android.ui.authentication.AuditFailureActivity;
import tv.buka.android.ui.authentication.AuthenticationActivity;
import tv.buka.android.ui.authentication.MechanismAuthenticationInformationActivity;
import tv.buka.android.ui.authentication.PersonalAuthenticationInformationActivity;
import tv.buka.android.util.CityUtils;
import tv.buka.roomSdk.ChangeLogoSetUtils;
import tv.buka.roomSdk.GlideApp;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CategoryProjectItem;
import tv.buka.roomSdk.entity.GetAuthInfoResp;
import tv.buka.roomSdk.entity.VipInfoResp;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;

/**
 * using to personal mine
 */

public class MineFragment extends BaseFragment {

    /**
     * Set in onCreateView from the runtime class name and used as the log tag for request errors.
     */
    private String TAG;
    /**
     * The host activity, set in onCreateView; mContext below comes from onAttach instead, and both
     * are used for preference reads.
     */
    private Context context;

    /**
     * Created in each init, re-applied when the fragment is shown again and destroyed in onDetach.
     */
    private ImmersionBar mImmersionBar;
    private Context mContext;
    /**
     * Copies of the cached profile, re-read from preferences on every init.
     */
    private String mPhoneNumber;
    private String mName;
    private String mIntro;
    private String mAvatar;
    //0 未认证、1 审核中、2 已认证、3及以上 认证失败
    private int authStatus = 0;

    /**
     * Returned by ButterKnife.bind; released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * The server's "info" text when authStatus is 3 or more, passed as the "info" extra to the
     * failure screen; null until such a response arrives.
     */
    private String authFailInfo;
    /**
     * member_id from the VIP response; only stored in this fragment.
     */
    private int vipGrade;
    //我的界面
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.tv_nick_name)
    TextView mTvNickName;
    @BindView(R.id.tv_account)
    TextView mTvAccount;
    @BindView(R.id.tv_top_name)
    TextView mTvTopName;
    @BindView(R.id.tv_vip)
    TextView mTvVip;
    @BindView(R.id.tv_vip_end_time)
    TextView mTvVipEndTime;
    @BindView(R.id.rl_user_authentication)
    RelativeLayout mRlUserAuthentication;
    @BindView(R.id.tv_user_authentication)
    TextView mTvUserAuthentication;
    @BindView(R.id.rl_account_balance)
    RelativeLayout mRlAccountBalance;
    @BindView(R.id.rl_modify_nick_name)
    RelativeLayout mRlModifyNickName;
    @BindView(R.id.rl_modify_pwd)
    RelativeLayout mRlModifyPwd;
    @BindView(R.id.rl_personal_profile)
    RelativeLayout mRlPersonalProfile;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.tv_account_balance)
    TextView mTvAccountBalance;
    @BindView(R.id.relativeLayout4)
    RelativeLayout relativeLayout4;
    @BindView(R.id.tv_personal_profile)
    TextView mTvPersonalProfile;
    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.tv_pwd)
    TextView tvPwd;

    public MineFragment() {
        // Required empty public constructor
    }

    /**
     * 当需要传递参数时，尽量使用该方法创建该 fragment 对象，返回 MineFragment 对象
     */
    public static MineFragment newInstance() {
        // Takes no arguments, so it builds the same fragment as the constructor.
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 将该 fragment 关联到一个布局文件中
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Views must be bound before init, which writes to them.
        unbinder = ButterKnife.bind(this, view);
        TAG = getClass().getSimpleName();
        // init and the requests read this context, so it is set first.
        context = getActivity();
        init();

        //调整标题的顶部间距
        tvBarTitle.setPadding(0, (int) context.getResources().getDimension(R.dimen.dp_30), 0, 0);
        allCategory();
        return view;
    }

    /**
     * 获取所有类别
     */
    private void allCategory() {
        // Fetches categories only when the cache key is missing or empty; once stored, this
        // fragment never requests them again.
        String projectcategory = (String) SPUtil.get(context, "CategoryProject", "");
        if (TextUtils.isEmpty(projectcategory)) {
            ABukaApiClient.allCategory((String) SPUtil.get(context, "token", ""),
                    PackageUtil.getIMEI(context))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            //执行完毕 加载框消失
                            closeLoadingDialog();
                        }
                    })
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(@NonNull String resp) throws Exception {
                            // A response with an error code is read as BaseResult, and only a
                            // non-zero code shows the localized message. Any other body is read as
                            // a category array.
                            if (ResponseJudge.isIncludeErrcode(resp)) {
                                BaseResult baseResult = JSON.parseObject(resp, BaseResult.class);
                                if (baseResult.getErrorcode() != 0) {
                                    showDialog(GetMessageInternationalUtils.getMessage(context, baseResult));
                                }
                            } else {
                                List<CategoryProjectItem> categoryProjectItemList = JSON.parseArray(resp, CategoryProjectItem.class);
                                // The parsed list is stored as a JSON string so later visits skip
                                // the network.
                                String categoryProjectItemlistStr = JSON.toJSONString(categoryProjectItemList);
                                SPUtil.put(context, "CategoryProject", categoryProjectItemlistStr);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable error) throws Exception {
                            // Also closes the loading dialog here, then shows the raw error
                            // message as a toast.
                            closeLoadingDialog();
                            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }


    private void init() {
        // num_type 0 hides the VIP label and the verification row, and 1 shows them; any other
        // value leaves them as they were.
        int num_type = (int) SPUtil.get(context, "num_type", 0);
        if (num_type == 0) {
            mTvVip.setVisibility(View.GONE);
            mRlUserAuthentication.setVisibility(View.GONE);
        } else if (num_type == 1) {
            mTvVip.setVisibility(View.VISIBLE);
            mRlUserAuthentication.setVisibility(View.VISIBLE);
        }
        // The custom verification flag overrides num_type and hides both regardless of account
        // type.
        if (ChangeLogoSetUtils.isAuthentication) {
            mTvVip.setVisibility(View.GONE);
            mRlUserAuthentication.setVisibility(View.GONE);
        }

        // With customized login the change-password row is hidden.
        if (ChangeLogoSetUtils.isCustomizedLogin) {
            mRlModifyPwd.setVisibility(View.GONE);
        }

        // Runs on every init, so also on each resume.
        CityUtils.initJsonData(context);

        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(false);

        // These reads use mContext from onAttach; the num_type read above used context.
        mPhoneNumber = (String) SPUtil.get(mContext, "phone_num", "");
        mName = (String) SPUtil.get(mContext, "nickname", "");
        mAvatar = (String) SPUtil.get(mContext, "user_avatar", "");
        mIntro = (String) SPUtil.get(mContext, "user_intro", "");

        mTvAccount.setText(mPhoneNumber);
        mTvNickName.setText(mName);
        mTvTopName.setText(mName);
        mTvPersonalProfile.setText(mIntro);

        // A missing or 0 flag relabels the row as "set password"; otherwise the layout's label
        // stays.
        int flag_password = (int) SPUtil.get(mContext, "flag_password", 0);
        if (flag_password == 0) {
            tvPwd.setText(R.string.setting_pwd);
        }

        // Loads the cached avatar URL as a circle; the default avatar shows while loading and on
        // failure.
        GlideApp.with(this)
                .load(mAvatar)
                .circleCrop()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .priority(Priority.HIGH)
                .into(mIvAvatar);

        //使用自定义认证
        if (ChangeLogoSetUtils.isAuthentication) {
            // INVISIBLE keeps the layout space, unlike the GONE above, and no verification request
            // is made.
            mTvUserAuthentication.setVisibility(View.INVISIBLE);
            mTvVip.setVisibility(View.INVISIBLE);
            mTvVipEndTime.setVisibility(View.INVISIBLE);
        } else {
            // Because init runs on every resume, the status refreshes after the user returns from
            // a verification screen.
            usercenterauthUserstate();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-applies the status bar style when a show/hide switch reveals the fragment; skipped
        // before the first init.
        if (!hidden && mImmersionBar != null) {
            mImmersionBar.init();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // init also ran from onCreateView, so on first display the profile is read and the status
        // is requested twice.
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (null != mImmersionBar) {
            // Releases the bar set up in init.
            mImmersionBar.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views; request callbacks check getView before touching them.
        unbinder.unbind();
    }


    @OnClick({R.id.iv_avatar, R.id.iv_setting, R.id.tv_vip, R.id.rl_account_balance, R.id.rl_user_authentication, R.id.rl_modify_nick_name, R.id.rl_modify_pwd, R.id.rl_personal_profile})
    public void onViewClicked(View view) {

        // One intent is filled by the switch. isGoAct stays true unless a case only shows a dialog
        // or handles the tap itself.
        Intent intent = new Intent();
        boolean isGoAct = true;

        switch (view.getId()) {
            case R.id.iv_avatar:    //头像
                intent.setClass(context, ModifyAvatarActivity.class);
                break;
            case R.id.iv_setting:   //设置
                intent.setClass(context, SettingActivity.class);
                break;
            // Routing by authStatus: 0 opens verification, 1 opens the pending-review screen, 2
            // does nothing, and 3 or more opens the failure screen with the server's reason.
            case R.id.tv_vip:      //会员
                if (authStatus == 0) {
                    intent.setClass(context, AuthenticationActivity.class);
                } else if (authStatus == 1) {
                    intent.setClass(context, AuditActivity.class);
                } else if (authStatus == 2) {
                    isGoAct = false;
                } else if (authStatus >= 3) {
                    intent.setClass(context, AuditFailureActivity.class);
                    intent.putExtra("info", authFailInfo);
                }
                break;
            case R.id.rl_account_balance: //账户余额
                // Only shows a notice; no screen opens.
                isGoAct = false;
                showDialog(getString(R.string.ZhanBuZhiChiYuETiXian));
                break;
            case R.id.rl_user_authentication: //用户认证
                // Same routing as the VIP label, except that status 2 requests the stored details
                // instead of doing nothing.
                if (authStatus == 0) {
                    intent.setClass(context, AuthenticationActivity.class);
                } else if (authStatus == 1) {
                    intent.setClass(context, AuditActivity.class);
                } else if (authStatus == 2) {
                    isGoAct = false;
                    // The detail screen is opened from the response, so no intent is started here.
                    usercenterauthAuthInfo();
                } else if (authStatus >= 3) {
                    intent.setClass(context, AuditFailureActivity.class);
                    intent.putExtra("info", authFailInfo);
                }
                break;
            case R.id.rl_modify_nick_name:  //修改昵称
                intent.setClass(context, ModifyNicknameActivity.class);
                break;
            case R.id.rl_modify_pwd:    //修改密码
                intent.setClass(context, ModifyPasswordActivity.class);
                break;
            case R.id.rl_personal_profile:   //个人简介
                intent.setClass(context, PersonalProfileActivity.class);
                break;
        }
        // Starts the target chosen above only when no case cleared the flag.
        if (isGoAct) {
            startActivity(intent);
        }
    }

    /**
     * 请求后台 查询用户可提现余额
     */
    private void userSelectMoney() {
        // Same request pattern as the others. The balance shows as the integer user_money followed
        // by the currency string, for example 25 gives "25" plus that string.
        ABukaApiClient.userSelectMoney((String) SPUtil.get(context, "token", ""),
                PackageUtil.getIMEI(context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        //执行完毕 加载框消失
                        closeLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String resp) throws Exception {
                        //判断是否有错误码 用户返回
                        if (ResponseJudge.isIncludeErrcode(resp)) {
                            BaseResult baseResult = JSON.parseObject(resp, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                showDialog(GetMessageInternationalUtils.getMessage(context, baseResult));
                            }
                        } else {
                            JSONObject obj = new JSONObject(resp);
                            // getInt throws if the key is missing or not a number.
                            int user_money = obj.getInt("user_money");
                            mTvAccountBalance.setText(user_money + getString(R.string.Yuan));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtil.e(TAG, "Forgot error :" + throwable.getMessage());
                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * 查询用户认证状态
     */
    private void usercenterauthUserstate() {
        ABukaApiClient.usercenterauthUserstate((String) SPUtil.get(context, "token", ""),
                PackageUtil.getIMEI(context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        //执行完毕 加载框消失
                        closeLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String resp) throws Exception {
                        //判断是否有错误码 用户返回
                        if (ResponseJudge.isIncludeErrcode(resp)) {
                            BaseResult baseResult = JSON.parseObject(resp, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                showDialog(GetMessageInternationalUtils.getMessage(context, baseResult));
                            }
                        } else {
                            JSONObject obj = new JSONObject(resp);
                            // Stored in the field and in preferences before the view check, so
                            // click routing and later reads see the new status even when nothing
                            // is drawn.
                            authStatus = obj.getInt("data");
                            SPUtil.put(context, "authStatus", authStatus);
                            // After the view is gone the state is kept but there is nothing to show.
                            if (getView() == null) {
                                return;
                            }

                            //接口调取成功,执行正常操作
                            if (authStatus == 0) {
                                mTvUserAuthentication.setText(R.string.WieRenZheng);
                                mTvVip.setText(R.string.RenZhenHouXiangHouDuoQuanYI);
                                mTvVip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vip_icon_0), null, null, null);
                                mTvVipEndTime.setVisibility(View.INVISIBLE);

                            } else if (authStatus == 1) {
                                mTvUserAuthentication.setText(getString(R.string.Audit));
                                mTvVip.setText(getString(R.string.RenZhenHouXiangHouDuoQuanYI));
                                mTvVip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vip_icon_0), null, null, null);
                                mTvVipEndTime.setVisibility(View.INVISIBLE);

                            } else if (authStatus == 2) {
                                mTvUserAuthentication.setText(R.string.YI_RenZhen);
                                //去请求 VIP信息
                                queryMemberInfo();

                            } else if (authStatus >= 3) {
                                // The reason is read only for failed statuses; getString throws if
                                // "info" is absent.
                                authFailInfo = obj.getString("info");
                                mTvUserAuthentication.setText(R.string.RenZhengShiBai);
                                mTvVip.setText(getString(R.string.RenZhenHouXiangHouDuoQuanYI));
                                mTvVip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vip_icon_0), null, null, null);
                                mTvVipEndTime.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtil.e(TAG, "Forgot error :" + throwable.getMessage());
                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /***
     * 请求VIP信息
     */
    private void queryMemberInfo() {
        // Keyed by the stored userId rather than by token and IMEI like the other requests.
        ABukaApiClient.queryMemberInfo((String) SPUtil.get(context, "userId", ""))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        //执行完毕 加载框消失
                        closeLoadingDialog();
                    }
                })

                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String resp) throws Exception {
                        // Checked first, so once the view is gone even error dialogs are skipped.
                        if (getView() == null) {
                            return;
                        }
                        if (ResponseJudge.isIncludeErrcode(resp)) {
                            BaseResult baseResult = JSON.parseObject(resp, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                showDialog(GetMessageInternationalUtils.getMessage(getActivity(), baseResult));
                            }
                        } else {
                            VipInfoResp vipInfoResp = JSON.parseObject(resp, VipInfoResp.class);
                            mTvVipEndTime.setVisibility(View.VISIBLE);
                            //时间戳转成化为时间
                            mTvVipEndTime.setText(getString(R.string.HuiYuanDaiQiShiJian) +
                                    PackageUtil.getDateTimeFromMillisecond2(Long.valueOf(vipInfoResp.getExpire_time() * 1000L)));
                            //获取vip等级
                            vipGrade = vipInfoResp.getMember_id();
                            // Empty text leaves only the VIP icon on the label.
                            mTvVip.setText("");
                            mTvVip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vip_icon_2), null, null, null);

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtil.e(TAG, "Forgot error :" + throwable.getMessage());
                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 获取认证信息
     */
    private void usercenterauthAuthInfo() {
        // Shown before the request; closed by doAfterTerminate, and also in the error handler.
        showLoadingDialog(context, getString(R.string.QingQiuZhong));
        ABukaApiClient.usercenterauthAuthInfo((String) SPUtil.get(context, "token", ""),
                PackageUtil.getIMEI(context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        //执行完毕 加载框消失
                        closeLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String resp) throws Exception {
                        //判断是否有错误码 用户返回
                        if (ResponseJudge.isIncludeErrcode(resp)) {
                            BaseResult baseResult = JSON.parseObject(resp, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                showDialog(GetMessageInternationalUtils.getMessage(context, baseResult));
                            }
                        } else {

                            GetAuthInfoResp getAuthInfoResp = JSON.parseObject(resp, GetAuthInfoResp.class);
                            // authType 1 opens the personal details screen and 2 the institution
                            // screen; any other value opens nothing.
                            if (getAuthInfoResp.getAuthType() == 1) {
                                Intent intent = new Intent(context, PersonalAuthenticationInformationActivity.class);
                                intent.putExtra("getAuthInfoResp", getAuthInfoResp);
                                startActivity(intent);
                            } else if (getAuthInfoResp.getAuthType() == 2) {
                                Intent intent = new Intent(context, MechanismAuthenticationInformationActivity.class);
                                intent.putExtra("getAuthInfoResp", getAuthInfoResp);
                                startActivity(intent);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable error) throws Exception {
                        closeLoadingDialog();
                        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
