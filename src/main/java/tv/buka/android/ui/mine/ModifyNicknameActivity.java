/*
 * Edits the nickname. The field starts with the stored nickname, and save sends the trimmed text
 * as user_nickname through ProfileRequest.save, which on success stores it under the local key
 * nickname and closes the screen.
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
 * 修改昵称
 */
public class ModifyNicknameActivity extends BaseActivity {

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.et_nickname)
    EditText etNickname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.study_row).statusBarDarkFont(true).fitsSystemWindows(true).init();
        tvBarTitle.setText(R.string.mine_nickname);
        // Prefilled from the local copy, or empty when none is stored.
        etNickname.setText((String) SPUtil.get(this, "nickname", ""));
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.btn_save:
                String nickname = etNickname.getText().toString().trim();
                // Whitespace-only input trims to empty and is refused with a toast, so no request
                // is sent.
                if (nickname.isEmpty()) {
                    ToastUtils.showToast(this, getString(R.string.mine_nickname_empty));
                    return;
                }
                // The server field is user_nickname while the local key passed for ProfileRequest
                // to write is nickname; the two names differ on purpose of the call and must not
                // be swapped.
                ProfileRequest.save(this, ABukaApiClient.userUpdate("user_nickname", nickname,
                        (String) SPUtil.get(this, "token", ""), PackageUtil.getIMEI(this)), "nickname", nickname);
                break;
        }
    }
}
