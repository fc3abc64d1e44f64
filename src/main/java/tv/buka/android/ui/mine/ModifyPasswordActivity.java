/*
 * Sets or changes the account password. onCreate reads flag_password to choose the title and
 * whether the old-password field shows. Save checks the new password's length and confirmation
 * before ProfileRequest.save sends userPassword with the stored token and IMEI.
 */
package tv.buka.android.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;

/**
 * 修改密码. With flag_password 0 the account has no password yet: the current one is not asked
 * and the screen sets one. Saving sets flag_password to 1.
 */
public class ModifyPasswordActivity extends BaseActivity {

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.et_old_pwd)
    EditText etOldPwd;
    @BindView(R.id.et_new_pwd)
    EditText etNewPwd;
    @BindView(R.id.et_confirm_pwd)
    EditText etConfirmPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.study_row).statusBarDarkFont(true).fitsSystemWindows(true).init();
        // A missing flag_password reads as 0, so an account with no stored flag is treated as
        // having no password.
        if ((int) SPUtil.get(this, "flag_password", 0) == 0) {
            tvBarTitle.setText(R.string.setting_pwd);
            // The field is hidden, not removed, so its text, normally empty, is still what gets
            // sent as the old password.
            etOldPwd.setVisibility(View.GONE);
        } else {
            tvBarTitle.setText(R.string.mine_password);
        }
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.btn_save:
                // The text is not trimmed, so spaces count toward the 6-character minimum and must
                // match exactly; for example, "abc12 " passes the length check but differs from
                // "abc12".
                String newPwd = etNewPwd.getText().toString();
                if (newPwd.length() < 6) {
                    ToastUtils.showToast(this, getString(R.string.mine_pwd_short));
                    return;
                }
                if (!newPwd.equals(etConfirmPwd.getText().toString())) {
                    ToastUtils.showToast(this, getString(R.string.mine_pwd_differ));
                    return;
                }
                ProfileRequest.save(this, ABukaApiClient.userPassword(etOldPwd.getText().toString(), newPwd,
                        (String) SPUtil.get(this, "token", ""), PackageUtil.getIMEI(this)), "flag_password", 1);
                break;
        }
    }
}
