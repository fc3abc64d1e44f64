/*
 * Shows a home page for the StudyCenterListItem passed in the intent: a header filled from the
 * item itself, then two course lists fetched from the server. onCreate calls init, which sets up
 * both recyclers, fills the header through setTeacherData and starts getDetail. On success the
 * parsed response is kept in homePageDetailsResp, and setData toggles section visibility and
 * builds adapters. The two "look all" buttons open TeacherHomePageAllClassActivity with the same
 * item and a flag choosing the list. Row taps go through itemClick, and onRestart runs getDetail
 * again.
 */
package tv.buka.android.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.entity.HomePageDetailsResp;
import tv.buka.android.entity.StudyCenterListItem;
import tv.buka.android.view.ScrollLinearLayoutManager;
import tv.buka.roomSdk.GlideApp;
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

public class TeacherHomePageActivity extends BaseActivity {

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_jigou_name)
    TextView tvJigouName;
    @BindView(R.id.tv_tag)
    TextView tvTag;
    @BindView(R.id.tv_jigou_info)
    TextView tvJigouInfo;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_attention)
    TextView tvAttention;
    @BindView(R.id.rl_page)
    RelativeLayout rlPage;
    @BindView(R.id.rl_page_recycle)
    RelativeLayout rlPageRecycle;
    @BindView(R.id.rl_nodata)
    RelativeLayout rlNodata;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.rl_recommend)
    RelativeLayout rlRecommend;
    @BindView(R.id.rl_recommend_recycler)
    RelativeLayout rlRecommendRecycler;
    @BindView(R.id.recycler_recommend)
    RecyclerView recyclerRecommend;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    private Context context;
    /**
     * Latest parsed response; the row click listeners read their courses from it, so it is
     * assigned before setData builds the adapters.
     */
    private HomePageDetailsResp homePageDetailsResp;
    /**
     * Source of the header fields and the user id for the request, and passed on unchanged to the
     * all-classes screen.
     */
    private StudyCenterListItem studyCenterListItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_home_page);
        ButterKnife.bind(this);
        context = this;
        // Read under the key "zhuYeListItem", while this activity passes it on under
        // "StudyCenterListItem".
        studyCenterListItem = (StudyCenterListItem) getIntent().getSerializableExtra("zhuYeListItem");
        init();
    }

    private void init() {
        tvBarTitle.setText(studyCenterListItem.getHome_page_name());
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).init();
        // Both lists sit inside scrollView and use ScrollLinearLayoutManager, each with a divider
        // in defaultBgColor that is 0.5dp converted to pixels.
        recycler.setLayoutManager(new ScrollLinearLayoutManager(context));
        recycler.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(context, R.color.defaultBgColor),
                -1, PackageUtil.dip2px(context, 0.5f)));
        recyclerRecommend.setLayoutManager(new ScrollLinearLayoutManager(context));
        recyclerRecommend.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(context, R.color.defaultBgColor),
                -1, PackageUtil.dip2px(context, 0.5f)));

        // The header is filled synchronously from the intent, and the lists arrive later through
        // the asynchronous getDetail.
        setTeacherData();
        getDetail();
    }

    private void setTeacherData() {
        // The avatar loads at high priority and shows default_jigou both while loading and on
        // failure.
        GlideApp.with(context).load(studyCenterListItem.getUser_avatar_url())
                .priority(Priority.HIGH).placeholder(R.drawable.default_jigou).error(R.drawable.default_jigou)
                .into(ivAvatar);
        tvJigouName.setText(studyCenterListItem.getHome_page_name());
        tvJigouInfo.setText(studyCenterListItem.getUser_info());
        tvTag.setText(studyCenterListItem.getAuth_type());
        // Built by concatenation, e.g. a course count of 12 gives the gongyou string, then "12",
        // then the menke string.
        tvAmount.setText(getString(R.string.gongyou) + studyCenterListItem.getCount_course() + getString(R.string.menke));
        tvAttention.setText(studyCenterListItem.getCount_user() + getString(R.string.renyiguanzhu));

    }

    @OnClick({R.id.iv_bar_back, R.id.tv_look_all, R.id.tv_look_all2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.tv_look_all:
                // Both buttons open the same screen with the same item; only isRecommend differs,
                // false for the page list and true for the recommended list.
                Intent intents = new Intent(context, TeacherHomePageAllClassActivity.class);
                intents.putExtra("StudyCenterListItem", studyCenterListItem);
                intents.putExtra("isRecommend", false);
                startActivity(intents);
                break;
            case R.id.tv_look_all2:
                Intent intent = new Intent(context, TeacherHomePageAllClassActivity.class);
                intent.putExtra("StudyCenterListItem", studyCenterListItem);
                intent.putExtra("isRecommend", true);
                startActivity(intent);
                break;
        }
    }

    private void initAdapter(List<CourseEntity> pageCourse) {
        List<CourseEntity> data;
        // Lists longer than eight go through BukaUtil.getSubListPage(list, 0, 8); null lists and
        // lists of eight or fewer go to the adapter as they are.
        if (pageCourse!=null&&pageCourse.size()>8){
            data = BukaUtil.getSubListPage(pageCourse,0,8);
        }else {
            data = pageCourse;
        }
        TeacherHomePageListAdapter mAdapter = new TeacherHomePageListAdapter(R.layout.teacher_home_page_class_item, data);
        recycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is looked up in the full page list held by homePageDetailsResp, not
                // in the adapter's possibly shortened data.
                itemClick(homePageDetailsResp.getPageCourse().get(position));
            }
        });
        // Brings the scroll view back to the top once this list has been rebuilt.
        scrollView.smoothScrollTo(0,0);
    }

    private void initAdapterRecommend(List<CourseEntity> recommendCourse) {
        List<CourseEntity> data;
        if (recommendCourse!=null&&recommendCourse.size()>8){
            data = BukaUtil.getSubListPage(recommendCourse,0,8);
        }else {
            data = recommendCourse;
        }
        TeacherHomePageListAdapter mAdapter = new TeacherHomePageListAdapter(R.layout.teacher_home_page_class_item, data);
        recyclerRecommend.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks the position up in the full recommended list of homePageDetailsResp, as
                // the page list does.
                itemClick(homePageDetailsResp.getRecommendCourse().get(position));
            }
        });
        scrollView.smoothScrollTo(0,0);
    }

    private void getDetail() {
        ABukaApiClient.homeCourselist(studyCenterListItem.getUser_id(),
                (String) SPUtil.get(context, "token", ""),
                PackageUtil.getIMEI(context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        LogUtil.e(TAG, "homeCourselist :" + s);
                        // An error-code body with a nonzero code shows a toast and returns,
                        // leaving the current views and homePageDetailsResp as they were. A zero
                        // code falls through and is parsed as a normal response.
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                ToastUtils.showToast(context, GetMessageInternationalUtils.getMessage(context, baseResult));
                                return;
                            }
                        }
                        // Assigned before setData so the click listeners created there read the
                        // same response.
                        homePageDetailsResp = JSON.parseObject(s, HomePageDetailsResp.class);
                        setData(homePageDetailsResp);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a failed request only a log line and a toast appear, and the sections
                        // keep their previous state.
                        LogUtil.e(TAG, "homeCourselist error :" + throwable.getMessage());
                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void setData(HomePageDetailsResp homePageDetailsResp) {
        List<CourseEntity> pageCourse = homePageDetailsResp.getPageCourse();
        List<CourseEntity> recommendCourse = homePageDetailsResp.getRecommendCourse();
        // The no-data view is shown only when both lists are null or empty. Otherwise every section
        // is hidden first and only those with rows are shown again, so a list that came back empty
        // leaves no stale rows behind.
        if ((pageCourse==null||pageCourse.size()==0)&&(recommendCourse==null||recommendCourse.size()==0)){
            setNodata();
        }else {
            setNodata();
            rlNodata.setVisibility(View.GONE);
            if (pageCourse!=null&&pageCourse.size()!=0){
                rlPage.setVisibility(View.VISIBLE);
                rlPageRecycle.setVisibility(View.VISIBLE);

                // For example, three page courses and an empty recommended list show the page
                // sections, while the recommended sections stay hidden from setNodata.
                initAdapter(pageCourse);
            }
            if (recommendCourse!=null&&recommendCourse.size()!=0){
                rlRecommend.setVisibility(View.VISIBLE);
                rlRecommendRecycler.setVisibility(View.VISIBLE);

                initAdapterRecommend(recommendCourse);
            }
        }
    }

    /**
     * Hides all four section containers and shows the no-data view; setData uses it as the empty
     * state and as the reset before showing sections.
     */
    private void setNodata() {
        rlPage.setVisibility(View.GONE);
        rlPageRecycle.setVisibility(View.GONE);
        rlRecommend.setVisibility(View.GONE);
        rlRecommendRecycler.setVisibility(View.GONE);
        rlNodata.setVisibility(View.VISIBLE);
    }

    private void itemClick(CourseEntity entity) {
        // A course whose ordered value is 0 opens CourseDetailsActivity with type_join_course 2.
        // Any other value opens ChapterManagmentActivity with the chapter title and the course id.
        if (entity.getOrdered() == 0) {// 0 未加入 1 已加入
            Intent intent = new Intent(this, CourseDetailsActivity.class);
            intent.putExtra("CourseEntity", entity);
            intent.putExtra("type_join_course",2);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ChapterManagmentActivity.class);
            intent.putExtra("title", entity.getCourse_chapter_title());
            intent.putExtra("ChapterManagmentActivity", entity.getCourse_id());
            startActivity(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this activity refetches, rebuilding both adapters from a new response.
        getDetail();
    }
}
