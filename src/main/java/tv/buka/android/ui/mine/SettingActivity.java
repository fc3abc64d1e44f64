/*
 * Settings screen with a back control and a language row that opens LanguageActivity; it holds no
 * state of its own.
 */
package tv.buka.android.ui.mine;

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

/**
 * 设置: opens the language screen.
 */
public class SettingActivity extends BaseActivity {

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        // Same status bar setup as the mine editing screens: study_row colour, dark icons, and
        // content fitted below the bar.
        ImmersionBar.with(this).statusBarColor(R.color.study_row).statusBarDarkFont(true).fitsSystemWindows(true).init();
        tvBarTitle.setText(R.string.mine_setting);
    }

    /**
     * Only the two ids in the annotation reach this switch; back finishes the screen and the
     * language row stays open underneath it.
     */
    @OnClick({R.id.iv_bar_back, R.id.rl_language})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.rl_language:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
        }
    }
}
