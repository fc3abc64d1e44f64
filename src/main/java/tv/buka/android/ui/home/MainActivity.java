/*
 * Builds the four-tab home screen and checks the verification state when the screen is created.
 * Each tab's fragment is added to one container under its class name and kept there. The tab's
 * position in two parallel lists ties its label to its fragment, and showTab shows one fragment,
 * hides the rest and colours the labels. The verification check runs on an IO thread and may open
 * a result popup on the main thread.
 */
package tv.buka.android.ui.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.ui.mine.MineFragment;
import tv.buka.android.ui.study.StudyCenterFragment;
import tv.buka.android.ui.study.StudyCenterFragment2;
import tv.buka.android.view.UserAuthPop;
import tv.buka.roomSdk.ChangeLogoSetUtils;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;

/**
 * The main screen after login: one tab per page. Every page is added once and switched by show/hide,
 * so each keeps its state and re-applies its status bar in onHiddenChanged.
 */
public class MainActivity extends BaseActivity {
    @BindView(R.id.tv_tab_live)
    TextView tvTabLive;
    @BindView(R.id.tv_tab_study)
    TextView tvTabStudy;
    @BindView(R.id.tv_tab_followed)
    TextView tvTabFollowed;
    @BindView(R.id.tv_tab_mine)
    TextView tvTabMine;

    /**
     * addTab fills mFragments and mTabs in step, so index i refers to the same page in both.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<TextView> mTabs = new ArrayList<>();
    /**
     * Kept so that permission results can be forwarded to the live page, whether it was newly
     * added or restored.
     */
    private Fragment mLiveListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // The order of these calls fixes each tab's index: live 0, study 1, followed 2, mine 3.
        // showTab(0) opens on the live tab even after a restore.
        mLiveListFragment = addTab(tvTabLive, LiveListFragment.newInstance());
        addTab(tvTabStudy, StudyCenterFragment.newInstance());
        addTab(tvTabFollowed, StudyCenterFragment2.newInstance());
        addTab(tvTabMine, MineFragment.newInstance());
        showTab(0);
        showAuthResult();
    }

    /**
     * Shows the result of the identity check (2 approved, 3 and up refused) until the server has been
     * told it was shown, which UserAuthPop does when it closes.
     */
    private void showAuthResult() {
        if (ChangeLogoSetUtils.isAuthentication) {
            return;
        }
        ABukaApiClient.usercenterauthUserstate((String) SPUtil.get(this, "token", ""), PackageUtil.getIMEI(this))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String resp) throws Exception {
                        // Returns when ResponseJudge flags the reply or the activity is finishing,
                        // so no popup attaches to a closing window.
                        if (ResponseJudge.isIncludeErrcode(resp) || isFinishing()) {
                            return;
                        }
                        JSONObject state = JSON.parseObject(resp);
                        int authStatus = state.getIntValue("data");
                        // data 2 opens the popup with 1, and data 3 or more opens it with 2. data
                        // below 2, or a nonzero openwindow, shows nothing.
                        if (authStatus >= 2 && state.getIntValue("openwindow") == 0) {
                            new UserAuthPop(MainActivity.this, authStatus == 2 ? 1 : 2).showPop(getWindow().getDecorView());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(TAG, "usercenterauthUserstate error :" + throwable.getMessage());
                    }
                });
    }

    /** Adds the page hidden, or takes the one the fragment manager restored, and wires its tab. */
    private Fragment addTab(TextView tab, Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        String tag = fragment.getClass().getSimpleName();
        // Tags are class simple names, so each tab needs its own fragment class. After a restore,
        // the new instance passed in is dropped in favour of the restored one.
        Fragment restored = manager.findFragmentByTag(tag);
        if (restored != null) {
            fragment = restored;
        } else {
            // commitNow adds the fragment, hidden, straight away, so it is already attached when
            // showTab's later transaction runs.
            manager.beginTransaction().add(R.id.fl_main, fragment, tag).hide(fragment).commitNow();
        }
        // The index is taken before the fragment is appended, so the click listener shows this
        // tab's own fragment.
        final int index = mFragments.size();
        mFragments.add(fragment);
        mTabs.add(tab);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(index);
            }
        });
        return fragment;
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            if (i == index) {
                transaction.show(mFragments.get(i));
            } else {
                transaction.hide(mFragments.get(i));
            }
            // Colours are set in the same loop: the selected label gets tabOn and every other
            // label gets hintTextColor.
            mTabs.get(i).setTextColor(ContextCompat.getColor(this, i == index ? R.color.tabOn : R.color.hintTextColor));
        }
        transaction.commit();
    }

    /** LiveListFragment asks for its permissions through this activity (request code 100): the result goes back to it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            mLiveListFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
