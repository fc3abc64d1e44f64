/*
 * Shows the user's rooms as a paged list fetched from the server, with pull-to-refresh reloading
 * page one and pull-up loading the next page of thirty rows. PAGE, isFirstLoadData, isHasMoreData,
 * roomListAmount and allRoomList hold the paging state. The refresh, retry and broadcast paths
 * each reset that state the same way before calling getRoomList, whose reply goes to setData, or
 * to loadMoreisNull on failure. Tapping a row opens the room, while its record icon and popup menu
 * lead to recording, sharing, editing or deleting. A successful delete removes the row at the
 * position captured when the popup opened. Setup runs from onCreateView after view binding, and
 * onDestroyView unregisters the broadcast receiver before unbinding.
 */
package tv.buka.android.ui.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.base.BaseFragment;
import tv.buka.android.ui.authentication.AuthenticationActivity;
import tv.buka.android.util.CheckoutRoomUtil;
import tv.buka.android.view.ClassRoomItemPop;
import tv.buka.roomSdk.ChangeLogoSetUtils;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.RoomListResp;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.BukaUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;
import tv.buka.roomSdk.view.alertview.AlertView;
import tv.buka.roomSdk.view.alertview.OnItemClickListener;

/**
 * 直播列表
 */
public class LiveListFragment extends BaseFragment {
    /**
     * Set in onAttach, which runs before onCreateView, so init, the permission check and the
     * receiver registration can already use it.
     */
    private Context mContext;
    /**
     * Configured in init, applied again in onHiddenChanged whenever the fragment is shown again,
     * and destroyed in onDestroy.
     */
    protected ImmersionBar mImmersionBar;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.rl_nodata)
    RelativeLayout rlNodata;
    @BindView(R.id.rl_nonet)
    RelativeLayout rlNoNet;
    @BindView(R.id.swipeRefreshLayout)
    SmartRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.iv_create_room)
    ImageView ivCreateRoom;

    /**
     * Read from the stored "num_type" value, defaulting to 0. A value of 0 hides the create button
     * and 1 shows it. Any other value leaves the layout's own visibility in place.
     */
    private int numType;


    /**
     * One-based page number sent with each list request. Load-more raises it by one, every reload
     * sets it back to 1, and loadMoreisNull lowers it after a failed load-more.
     */
    private int PAGE = 1;
    /**
     * Number of rows requested per page, passed unchanged to newchapterlist.
     */
    private int PAGE_AMOUNT = 30;
    /**
     * Set to 1 on both create-room paths just before it is put into the CreateRoomActivity intent.
     */
    private int roomType = 1;
    /**
     * When true, the next non-empty reply replaces the adapter's rows; when false, the reply is
     * appended to them. setData clears it after the first non-empty page.
     */
    private boolean isFirstLoadData = true;
    /**
     * Cleared once allRoomList holds as many rows as the server's count. After that, a pull-up
     * only finishes the load-more and shows the no-more-data toast.
     */
    private boolean isHasMoreData = true;
    /**
     * Total count reported by the last list reply. Example: with a count of 65 and pages of 30,
     * the list sizes are 30, 60 and 65, and only the third page matches exactly and ends paging.
     */
    private int roomListAmount = 0;
    /**
     * Collects every row loaded since the last reload, so its size can be compared with
     * roomListAmount. Each reload path clears it.
     */
    private List<CourseEntity> allRoomList = new ArrayList<>();
    private ClassRoomListAdapter mAdapter;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, after which the
     * bound views are no longer usable.
     */
    Unbinder unbinder;
    /**
     * Holds the most recently opened row popup, so the clickInterface callbacks can dismiss it.
     */
    private ClassRoomItemPop classRoomItemPop;

    public static LiveListFragment newInstance() {
        LiveListFragment fragment = new LiveListFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before init runs, because init reads and configures several of the bound
        // views.
        View view = inflater.inflate(R.layout.fragment_live_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        TAG = getClass().getSimpleName();
        init();
        return view;
    }

    private void init() {
        // The status bar gets the tab colour with light text and fits system windows, so the
        // content sits below the bar.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.tabOn)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init();


        // Called in this order because both steps depend on mContext, which onAttach has already
        // set.
        requestPermisson();
        registerBoradcastReceiver();
        // SPUtil.get returns an Object, and the default of 0 makes it come back as an int that the
        // cast can unbox.
        numType = (int) SPUtil.get(getActivity(), "num_type", 0);
        if (numType == 0) {
            ivCreateRoom.setVisibility(View.GONE);
        } else if (numType == 1) {
            ivCreateRoom.setVisibility(View.VISIBLE);
        }
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With automatic load-more turned off, onLoadMore runs only when the user actually pulls
        // up at the end of the list.
        mSwipeRefreshLayout.setEnableAutoLoadMore(false);
        mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-down discards every loaded page and fetches page 1 again. The next reply
                // then replaces the adapter rows.
                isFirstLoadData = true;
                isHasMoreData = true;
                allRoomList.clear();
                PAGE = 1;
                getRoomList();
            }
        });
        mSwipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Moves to the next page only while the server's count has not been reached.
                // isFirstLoadData is cleared so the reply is appended to the existing rows.
                if (isHasMoreData) {
                    isFirstLoadData = false;
                    PAGE++;
                    getRoomList();
                } else {
                    //没有更多的数据了
                    mSwipeRefreshLayout.finishLoadMore();
                    ToastUtils.showToast(getActivity(), getString(R.string.no_has_more_data));
                }
            }
        });

        // The adapter must exist before the first request, because setData writes into mAdapter
        // when the reply arrives.
        initAdapter();
        getRoomList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged reports false when the fragment is shown again, and the status bar
        // settings from init are re-applied at that point.
        if (!hidden) {
            if (mImmersionBar != null) {
                mImmersionBar.init();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @OnClick({R.id.tv_search_room, R.id.iv_create_room, R.id.tv_again})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_search_room:
                startActivity(new Intent(getActivity(), SearchRoomActivity.class));
                break;
            case R.id.iv_create_room:
                // When the static authentication flag is unset, the stored authStatus decides what
                // happens. A status of 0 prompts for verification and 3 prompts for
                // re-verification. Any other value opens the create screen, just as the
                // authenticated path does.
                if (!ChangeLogoSetUtils.isAuthentication) {
                    /**未认证接口*/
                    int authStatus = (int) SPUtil.get(mContext, "authStatus", 0);
                    if (authStatus == 0) {//未认证
                        showAuthentication();
                        return;
                    } else if (authStatus == 3) {
                        showAgainAutnentication();
                        return;
                    }
                    roomType = 1;
                    Intent intent = new Intent(getActivity(), CreateRoomActivity.class);
                    intent.putExtra("roomType", roomType);
                    startActivity(intent);
                    return;
                }
                roomType = 1;
                Intent intent = new Intent(getActivity(), CreateRoomActivity.class);
                intent.putExtra("roomType", roomType);
                startActivity(intent);

                break;
            // The retry button on the no-network view resets paging exactly as a pull-down does.
            case R.id.tv_again:
                isFirstLoadData = true;
                isHasMoreData = true;
                allRoomList.clear();
                PAGE = 1;
                getRoomList();
                break;
        }
    }

    /**
     * 获取列表
     */
    private void getRoomList() {
        // The network check decides which of the three areas is visible. Connected shows the list
        // and hides both the no-data and no-network views.
        if (PackageUtil.isNetWorkConnected(mContext)) {//有网络
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            rlNodata.setVisibility(View.GONE);
            rlNoNet.setVisibility(View.GONE);
            // Sends the stored token (an empty string if none is stored), the device IMEI, PAGE
            // and PAGE_AMOUNT. The request runs on an IO thread, and the reply is handled on the
            // main thread, where views may be touched.
            ABukaApiClient.newchapterlist((String) SPUtil.get(getContext(), "token", ""), PackageUtil.getIMEI(getContext()), PAGE, PAGE_AMOUNT)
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
                            LogUtil.e(TAG, "newchapterlist :" + s);
                            // A reply is parsed as BaseResult only when it contains an error code
                            // field. A non-zero code shows the localized message and returns
                            // before setData, leaving the list and paging state unchanged.
                            if (ResponseJudge.isIncludeErrcode(s)) {
                                BaseResult result = JSON.parseObject(s, BaseResult.class);
                                if (result.getErrorcode() != 0) {
                                    ToastUtils.showToast(mContext, GetMessageInternationalUtils.getMessage(mContext, result));
                                    return;
                                }
                            }
                            // roomListAmount is stored before setData is called, because setData
                            // compares the collected size against it.
                            final RoomListResp roomListResp = JSON.parseObject(s, RoomListResp.class);
                            roomListAmount = roomListResp.getCount();
                            setData(roomListResp.getData());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The same guard as in the success handler: once the view is gone, a
                            // failure changes no views or state.
                            if (getView() == null) {
                                return;
                            }
                            // A failure hides the list, finishes any running refresh or load-more,
                            // and gives back the page number before the error text is toasted.
                            loadMoreisNull();
                            LogUtil.e(TAG, "courseList error :" + throwable.getMessage());
                            Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {//没有网络
            // Without a network no request is sent at all. The list is hidden, only the no-network
            // view with its retry button is shown, and PAGE keeps its current value.
            mSwipeRefreshLayout.setVisibility(View.GONE);
            rlNodata.setVisibility(View.GONE);
            rlNoNet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置请求回来的数据
     *
     * @param mCourseEntityList
     */
    private void setData(List<CourseEntity> mCourseEntityList) {
        // A null or empty first page empties the list, shows the no-data view and ends the refresh; a
        // later one leaves the adapter and allRoomList untouched and shows the "no more data" toast.
        if (mCourseEntityList != null && mCourseEntityList.size() != 0) {
            // On the first page, setNewData replaces whatever rows the adapter showed. Later pages
            // are appended with addData, so earlier rows stay in place.
            if (isFirstLoadData) {
                mAdapter.setNewData(mCourseEntityList);
            } else {
                mAdapter.addData(mCourseEntityList);
            }
            allRoomList.addAll(mCourseEntityList);
            // Exact equality ends paging. Example: a count of 45 with pages of 30 gives sizes 30
            // and then 45, so the second page sets isHasMoreData to false.
            if (allRoomList.size() == roomListAmount) {
                isHasMoreData = false;
            }
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.finishRefresh();
            }
            // A page number above 1 means this reply answered a pull-up, so the load-more
            // indicator is finished.
            if (PAGE != 1) {
                mSwipeRefreshLayout.finishLoadMore();
            }
            // Any reply after this one is appended until a reload sets the flag back to true.
            isFirstLoadData = false;
        } else {
            if (isFirstLoadData) {
                mAdapter.setNewData(mCourseEntityList);
                rlNodata.setVisibility(View.VISIBLE);
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.finishRefresh();
                }
            }
            // An empty page above 1 ends the load-more indicator and tells the user there is
            // nothing further. PAGE is not lowered here.
            if (PAGE != 1) {
                mSwipeRefreshLayout.finishLoadMore();
                ToastUtils.showToast(getActivity(), getString(R.string.no_has_more_data));
            }
        }
    }

    /**
     * 请求失败时的处理
     */
    private void loadMoreisNull() {
        // Null checks guard against running after the views have been unbound.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
        }
        rlNodata.setVisibility(View.VISIBLE);
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.finishRefresh();
        }
        // Example: a failed request for page 3 finishes load-more, and PAGE drops back to 2, so
        // the next pull-up asks for page 3 again.
        if (PAGE != 1 && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.finishLoadMore();
        }
        // A failed load-more gives back its page, so the next pull asks for it again.
        if (!isFirstLoadData) {
            PAGE--;
        }
    }

    private void initAdapter() {
        // Each row is inflated from fragment_class_room_item.
        mAdapter = new ClassRoomListAdapter(R.layout.fragment_class_room_item);
        recycler.setAdapter(mAdapter);
        // Tapping anywhere on a row enters that room through clickItem.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter ad, View view, int position) {
                clickItem(position);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is looked up in the adapter's own rows, which stay on screen while a
                // reload has already emptied allRoomList.
                if (view.getId() == R.id.iv_record) {//录制
                    // The record icon passes the row to the recording login flow, with the host
                    // activity cast to BaseActivity.
                    CheckoutRoomUtil.loginRecordingManager((BaseActivity) getActivity(), mAdapter.getData().get(position));
                } else if (view.getId() == R.id.iv_pop) {
                    // The popup receives the row together with its current position. The edit and
                    // delete callbacks hand that position on, so the row can later be removed by
                    // index.
                    classRoomItemPop = new ClassRoomItemPop(false, getActivity(), clickInterface, mAdapter.getData().get(position), position);
                    classRoomItemPop.showPop(view);
                }
            }
        });
    }

    /**
     * Each callback dismisses the open popup before acting. Share opens the share screen, and edit
     * and delete both go through editsAndDelete with a flag telling them apart.
     */
    private ClassRoomItemPop.ClickInterface clickInterface = new ClassRoomItemPop.ClickInterface() {
        @Override
        public void share(CourseEntity courseEntity) {
            classRoomItemPop.disMissPop();
            shares(courseEntity);
        }

        @Override
        public void edit(CourseEntity courseEntity, int position) {
            classRoomItemPop.disMissPop();
            editsAndDelete(true, courseEntity, position);
        }

        @Override
        public void delete(CourseEntity courseEntity, int position) {
            classRoomItemPop.disMissPop();
            editsAndDelete(false, courseEntity, position);
        }

        @Override
        public void close(CourseEntity courseEntity) {
            classRoomItemPop.disMissPop();
        }
    };

    /**
     * item点击事件
     *
     * @param position
     */
    private void clickItem(int position) {
        // The row is read from the adapter's data at the tapped position and passed to the normal
        // room login flow.
        CourseEntity entity = mAdapter.getData().get(position);
        CheckoutRoomUtil.loginNormalRoom((BaseActivity) getActivity(), entity);
    }

    /**
     * 分享
     *
     * @param courseEntity
     */
    private void shares(CourseEntity courseEntity) {
        Intent intent = new Intent(getActivity(), ShareClassroomActivity.class);
        // The whole CourseEntity is put into the intent under the key "CourseEntity" for
        // ShareClassroomActivity.
        intent.putExtra("CourseEntity", courseEntity);
        startActivity(intent);
    }

    /**
     * 编辑或删除
     *
     * @param courseEntity
     */
    private void editsAndDelete(boolean isEdits, final CourseEntity courseEntity, final int itemPosition) {

        // Rooms without an end time skip the status check. The owner can edit them or confirm
        // deletion. For a room the user does not own, both edit and delete open the leave-room
        // confirmation.
        if (courseEntity.getCourse_chapter_end_time() == 0) {//没有结束时间的房间
            if (BukaUtil.isMy(courseEntity.getRole())) {
                if (isEdits) {
                    Intent intent = new Intent(mContext, CreateRoomActivity.class);
                    intent.putExtra("CourseEntity", courseEntity);
                    startActivity(intent);
                } else {
                    deleteDialog(BukaUtil.isMy(courseEntity.getRole()), courseEntity, itemPosition);
                }
            } else {
                deleteDialog(BukaUtil.isMy(courseEntity.getRole()), courseEntity, itemPosition);
            }
        } else {//有结束时间的房间
            // For rooms with an end time, the owner may edit only at status 0 or 1. Status 2
            // blocks both edit and delete with a message, and any other status blocks edit only.
            int roomStatus = BukaUtil.getRoomStatus(courseEntity);
            if (BukaUtil.isMy(courseEntity.getRole())) {
                if (isEdits) {
                    if (roomStatus == 0 || roomStatus == 1) {
                        Intent intent = new Intent(mContext, CreateRoomActivity.class);
                        intent.putExtra("CourseEntity", courseEntity);
                        startActivity(intent);
                    } else if (roomStatus == 2) {
                        showDialog(getString(R.string.KaiKeDeKeChengBuCaoZuo));
                    } else {
                        showDialog(getString(R.string.OverDeKeChengBuCaoZuo));
                    }
                } else {
                    if (roomStatus == 2) {
                        showDialog(getString(R.string.KaiKeDeKeChengBuCaoZuo));
                    } else {
                        deleteDialog(BukaUtil.isMy(courseEntity.getRole()), courseEntity, itemPosition);
                    }
                }
            } else {
                // A room the user does not own always goes to the confirmation dialog with isMy
                // false, which leads to deleteJoinRoom.
                deleteDialog(BukaUtil.isMy(courseEntity.getRole()), courseEntity, itemPosition);
            }
        }
    }


    /**
     * 显示实名认证
     */
    private void showAuthentication() {
        // Button 0 opens AuthenticationActivity. Either button closes the dialog afterwards.
        showDoubleBtnDialog(getString(R.string.LiJIRenZheng), getString(R.string.QuXiao), getString(R.string.MeiYouRenZhang), new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    Intent intent = new Intent(mContext, AuthenticationActivity.class);
                    startActivity(intent);
                }
                closeDoubleBtnDialog();
            }
        });
    }

    /**
     * 重新认证
     */
    private void showAgainAutnentication() {
        // Same flow as showAuthentication, shown when the stored authStatus is 3, with the retry
        // wording.
        showDoubleBtnDialog(getString(R.string.ChongXinRenZheng), getString(R.string.QuXiao), getString(R.string.RenZhengShiBai_ChongXinRenZheng), new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    Intent intent = new Intent(mContext, AuthenticationActivity.class);
                    startActivity(intent);
                }
                closeDoubleBtnDialog();
            }
        });
    }


    /**
     * 删除时的弹出提示框
     *
     * @param isMy
     * @param courseEntity
     */
    private void deleteDialog(final boolean isMy, final CourseEntity courseEntity, final int itemPosition) {
        // On confirm, an owned room is deleted as a whole course when course_is_series is 0 and as
        // a chapter when it is 1. Any other value does nothing. A room the user does not own is
        // left with deleteJoinRoom. Cancel only closes the dialog.
        AlertView alertView = new AlertView.Builder().setContext(getActivity())
                .setDestructive(getString(R.string.Sure))
                .setCancelText(getString(R.string.QuXiao))
                .setTitle(getString(R.string.sure_delete_room))
                .setStyle(AlertView.Style.Alert)
                .setOthers(null)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {//0为点击确定,1为点击取消
                        if (position == 0) {
                            if (isMy) {
                                if (courseEntity.getCourse_is_series() == 0) {
                                    deleteRoom(courseEntity, itemPosition);
                                } else if (courseEntity.getCourse_is_series() == 1) {
                                    deleteChapterRoom(courseEntity, itemPosition);
                                }
                            } else {
                                deleteJoinRoom(courseEntity, itemPosition);
                            }
                        }
                    }
                }).
                        build();
        alertView.show();
    }

    /**
     * 删除班级
     *
     * @param courseEntity
     */
    private void deleteRoom(final CourseEntity courseEntity, final int itemPosition) {
        // The loading dialog is closed on every outcome: an error code, success and a thrown
        // error.
        showLoadingDialog(mContext, getString(R.string.Delect_KeTangZHong));
        // Deletes by course id, sending the stored token and the device IMEI.
        ABukaApiClient.courseDelete(courseEntity.getCourse_id(), (String) SPUtil.get(mContext, "token", ""), PackageUtil.getIMEI(mContext))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // A non-zero error code leaves both lists untouched and only shows the
                        // localized message.
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult result = JSON.parseObject(s, BaseResult.class);
                            if (result.getErrorcode() != 0) {
                                closeLoadingDialog();
                                ToastUtils.showToast(mContext, GetMessageInternationalUtils.getMessage(mContext, result));
                                return;
                            }
                        }
                        // itemPosition was captured when the popup opened. Removing the same index
                        // from both allRoomList and the adapter keeps them aligned.
                        allRoomList.remove(itemPosition);
                        mAdapter.remove(itemPosition);
                        // After the removal by index, the whole adapter is redrawn, so positions
                        // held by other rows are refreshed.
                        mAdapter.notifyDataSetChanged();
                        closeLoadingDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        LogUtil.e(TAG, "courseDelete error :" + throwable.getMessage(), throwable);
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 删除课程
     *
     * @param courseEntity
     * @param itemPosition
     */
    private void deleteChapterRoom(final CourseEntity courseEntity, final int itemPosition) {
        showLoadingDialog(mContext, getString(R.string.Delect_KeTangZHong));
        // Identical to deleteRoom except that it deletes by the chapter id rather than the course
        // id.
        ABukaApiClient.chapterDelete(courseEntity.getCourse_chapter_id(), (String) SPUtil.get(mContext, "token", ""), PackageUtil.getIMEI(mContext))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult result = JSON.parseObject(s, BaseResult.class);
                            if (result.getErrorcode() != 0) {
                                closeLoadingDialog();
                                ToastUtils.showToast(mContext, GetMessageInternationalUtils.getMessage(mContext, result));
                                return;
                            }
                        }
                        // The same index is removed from both lists, as in deleteRoom.
                        allRoomList.remove(itemPosition);
                        mAdapter.remove(itemPosition);
                        mAdapter.notifyDataSetChanged();
                        closeLoadingDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        LogUtil.e(TAG, "chapterDelete error :" + throwable.getMessage(), throwable);
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * 删除已加入班级
     *
     * @param courseEntity
     */
    private void deleteJoinRoom(final CourseEntity courseEntity, final int itemPosition) {
        showLoadingDialog(mContext, getString(R.string.Delect_KeTangZHong));
        // Leaves a room the user joined but does not own, using the course id.
        ABukaApiClient.deleteJoin(courseEntity.getCourse_id(), (String) SPUtil.get(mContext, "token", ""), PackageUtil.getIMEI(mContext))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Here the loading dialog closes before the reply is checked, so it is
                        // gone whether the reply reports success or an error.
                        closeLoadingDialog();
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult result = JSON.parseObject(s, BaseResult.class);
                            if (result.getErrorcode() != 0) {
                                ToastUtils.showToast(mContext, GetMessageInternationalUtils.getMessage(mContext, result));
                                return;
                            }
                        }
                        // On success the row is removed by the captured index, as in the other
                        // delete paths.
                        allRoomList.remove(itemPosition);
                        mAdapter.remove(itemPosition);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        LogUtil.e(TAG, "deleteJoin error :" + throwable.getMessage(), throwable);
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * 请求权限
     */
    private void requestPermisson() {
        // Runtime checks exist only from Android M onward. Below that, the permissions are granted
        // at install time and nothing is requested.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (mContext.checkSelfPermission(Manifest.permission.SET_DEBUG_APP) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.SET_DEBUG_APP);
            }
            if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (mContext.checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            // Only permissions that are not yet granted are listed. The request is sent through
            // the host activity with request code 100, even if the list is empty.
            ActivityCompat.requestPermissions(getActivity(), permissionList.toArray(new String[permissionList.size()]), 100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the status bar settings that init applied for this fragment.
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are unbound here, so the receiver that init registered with the view is released
        // with it. The exception from unregistering is swallowed, so destruction continues even if
        // the receiver is no longer registered.
        if (mBroadcastReceiver != null) {
            try {
                // The receiver was registered on mContext in registerBoradcastReceiver, so it is
                // unregistered from that same context.
                mContext.unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
        // Unbinding comes after the receiver is unregistered, so a late broadcast cannot reach
        // views that have already been released.
        unbinder.unbind();
    }

    /**
     * 广播接收
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The actions checked here are exactly the three that registerBoradcastReceiver adds
            // to the filter.
            String action = intent.getAction();
            // Creating, editing or joining a room elsewhere reloads this list from the first page.
            if (action.equals("action_room_create") || action.equals("action_add_Join_course")
                    || action.equals("action_room_change_info")) {
                // The reset matches a pull-down: every row is dropped, and page 1 is fetched and
                // replaces the adapter contents.
                isFirstLoadData = true;
                isHasMoreData = true;
                allRoomList.clear();
                PAGE = 1;
                getRoomList();
            }
        }
    };

    /**
     * 注册广播接收器
     */
    public void registerBoradcastReceiver() {
        // These action strings must match those checked in onReceive. An action added here without
        // a branch there would be received but ignored.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_room_create");
        myIntentFilter.addAction("action_add_Join_course");
        myIntentFilter.addAction("action_room_change_info");
        // Registration happens from init on each onCreateView and is paired with the unregister in
        // onDestroyView.
        mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Matches the request code 100 that requestPermisson passes to
        // ActivityCompat.requestPermissions.
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    }
                }
            }
        }
    }
}
