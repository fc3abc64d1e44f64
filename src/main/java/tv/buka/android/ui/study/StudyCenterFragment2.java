/*
 * Shows a pull-to-refresh list of StudyCenterListItem entries from the server, with a swipe-out
 * delete action and taps that open TeacherHomePageActivity. getData checks the network and then
 * requests the list with the stored token and IMEI on an io thread. It handles the reply on the
 * main thread and switches between three views: the refresh layout with the list, rlNodata, and
 * rlNoNet. studyCenterList is shared state: the adapter shows it, and the tap and delete handlers
 * index into it by adapter position. A reload can come from init, pull-to-refresh, the retry
 * button, a successful delete or the action_refresh_studycenter broadcast.
 */
package tv.buka.android.ui.study;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import tv.buka.android.R;
import tv.buka.android.base.BaseFragment;
import tv.buka.android.entity.StudyCenterListItem;
import tv.buka.android.ui.home.SearchRoomActivity;
import tv.buka.android.ui.home.TeacherHomePageActivity;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;
import tv.buka.roomSdk.util.UIUtil;
import tv.buka.roomSdk.view.alertview.OnItemClickListener;

public class StudyCenterFragment2 extends BaseFragment {


    @BindView(R.id.recycler)
    SwipeMenuRecyclerView recycler;
    Unbinder unbinder;

    @BindView(R.id.rl_nodata)
    RelativeLayout rlNodata;
    @BindView(R.id.rl_nonet)
    RelativeLayout rlNoNet;
    @BindView(R.id.swipeRefreshLayout)
    SmartRefreshLayout swipeRefreshLayout;


    private BroadcastReceiver mBroadcastReceiver;
    protected ImmersionBar mImmersionBar;

    private StudyListAdapter2 mAdapter;

    /**
     * Each successful fetch replaces this list and hands it to the adapter as it is, so adapter
     * positions index this list directly.
     */
    private List<StudyCenterListItem> studyCenterList;


    public static StudyCenterFragment2 newInstance() {
        StudyCenterFragment2 fragment = new StudyCenterFragment2();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_study_center2, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The receiver is registered on the activity and released in onDestroyView, so each view
        // has its own. mBroadcastReceiver stays null if this never ran, which the check there
        // relies on.
        registerBoradcastReceiver();
        init();
        return view;
    }


