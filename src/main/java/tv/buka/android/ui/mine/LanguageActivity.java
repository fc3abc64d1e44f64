/*
 * Lets the user switch the app between Chinese and English. On creation it reads the stored
 * "language_type" preference, which defaults to Chinese, and marks that row with the selected
 * icon. Tapping a row opens a confirm dialog. Confirming applies the locale to the app resources,
 * logs the user out and restarts at the login screen in a fresh task, then stores the choice.
 */
package tv.buka.android.ui.mine;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.ui.login.LoginActivity;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.view.alertview.OnItemClickListener;

/**
 * 语言设置页面
 */
public class LanguageActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate; null until then.
     */
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.iv_bar_right)
    ImageView ivBarRight;
    @BindView(R.id.tv_bar_right)
    TextView tvBarRight;
    @BindView(R.id.title_over)
    TextView titleOver;
    @BindView(R.id.rl_Chinese)
    RelativeLayout rlChinese;
    @BindView(R.id.rl_English)
    RelativeLayout rlEnglish;
    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.language_Chinese)
    ImageView LanguageChinese;
    @BindView(R.id.language_English)
    ImageView LanguageEnglish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        // Must follow setContentView so the bound views exist; the icon updates below rely on it.
        ButterKnife.bind(this);
        //得到是数据请求中文还是英文
        String language_type = (String) SPUtil.get(this, "language_type", "language_chinese");
        // A stored value that is neither known key leaves both icons as the layout defines them.
        if (language_type.equals("language_chinese")) {
            //代表是中文
            LanguageChinese.setImageResource(R.drawable.select_y);
            LanguageEnglish.setImageResource(R.drawable.select_n);
        } else if (language_type.equals("language_english")) {
            //代表是英文
            LanguageChinese.setImageResource(R.drawable.select_n);
            LanguageEnglish.setImageResource(R.drawable.select_y);
        }
        init();
    }

    private void init() {
        // White status bar with dark icons, with content kept clear of the system bars.
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).init();

        titleOver.setText(R.string.WanCheng);
        tvBarTitle.setText(R.string.SetLanguage);
    }


    /**
     * The back arrow and the done label both close the page without changing anything.
     */
    @OnClick({R.id.iv_bar_back, R.id.rl_Chinese, R.id.rl_English, R.id.title_over})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.rl_Chinese:
                // The callback treats position 0 as confirm and position 1 as cancel; both
                // language rows share this dialog text.
                showDoubleBtnDialog(getString(R.string.Sure), getString(R.string.QuXiao), getString(R.string.QueDingGenGaiYuYanMa), new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            setLanguage("language_chinese");
                            // The write still runs after setLanguage has called finish, because
                            // finish does not end this method; the next visit to this page reads
                            // it.
                            SPUtil.put(LanguageActivity.this, "language_type", "language_chinese");
                        } else if (position == 1) {
                            closeDoubleBtnDialog();
                        }
                    }
                });
                break;
            case R.id.rl_English:
                showDoubleBtnDialog(getString(R.string.Sure), getString(R.string.QuXiao), getString(R.string.QueDingGenGaiYuYanMa), new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            setLanguage("language_english");
                            SPUtil.put(LanguageActivity.this, "language_type", "language_english");
                        } else if (position == 1) {
                            closeDoubleBtnDialog();
                        }
                    }
                });
                break;
            case R.id.title_over:
                finish();
                break;
        }
    }

    /**
     * Applies the chosen locale to this Resources object and forces a fresh login. A key other
     * than the two known ones leaves the locale as it is but still logs out.
     */
    public void setLanguage(String language) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        switch (language) {
            case "language_chinese":
                configuration.locale = Locale.CHINA;
                break;
            case "language_english":
                configuration.locale = Locale.ENGLISH;
                break;
        }
        // Screens created after this point load their strings in the new language.
        resources.updateConfiguration(configuration, dm);

        // Clears the stored session and signs off the analytics profile, so the user must log in
        // again.
        SPUtil.logout(this);
        MobclickAgent.onProfileSignOff();
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every existing activity, so no screen keeps
        // old-language text and Back from login cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
