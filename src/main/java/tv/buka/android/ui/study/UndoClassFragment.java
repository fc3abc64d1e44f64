/*
 * Shows the signed-in user's course list in a pull-to-refresh list and sends a tapped course to a
 * countdown popup, the room password and login check, a recording page or a chapter page. getData
 * first checks connectivity. It then requests the list through ABukaApiClient with the stored
 * token and the device IMEI, and on the main thread either fills the adapter or switches to the
 * no-data or no-network panel. The request runs when the view is first created, on each
 * pull-to-refresh and when the retry view is tapped.
 */
package tv.buka.android.ui.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.base.BaseFragment;
import tv.buka.android.ui.home.ChapterManagmentActivity;
import tv.buka.android.ui.home.RecordingManagmentActivity;
import tv.buka.android.util.CheckoutRoomUtil;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.BukaUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;
import tv.buka.roomSdk.util.UIUtil;
import tv.buka.roomSdk.view.StartClassPop;

public class UndoClassFragment extends BaseFragment {

    Unbinder unbinder;

    @BindView(R.id.swipeRefreshLayout)
    SmartRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.recycler)
    RecyclerView recycler;
    private StudyListAdapter mAdapter;
    /**
     * Holds the last successfully parsed list and stays null until a response parses. Item clicks
     * read from it by adapter position.
     */
    private List<CourseEntity> courseEntityList;

    @BindView(R.id.rl_nodata)
    RelativeLayout rlNodata;
    @BindView(R.id.rl_nonet)
    RelativeLayout rlNoNet;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;

    public static UndoClassFragment newInstance() {
        UndoClassFragment fragment = new UndoClassFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_study_center_undo, container, false);
        // Binding must come before init, because init uses the bound views. The unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(UndoClassFragment.this, view);
        init();
        return view;
    }

    private void init() {

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Load-more is off in both forms, so the layout only ever fires the refresh listener.
        mSwipeRefreshLayout.setEnableAutoLoadMore(false);
        mSwipeRefreshLayout.setEnableLoadMore(false);
        // The divider uses the default background colour, a width of screen width minus 10dp and a
        // height of 1dp. On a 1080px screen at 3x density that gives 1050px by 3px.
        recycler.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(
                getActivity(), R.color.defaultBgColor), UIUtil.getScreenWidth(
                getActivity()) - PackageUtil.dip2px(getActivity(), 10f), PackageUtil.dip2px(
                getActivity(), 1f)));

        mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData();
            }
        });

        // The adapter is created before the first request, so mAdapter is set when the response
        // callback calls setNewData.
        initAdapter();
        getData();
    }

    private void initAdapter() {
        mAdapter = new StudyListAdapter(R.layout.fragment_study_item);
        recycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // position indexes courseEntityList, the same list passed to setNewData, so the
                // clicked row and the entity match.
                CourseEntity courseEntity = courseEntityList.get(position);
                onClick(courseEntity);
            }
        });

    }

    private void getData() {

        // The panels are reset before each request. Online, only the refresh layout is visible.
        // Offline, the no-network panel is shown and no request is made.
        if (PackageUtil.isNetWorkConnected(getActivity())) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            rlNodata.setVisibility(View.GONE);
            rlNoNet.setVisibility(View.GONE);
        } else {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            rlNodata.setVisibility(View.GONE);
            rlNoNet.setVisibility(View.VISIBLE);
            return;
        }

        // Network work runs on the io scheduler and both consumers run on the main thread, so
        // their view changes happen on the UI thread.
        ABukaApiClient.homeStudyCenter(
                1,
                (String) SPUtil.get(getContext(), "token", ""),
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
                        // The refresh animation is ended whenever a reply arrives, whether it
                        // holds data or an error.
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.finishRefresh();
                        }
                        LogUtil.e(TAG, "homeStudyCenter :" + s);
                        // A body with an error code is first parsed as a BaseResult. A nonzero
                        // code shows the localized message and the empty panel. A zero code falls
                        // through, and the same body is then parsed as a course array.
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                ToastUtils.showToast(getActivity(), GetMessageInternationalUtils.getMessage(getActivity(), baseResult));
                                setNodata();
                                return;
                            }
                        }
                        courseEntityList = JSON.parseArray(s, CourseEntity.class);
                        // A null or empty array shows the empty panel. The adapter keeps its
                        // previous items, hidden behind that panel.
                        if (courseEntityList == null || courseEntityList.size() == 0) {
                            setNodata();
                        } else {
                            mAdapter.setNewData(courseEntityList);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ButterKnife's unbind clears the bound fields, so without this check the
                        // views used below could be null after onDestroyView.
                        if (getView() == null) {
                            return;
                        }
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.finishRefresh();
                        }
                        // An exception thrown inside the success consumer, such as a JSON parse
                        // failure, also ends up here, because RxJava routes it to the error
                        // consumer.
                        setNodata();
                        LogUtil.e(TAG, "homeStudyCenter error :" + throwable.getMessage());
                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows only the empty panel with the study-center message. It is used for error codes, empty
     * lists and request failures.
     */
    private void setNodata() {
        mSwipeRefreshLayout.setVisibility(View.GONE);
        rlNoNet.setVisibility(View.GONE);
        rlNodata.setVisibility(View.VISIBLE);
        tvNoData.setText(R.string.study_center_undo);
    }

    /**
     * Tapping the retry text reruns the connectivity check and the request.
     */
    @OnClick(R.id.tv_set_net)
    public void onViewClicked() {
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the bindings here is why both request callbacks check getView first.
        unbinder.unbind();
    }

    private void onClick(CourseEntity courseEntity) {
        // A course_is_series of 0 is handled by room status. Any other value opens the chapter
        // page with the course id and the isStudyCenter flag.
        if (courseEntity.getCourse_is_series() == 0) {
            // Status 0 shows a countdown popup. Status 1 or 2 goes through the password check
            // before login. Any other status opens the recording page directly.
            int status = BukaUtil.getRoomStatus(courseEntity);
            if (status == 0) {
                // The start time is scaled by 1000 so it can be compared with currentTimeMillis.
                // For example, a start of 120 against a clock of 60,000 ms leaves 60,000 ms to
                // wait. A start that has already passed gives a negative value.
                long startTime = courseEntity.getCourse_chapter_start_time() * 1000L;
                long nowTime = System.currentTimeMillis();
                long subTime = startTime - nowTime;
                StartClassPop startClassPop = new StartClassPop(getActivity(), subTime);
                startClassPop.showPop(getActivity().getCurrentFocus());

            } else if (status == 2 || status == 1) {
                // The cast requires the hosting activity to be a BaseActivity. TYPE_LOGIN_ROOM
                // makes a successful validation log into the live room.
                CheckoutRoomUtil.checkPassword(CheckoutRoomUtil.TYPE_LOGIN_ROOM, (BaseActivity) getActivity(), courseEntity);

            } else {
                Intent intent = new Intent(getActivity(), RecordingManagmentActivity.class);
                intent.putExtra("CourseEntity", courseEntity);
                startActivity(intent);
            }

        } else {
            Intent intent = new Intent(getActivity(), ChapterManagmentActivity.class);
            intent.putExtra("ChapterManagmentActivity", courseEntity.getCourse_id());
            intent.putExtra("isStudyCenter", true);
            startActivity(intent);
        }
    }
}
