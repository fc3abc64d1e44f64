/*
 * Lists every course of one of the two lists for the StudyCenterListItem passed in the intent.
 * init reads the item and the isRecommend flag, then getDetail fetches the same homeCourselist
 * response the home page uses. setData hands either the recommended list or the page list to the
 * adapter without shortening it. Row taps go through itemClick, and onRestart calls getDetail
 * again, which replaces the adapter.
 */
package tv.buka.android.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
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
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;

public class TeacherHomePageAllClassActivity extends BaseActivity{

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.recycler)
    RecyclerView recycler;

    private Context context;
    private StudyCenterListItem studyCenterListItem;
    /**
     * Chooses which list of the response is shown; it is false when the intent carries no such
     * extra, which selects the page courses.
     */
    private boolean isRecommend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_home_page_all_class);
        ButterKnife.bind(this);
        context = this;
        init();
    }

    private void init() {
        tvBarTitle.setText(R.string.all_class);
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).init();
        recycler.setLayoutManager(new LinearLayoutManager(context));
        // Uses the same divider as the home page lists: defaultBgColor, 0.5dp converted to pixels.
        recycler.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(context, R.color.defaultBgColor),
                -1, PackageUtil.dip2px(context, 0.5f)));
        // The extras are read before getDetail, which needs the item's user id.
        studyCenterListItem = (StudyCenterListItem) getIntent().getSerializableExtra("StudyCenterListItem");
        isRecommend = getIntent().getBooleanExtra("isRecommend",false);

        getDetail();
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
                        LogUtil.e(TAG,"homeCourselist :"+s);
                        // A nonzero error code shows a toast and returns, so any adapter already
                        // set stays in place; a zero code falls through to normal parsing.
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                ToastUtils.showToast(context, GetMessageInternationalUtils.getMessage(context,baseResult));
                                return;
                            }
                        }
                        // The response is parsed on each call and not kept; the list handed to the
                        // adapter is the only reference to it.
                        HomePageDetailsResp homePageDetailsResp = JSON.parseObject(s, HomePageDetailsResp.class);
                        setData(isRecommend,homePageDetailsResp);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(TAG,"homeCourselist error :"+throwable.getMessage());
                        // On a failed request the message is logged and toasted, and the current
                        // list is left unchanged.
                        Toast.makeText(context,throwable.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void setData(boolean isRecommend,HomePageDetailsResp homePageDetailsResp) {
        List<CourseEntity> pageCourse = homePageDetailsResp.getPageCourse();
        List<CourseEntity> recommendCourse = homePageDetailsResp.getRecommendCourse();

        // Unlike the home page, there is no eight-row cap here; the chosen list is shown in full.
        if (isRecommend){
            initAdapter(recommendCourse);
        }else {
            initAdapter(pageCourse);
        }
    }

    private void initAdapter(List<CourseEntity> courses) {
        TeacherHomePageListAdapter mAdapter = new TeacherHomePageListAdapter(R.layout.teacher_home_page_class_item,courses);
        recycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener indexes the same list that backs the adapter, so a row's position
                // maps directly to its course.
                itemClick(courses.get(position));
            }
        });
    }

    @OnClick(R.id.iv_bar_back)
    public void onViewClicked() {
        finish();
    }

    private void itemClick(CourseEntity entity) {
        // Routing matches the home page: ordered 0 opens course details with type_join_course 2,
        // and any other value opens chapter management with the title and course id.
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
        // Returning here fetches again and builds a new adapter from the fresh response.
        getDetail();
    }
}