    private void init() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar
                .statusBarColor(R.color.tabOn)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init();
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setSwipeMenuCreator(mSwipeMenuCreator);
        recycler.setSwipeMenuItemClickListener(mSwipeMenuItemClickListener);
        recycler.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent(getActivity(), TeacherHomePageActivity.class);
                // The tapped item is passed whole under the extra key zhuYeListItem; the position
                // is only valid while the adapter still shows this same list.
                intent.putExtra("zhuYeListItem", studyCenterList.get(position));
                startActivity(intent);
            }
        });

        if (swipeRefreshLayout != null) {
            // Only refresh is used; load-more is switched off, both manual and automatic.
            swipeRefreshLayout.setEnableAutoLoadMore(false);
            swipeRefreshLayout.setEnableLoadMore(false);
            // The divider uses defaultBgColor, is as wide as the screen less 10dp, and is 1dp
            // tall; for example, a 1080px screen at density 3 gives a 1050px by 3px divider.
            recycler.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(getActivity(), R.color.defaultBgColor), UIUtil.getScreenWidth(getActivity()) - PackageUtil.dip2px(getActivity(), 10), PackageUtil.dip2px(getActivity(), 1)));
            swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    getData();
                }
            });
            // The adapter is created only inside this block, and getData's success path calls
            // mAdapter.setNewData, so it relies on this having run.
            initAdapter();
        }
        // The first load runs after the views and adapter are set up.
        getData();
    }


    //适配器
    private void initAdapter() {
        mAdapter = new StudyListAdapter2(R.layout.fragment_study_item2);
        recycler.setAdapter(mAdapter);
    }

    /**
     * 获取数据
     */
    private void getData() {
        // With no connection, no request is sent and only rlNoNet is shown; the tv_again button
        // calls getData to try again.
        if (PackageUtil.isNetWorkConnected(getActivity())) {
            if (swipeRefreshLayout != null) {
                // Switches back to the list view before the request, so an earlier empty or
                // offline state does not linger.
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }
            rlNodata.setVisibility(View.GONE);
            rlNoNet.setVisibility(View.GONE);

            // The token is read from shared preferences with an empty default. The chain
            // subscribes on io and delivers results on the main thread, where views may be
            // touched.
            ABukaApiClient.pagesearch((String) SPUtil.get(getContext(), "token", ""),
                    PackageUtil.getIMEI(getContext()))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // A reply that comes after the view is gone has nothing to show.
                            if (getView() == null) {
                                return;
                            }
                            // Ends the pull-to-refresh spinner whatever the reply is.
                            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.finishRefresh();
                            }
                            LogUtil.e(TAG, "pagesearch :" + s);
                            // A reply that ResponseJudge flags as carrying an error code is first
                            // parsed as BaseResult. A nonzero code shows its localized message and
                            // the no-data view; a zero code falls through and is parsed as the
                            // list.
                            if (ResponseJudge.isIncludeErrcode(s)) {
                                BaseResult result = JSON.parseObject(s, BaseResult.class);
                                if (result.getErrorcode() != 0) {
                                    ToastUtils.showToast(getActivity(), GetMessageInternationalUtils.getMessage(getActivity(), result));
                                    setNodata();
                                    return;
                                }
                            }
                            // Otherwise the body is read as a JSON array of items; a null or empty
                            // result switches to the no-data view and leaves the adapter
                            // untouched.
                            studyCenterList = JSON.parseArray(s, StudyCenterListItem.class);

                            if (studyCenterList == null || studyCenterList.size() == 0) {
                                //设置无数据
                                setNodata();
                                return;
                            }
                            mAdapter.setNewData(studyCenterList);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // This is the same stale-view guard as the success path; a failure
                            // then ends refreshing, shows the no-data view and toasts the message.
                            if (getView() == null) {
                                return;
                            }
                            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.finishRefresh();
                            }
                            setNodata();
                            LogUtil.e(TAG, "homeStudyCenter error :" + throwable.getMessage());
                            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

        } else {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setVisibility(View.GONE);
            }
            rlNodata.setVisibility(View.GONE);
            rlNoNet.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 删除数据
     */
    private void deleteData(final StudyCenterListItem studyCenterListItem) {
        // Deletes by the item's user id, with the same token and IMEI as the fetch.
        ABukaApiClient.deletePagesearch(studyCenterListItem.getUser_id(),
                (String) SPUtil.get(getContext(), "token", ""),
                PackageUtil.getIMEI(getContext()))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // After the view is gone there is no list to reload.
                        if (getView() == null) {
                            return;
                        }
                        LogUtil.e(TAG, "deletePagesearch :" + s);
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult result = JSON.parseObject(s, BaseResult.class);
                            // On success the whole list is reloaded from the server instead of
                            // removing the row locally; a reply without an error code changes
                            // nothing.
                            if (result.getErrorcode() == 0) {
                                //刷新数据
                                getData();
                            } else {
                                ToastUtils.showToast(getActivity(), GetMessageInternationalUtils.getMessage(getActivity(), result));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Logs and toasts the failure and leaves the list as it is.
                        LogUtil.e(TAG, "deletePagesearch error :" + throwable.getMessage());
                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }


    /**
     * 设置无数据
     */
    private void setNodata() {
        // Hides both the list and the offline view, so only rlNodata is visible.
        swipeRefreshLayout.setVisibility(View.GONE);
        rlNoNet.setVisibility(View.GONE);
        rlNodata.setVisibility(View.VISIBLE);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the status bar styling when this fragment is shown again.
        if (!hidden && mImmersionBar != null) {
            mImmersionBar.init();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
        // After unbinding, the @BindView fields are null.
        unbinder.unbind();
    }


    //删除
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        // Builds one right-side item for each row: a red background, 60dp wide (180px at density
        // 3), full row height, white text at size 14.
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xCD, 0x31, 0x31)));
            deleteItem.setWidth(PackageUtil.dip2px(getActivity(), 60));
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            deleteItem.setText(getString(R.string.Delect_O));
            deleteItem.setTextSize(14);
            deleteItem.setTextColor(Color.WHITE);
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };

    private SwipeMenuItemClickListener mSwipeMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // Closes the swiped menu first, whichever item was hit.
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection();// 左侧还是右侧菜单。
            int adapterPosition = menuBridge.getAdapterPosition();// RecyclerView的Item的position。
            int menuPosition = menuBridge.getPosition();// 菜单在RecyclerView的Item中的Position。
            // Index 0 of the right menu is the only item the creator adds, the delete item.
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION && menuPosition == 0) {
                // The item is captured now, so the dialog acts on this row even if studyCenterList
                // is replaced before the user answers.
                final StudyCenterListItem studyCenterListItem = studyCenterList.get(adapterPosition);
                showDoubleBtnDialog(getString(R.string.Sure), getString(R.string.QuXiao), getString(R.string.quedingshanchuzhuyema), new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 deletes; any other choice only closes the dialog.
                        if (position == 0) {
                            deleteData(studyCenterListItem);
                        }
                        closeDoubleBtnDialog();
                    }
                });
            }
        }
    };


    @OnClick({R.id.tv_search_room, R.id.tv_again})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_search_room:
                startActivity(new Intent(getActivity(), SearchRoomActivity.class));
                break;
            // The retry button runs getData again, which checks the network again.
            case R.id.tv_again:
                getData();
                break;
            default:
                break;
        }
    }




    /*********************** 注册广播 *************************/
    public void registerBoradcastReceiver() {
        // Each broadcast with action_refresh_studycenter reloads the list.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("action_refresh_studycenter")){
                    getData();
                }
            }
        };
        //注册广播接收者
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_refresh_studycenter");
        // The receiver is registered on the activity, so it has to be unregistered there, which
        // onDestroyView does.
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
}
