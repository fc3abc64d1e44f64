/*
 * Shows a fixed waiting screen for submitted verification details. It inflates the layout, binds
 * the views, tints the status bar and sets the title; its only action, the back arrow, closes it.
 */
package tv.buka.android.ui.authentication;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;

/**
 * 审核中: the submitted details wait for review.
 */
public class AuditActivity extends BaseActivity {

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        // Binding has to come after setContentView, since the bound views are looked up in that
        // layout.
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.study_row).statusBarDarkFont(true).fitsSystemWindows(true).init();
        tvBarTitle.setText(R.string.Audit);
    }

    @OnClick(R.id.iv_bar_back)
    public void onViewClicked(View view) {
        finish();
    }
}
