/*
 * Shows a refused verification. The reason from the "info" extra is formatted into the reason
 * text, and the retry button opens the type chooser before this screen closes.
 */
package tv.buka.android.ui.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;

/**
 * 认证失败: shows the reason given with the refusal (extra "info") and lets the user verify again.
 */
public class AuditFailureActivity extends BaseActivity {

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.tv_reason)
    TextView tvReason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_failure);
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.study_row).statusBarDarkFont(true).fitsSystemWindows(true).init();
        tvBarTitle.setText(R.string.auth_title);
        String info = getIntent().getStringExtra("info");
        // A null or empty reason leaves the layout's default text in place.
        if (!TextUtils.isEmpty(info)) {
            tvReason.setText(getString(R.string.auth_fail_reason, info));
        }
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_again})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.btn_again) {
            startActivity(new Intent(this, AuthenticationActivity.class));
        }
        // Runs for both buttons, so retrying replaces this screen with the chooser instead of
        // stacking on top of it, and back only closes it.
        finish();
    }
}
