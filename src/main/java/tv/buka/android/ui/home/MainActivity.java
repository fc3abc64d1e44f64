package tv.buka.android.ui.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;

/**
 * The main screen after login: one tab per page. Every page is added once and switched by show/hide,
 * so each keeps its state and re-applies its status bar in onHiddenChanged.
 */
public class MainActivity extends BaseActivity {
    @BindView(R.id.tv_tab_live)
    TextView tvTabLive;

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<TextView> mTabs = new ArrayList<>();
    private Fragment mLiveListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        mLiveListFragment = addTab(tvTabLive, LiveListFragment.newInstance());
        // The study centre and mine tabs are added here, each with addTab(its tab view, its fragment).
        showTab(0);
    }

    /** Adds the page hidden, or takes the one the fragment manager restored, and wires its tab. */
    private Fragment addTab(TextView tab, Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        String tag = fragment.getClass().getSimpleName();
        Fragment restored = manager.findFragmentByTag(tag);
        if (restored != null) {
            fragment = restored;
        } else {
            manager.beginTransaction().add(R.id.fl_main, fragment, tag).hide(fragment).commitNow();
        }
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
