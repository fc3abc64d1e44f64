/*
 * Edits the personal intro. The field starts with the stored user_intro, and save sends the
 * trimmed text with the token and IMEI through ProfileRequest.save, which stores it under
 * user_intro and closes the screen on success.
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

/**
 * 个人简介: an empty intro is allowed.
 */
public class PersonalProfileActivity extends BaseActivity {

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.et_intro)
    EditText etIntro;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.study_row).statusBarDarkFont(true).fitsSystemWindows(true).init();
        tvBarTitle.setText(R.string.mine_profile);
        etIntro.setText((String) SPUtil.get(this, "user_intro", ""));
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.btn_save:
                // There is no emptiness check, so an empty or all-space intro trims to an empty
                // string, is saved, and clears the intro.
                String intro = etIntro.getText().toString().trim();
                ProfileRequest.save(this, ABukaApiClient.userUpdate("user_intro", intro,
                        (String) SPUtil.get(this, "token", ""), PackageUtil.getIMEI(this)), "user_intro", intro);
                break;
        }
    }
}
