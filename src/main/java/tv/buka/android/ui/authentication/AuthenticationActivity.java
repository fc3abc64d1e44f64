/*
 * Lets the user pick a verification type and hands that type to the editing screen. Each choice
 * builds a new GetAuthInfoResp carrying the type, passes it as the getAuthInfoResp extra and
 * closes this chooser.
 */
package tv.buka.android.ui.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.roomSdk.entity.GetAuthInfoResp;

/**
 * 用户认证: the user picks personal or organisation verification, then fills in the details.
 */
public class AuthenticationActivity extends BaseActivity {

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.study_row).statusBarDarkFont(true).fitsSystemWindows(true).init();
        tvBarTitle.setText(R.string.auth_title);
    }

    @OnClick({R.id.iv_bar_back, R.id.rl_personal, R.id.rl_mechanism})
    public void onViewClicked(View view) {
        // No other ids can arrive here, since @OnClick binds only these three.
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.rl_personal:
                edit(1);
                break;
            case R.id.rl_mechanism:
                edit(2);
                break;
        }
    }

    /**
     * authType is 1 for the personal row and 2 for the organisation row. PersonalEditActivity
     * switches its title and hints only on the value 2.
     */
    private void edit(int authType) {
        GetAuthInfoResp getAuthInfoResp = new GetAuthInfoResp();
        getAuthInfoResp.setAuthType(authType);
        Intent intent = new Intent(this, PersonalEditActivity.class);
        intent.putExtra("getAuthInfoResp", getAuthInfoResp);
        startActivity(intent);
        // Because the chooser closes here, back from the editor skips it.
        finish();
    }
}
