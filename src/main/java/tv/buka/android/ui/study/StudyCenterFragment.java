/*
 * Hosts two class lists as sibling fragments in fl_content, with two tab buttons to switch between
 * them and a search button that opens SearchRoomActivity. onCreateView binds the views, styles the
 * status bar and then calls initFragment, which either adds both lists or, after recreation, finds
 * them again by tag. A click or a restore shows one list, hides the other and records its tag in
 * currentFragment. onSaveInstanceState writes that tag out so the same tab comes back, and setBut
 * keeps the button styles in step.
 */
package tv.buka.android.ui.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gyf.barlibrary.ImmersionBar;

import tv.buka.android.R;
import tv.buka.android.base.BaseFragment;
import tv.buka.android.ui.home.SearchRoomActivity;

public class StudyCenterFragment extends BaseFragment {

    /**
     * These two values must match the tag strings passed to add() in initFragment, because the
     * restore path looks the fragments up by these constants.
     */
    private static final String FRAGMENT_UNDO = "UndoClassFragment";//未上课fragment标签
    private static final String FRAGMENT_DONE = "DoneClassFragment";//上过的课fragment标签
    /**
     * Bundle key under which onSaveInstanceState stores currentFragment.
     */
    private static final String FRAGMENT_INDEX = "currentFragment";//当前显示fragment标签

    @BindView(R.id.tv_undo)
    TextView tvUndo;
    @BindView(R.id.tv_done)
    TextView tvDone;
    Unbinder unbinder;

    /**
     * Holds FRAGMENT_UNDO or FRAGMENT_DONE; it is set on every switch and saved across recreation.
     */
    private String currentFragment;
    private UndoClassFragment undoClassFragment;
    private DoneClassFragment doneClassFragment;




    protected ImmersionBar mImmersionBar;


    public static StudyCenterFragment newInstance() {
        StudyCenterFragment fragment = new StudyCenterFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_study_center, container, false);
        unbinder = ButterKnife.bind(this, view);
        init(savedInstanceState);
        return view;
    }


    private void init(Bundle savedInstanceState) {
        mImmersionBar = ImmersionBar.with(this);
        // Sets the status bar to tabOn with light icons and fitsSystemWindows, so the content sits
        // below the bar.
        mImmersionBar
                .statusBarColor(R.color.tabOn)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init();
        initFragment(savedInstanceState);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Status bar styling belongs to the window, so it is reapplied whenever this fragment is
        // shown again after being hidden.
        if (!hidden && mImmersionBar != null) {
            mImmersionBar.init();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, tvUndo and tvDone are null, so setBut must not run once the view is
        // gone.
        unbinder.unbind();
    }


    @OnClick({R.id.tv_undo, R.id.tv_done, R.id.iv_search_room})
    public void onViewClicked(View view) {
        // Uses the activity's fragment manager, the same one initFragment added both lists to; the
        // show and hide calls need both fields to have been set there.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        switch (view.getId()) {
            //未上过的课
            case R.id.tv_undo:
                ft.show(undoClassFragment).hide(doneClassFragment).commit();
                currentFragment = FRAGMENT_UNDO;
                setBut(true);
                break;
            //上过的课
            case R.id.tv_done:
                ft.show(doneClassFragment).hide(undoClassFragment).commit();
                currentFragment = FRAGMENT_DONE;
                setBut(false);
                break;

            case R.id.iv_search_room:
                startActivity(new Intent(getActivity(), SearchRoomActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 初始化fragment
     * @param savedInstanceState
     */
    private void initFragment(Bundle savedInstanceState) {
        // A null bundle means a fresh start: both lists are added once, with undo shown and done
        // hidden, so later switches only toggle visibility.
        if (savedInstanceState == null) {
            //在Activity中恢复时FragmentManager会自动恢复所以我们在保存时不对Fragment做处理
            undoClassFragment = UndoClassFragment.newInstance();
            doneClassFragment = DoneClassFragment.newInstance();
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fl_content, undoClassFragment, "UndoClassFragment")
                    .add(R.id.fl_content, doneClassFragment, "DoneClassFragment").show(undoClassFragment).hide(doneClassFragment).commit();
            currentFragment = FRAGMENT_UNDO;
        } else {
            //在Activity中恢复时FragmentManager会自动恢复所以我们在恢复时直接通过tag获取就行
            undoClassFragment = (UndoClassFragment) getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_UNDO);
            doneClassFragment = (DoneClassFragment) getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_DONE);
            // Falls back to the undo tab if no tag was saved.
            currentFragment = savedInstanceState.getString(FRAGMENT_INDEX, FRAGMENT_UNDO);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            switch (currentFragment) {
                case FRAGMENT_UNDO:
                    // Only the done case restyles the buttons; the undo case leaves them as
                    // inflated.
                    ft.show(undoClassFragment).hide(doneClassFragment).commit();
                    break;
                case FRAGMENT_DONE:
                    ft.show(doneClassFragment).hide(undoClassFragment).commit();
                    setBut(false);
                    break;
                default:
                    break;
            }

        }
    }

    /** Keeps the page shown, which initFragment reads back when the fragment is recreated. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FRAGMENT_INDEX, currentFragment);
    }

    /**
     * 设置按钮颜色
     */
    private void setBut(boolean undoSelected) {
        // The selected button gets the white_cilcle background and tabOn text, and the other gets
        // a transparent background and white text; for example, setBut(false) gives tvDone the
        // circle and clears tvUndo.
        if (undoSelected) {
            tvUndo.setBackgroundResource(R.drawable.white_cilcle);
            tvUndo.setTextColor(getActivity().getResources().getColor(R.color.tabOn));
            tvDone.setBackground(getActivity().getDrawable(R.color.transparent));
            tvDone.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            tvUndo.setBackground(getActivity().getDrawable(R.color.transparent));
            tvUndo.setTextColor(getActivity().getResources().getColor(R.color.white));
            tvDone.setBackground(getActivity().getDrawable(R.drawable.white_cilcle));
            tvDone.setTextColor(getActivity().getResources().getColor(R.color.tabOn));
        }
    }
}
