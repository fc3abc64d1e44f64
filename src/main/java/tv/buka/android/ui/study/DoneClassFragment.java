/*
 * Shows the finished study-center courses in a pull-to-refresh list. getData checks the network,
 * requests homeStudyCenterDone with the stored token and IMEI, and fills the adapter or falls back
 * to the empty or no-network panel. The parsed list is kept in courseEntityList so item clicks can
 * look up the tapped course by position. A single class opens its recordings and a series opens
 * its chapter list. Each reply handler first checks that the view still exists, since the request
 * can outlive it.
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
import tv.buka.android.base.BaseFragment;
import tv.buka.android.ui.home.ChapterManagmentActivity;
import tv.buka.android.ui.home.RecordingManagmentActivity;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;
import tv.buka.roomSdk.util.UIUtil;

/**
 * Lists the study-center courses already finished, beside UndoClassFragment. A tapped class opens
 * its recordings; a series opens its chapter list in study-center mode.
 */
public class DoneClassFragment extends BaseFragment {

    /**
     * Held so onDestroyView can release the bound views.
     */
    Unbinder unbinder;

    @BindView(R.id.swipeRefreshLayout)
    SmartRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.rl_nodata)
    RelativeLayout rlNodata;
    @BindView(R.id.rl_nonet)
    RelativeLayout rlNoNet;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;

    /**
     * setNewData is passed courseEntityList, and clicks index courseEntityList by the adapter
     * position.
     */
    private StudyListAdapter mAdapter;
    /**
     * Null until the first successful reply, and replaced by each later one.
     */
    private List<CourseEntity> courseEntityList;

    public static DoneClassFragment newInstance() {
        return new DoneClassFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_center_undo, container, false);
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Load more is off: the whole list comes in one request, and refresh reloads it.
        mSwipeRefreshLayout.setEnableAutoLoadMore(false);
        mSwipeRefreshLayout.setEnableLoadMore(false);
        // The divider uses colour defaultBgColor, a width of the screen less 10dp, and a height of
        // 1dp. For example, on a 1080px screen at density 3 the line is about 1050px wide and 3px
        // thick.
        recycler.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(getActivity(), R.color.defaultBgColor),
                UIUtil.getScreenWidth(getActivity()) - PackageUtil.dip2px(getActivity(), 10f), PackageUtil.dip2px(getActivity(), 1f)));
        mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pulling to refresh repeats the same request.
                getData();
            }
        });
        mAdapter = new StudyListAdapter(R.layout.fragment_study_item);
        recycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onClick(courseEntityList.get(position));
            }
        });
        getData();
    }

    private void getData() {
        // Without a network only the no-network panel shows and no request is made; its tv_set_net
        // control retries through getData.
        if (!PackageUtil.isNetWorkConnected(getActivity())) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            rlNodata.setVisibility(View.GONE);
            rlNoNet.setVisibility(View.VISIBLE);
            return;
        }
        // The list is shown again before the request, so a retry after a no-network or empty state
        // starts from the list.
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        rlNodata.setVisibility(View.GONE);
        rlNoNet.setVisibility(View.GONE);

        ABukaApiClient.homeStudyCenterDone(1, (String) SPUtil.get(getContext(), "token", ""),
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
                        // Ends the pull animation when this load came from a pull; the first load
                        // from init has none to finish.
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.finishRefresh();
                        }
                        // A nonzero error code gives a message toast plus the empty panel. A zero
                        // code falls through, and the text is parsed as the course array.
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                ToastUtils.showToast(getActivity(), GetMessageInternationalUtils.getMessage(getActivity(), baseResult));
                                setNodata();
                                return;
                            }
                        }
                        // A null parse and an empty array both show the empty panel with the
                        // study_done_empty text.
                        courseEntityList = JSON.parseArray(s, CourseEntity.class);
                        if (courseEntityList == null || courseEntityList.size() == 0) {
                            setNodata();
                        } else {
                            mAdapter.setNewData(courseEntityList);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Same view check as on the success path, since after onDestroyView the
                        // bound views are unbound and must not be touched.
                        if (getView() == null) {
                            return;
                        }
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.finishRefresh();
                        }
                        // Any failure, network or parsing, shows the empty panel, a toast and a
                        // log line.
                        setNodata();
                        LogUtil.e(TAG, "homeStudyCenterDone error :" + throwable.getMessage());
                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Hides both the list and the no-network panel, so only the empty panel is visible.
     */
    private void setNodata() {
        mSwipeRefreshLayout.setVisibility(View.GONE);
        rlNoNet.setVisibility(View.GONE);
        rlNodata.setVisibility(View.VISIBLE);
        tvNoData.setText(R.string.study_done_empty);
    }

    @OnClick(R.id.tv_set_net)
    public void onViewClicked() {
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings; replies that arrive later are stopped by the getView
        // checks.
        unbinder.unbind();
    }

    private void onClick(CourseEntity courseEntity) {
        // A course_is_series of 0 opens recordings with the whole entity. Any other value opens
        // chapters by course id with isStudyCenter set to true.
        if (courseEntity.getCourse_is_series() == 0) {
            Intent intent = new Intent(getActivity(), RecordingManagmentActivity.class);
            intent.putExtra("CourseEntity", courseEntity);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ChapterManagmentActivity.class);
            intent.putExtra("ChapterManagmentActivity", courseEntity.getCourse_id());
            intent.putExtra("isStudyCenter", true);
            startActivity(intent);
        }
    }
}
