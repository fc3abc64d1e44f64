/*
 * Shows the chapters of one course as a list loaded from the server, and sends taps on a chapter
 * to room entry, recording management, a start-time countdown pop or sharing. onCreate inflates
 * and binds the views, then init reads the course id from the intent, sets the title and calls
 * getChapterList. Only after a successful response does initAdapter build the adapter over
 * mCourseEntityList, which every click listener then indexes by position. The isStudyCenter flag
 * from the intent decides whether an item tap goes through the room-status branch or straight to
 * normal room login. Each child tap on iv_pop creates a ClassRoomItemPop and stores it in
 * classRoomItemPop, and every callback of clickInterface dismisses that stored pop.
 */
package tv.buka.android.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.util.CheckoutRoomUtil;
import tv.buka.android.view.ClassRoomItemPop;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.BukaUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;
import tv.buka.roomSdk.view.StartClassPop;

/**
 * 课程管理
 */
public class ChapterManagmentActivity extends BaseActivity {

    /**
     * Intent extra key for the course id; CourseDetailsActivity puts the course id under this same
     * key when it opens this screen.
     */
    public static final String CHAPTER_ID = "ChapterManagmentActivity";
    @BindView(R.id.tv_bar_title)
    TextView mTvBarTitle;
    @BindView(R.id.iv_bar_back)
    ImageView mIvBarBack;
    @BindView(R.id.list)
    RecyclerView recycler;

    private View mRootView;
    private long mCourseId;
    private List<CourseEntity> mCourseEntityList;
    private ClassRoomListAdapter mAdapter;
    private Context mContext;
    private boolean isStudyCenter; //是否为学习中心

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = getLayoutInflater().inflate(R.layout.activity_chapter_managment, null);
        setContentView(mRootView);
        // Binding must follow setContentView so the annotated views exist before init touches
        // mTvBarTitle and recycler.
        ButterKnife.bind(this);
        mContext = this;
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // When the extra is absent the default 0L is returned, so a missing id and an explicit
        // zero are treated the same.
        mCourseId = intent.getLongExtra(CHAPTER_ID, 0L);
        // A zero id closes the screen.
        if (mCourseId == 0) {
            finish();
            return;
        }
        // Without the extra the flag keeps its default false, so item taps go to normal room
        // login.
        if (intent.hasExtra("isStudyCenter"))
            isStudyCenter = intent.getBooleanExtra("isStudyCenter", false);

        // A caller-supplied title wins; otherwise the keChen_GuanLi string is shown.
        if (intent.hasExtra("title")) {
            String title = intent.getStringExtra("title");
            mTvBarTitle.setText(title);
        } else {
            mTvBarTitle.setText(R.string.keChen_GuanLi);
        }
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        //初始化列表
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The recycler has a layout manager but no adapter until this request succeeds, so the
        // list stays empty on failure.
        getChapterList();
    }


    private void initAdapter() {
        // The adapter wraps mCourseEntityList itself, so the positions passed to the listeners
        // below index the same list.
        mAdapter = new ClassRoomListAdapter(R.layout.fragment_class_room_item, mCourseEntityList);
        recycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CourseEntity courseEntity = mCourseEntityList.get(position);
                onClick(courseEntity);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only iv_record and iv_pop are registered as child click targets in
                // ClassRoomListAdapter.convert, so these two ids are the only ones that reach
                // here.
                if (view.getId() == R.id.iv_record) {
                    CheckoutRoomUtil.loginRecordingManager(ChapterManagmentActivity.this, mCourseEntityList.get(position));
                } else if (view.getId() == R.id.iv_pop) {
                    // A new pop replaces the stored one on every tap; the clickInterface callbacks
                    // always dismiss whichever pop was stored last.
                    classRoomItemPop = new ClassRoomItemPop(true, ChapterManagmentActivity.this, clickInterface, mCourseEntityList.get(position), position);
                    classRoomItemPop.showPop(view);
                }
            }
        });
    }

    /**
     * 列表点击事件
     *
     * @param courseEntity
     */
    private void onClick(CourseEntity courseEntity) {
        // In study-center mode BukaUtil.getRoomStatus picks the action: 0 shows a countdown pop, 1
        // or 2 goes through the password check for room login, and any other value opens
        // RecordingManagmentActivity with the chapter.
        if (isStudyCenter) {
            int mode = BukaUtil.getRoomStatus(courseEntity);
            if (mode == 0) {
                // Chapter times are in seconds, so they are scaled by 1000 before subtracting the
                // clock in milliseconds; a start 90 s ahead gives about 90000, and a start already
                // passed gives a negative value.
                long startTime = (courseEntity.getCourse_chapter_start_time() * 1000L) - System.currentTimeMillis();
                new StartClassPop(ChapterManagmentActivity.this, startTime).showPop(getCurrentFocus());
            } else if (mode == 2 || mode == 1) {
                CheckoutRoomUtil.checkPassword(CheckoutRoomUtil.TYPE_LOGIN_ROOM, ChapterManagmentActivity.this, courseEntity);
            } else {
                Intent intent = new Intent(ChapterManagmentActivity.this, RecordingManagmentActivity.class);
                intent.putExtra("CourseEntity", courseEntity);
                startActivity(intent);
            }
        } else {
            // Outside study-center mode every tap uses normal room login, whatever the room
            // status.
            CheckoutRoomUtil.loginNormalRoom(this, courseEntity);
        }
    }

    @OnClick({R.id.tv_bar_title, R.id.iv_bar_back})
    public void onViewClicked(View view) {
        // Tapping the title is bound but does nothing; only the back icon finishes the screen.
        switch (view.getId()) {
            case R.id.tv_bar_title:
                break;
            case R.id.iv_bar_back:
                finish();
                break;
        }
    }

    private void getChapterList() {
        // The dialog is closed in both the success and the error consumer.
        showLoadingDialog(getString(R.string.qinSaoDeng));
        // The request runs on the io scheduler and results are delivered on the main thread so the
        // consumers may touch views; the token defaults to an empty string when not stored.
        ABukaApiClient.courseChapterlist(mCourseId, (String) SPUtil.get(ChapterManagmentActivity.this, "token", ""), PackageUtil.getIMEI(ChapterManagmentActivity.this)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // 请求返回
                closeLoadingDialog();
                // Only bodies carrying an error code are read as BaseResult; a nonzero code shows
                // the localized server message and returns before the list or adapter is touched.
                if (ResponseJudge.isIncludeErrcode(s)) {
                    BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                    if (baseResult.getErrorcode() != 0) {
                        showDialog(GetMessageInternationalUtils.getMessage(mContext, baseResult));
                        return;
                    }
                }
                // The body is read as a JSON array of chapters, and the adapter is created only
                // now that the list exists.
                mCourseEntityList = JSON.parseArray(s, CourseEntity.class);
                initAdapter();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                //网络请求失败
                closeLoadingDialog();
                // On a network failure the throwable's message is toasted and the list stays
                // unset.
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 分享
     *
     * @param entity
     */
    private void shares(CourseEntity entity) {
        // End times are seconds and 0 means no end; e.g. an end of 1000 s is compared as 1000000
        // ms against the clock, so a chapter already over shows a toast and an open or future one
        // opens ShareClassroomActivity.
        if (entity.getCourse_chapter_end_time() != 0 && entity.getCourse_chapter_end_time() * 1000L < System.currentTimeMillis()) {
            ToastUtils.showToast(ChapterManagmentActivity.this, getString(R.string.GaiKeChenYiOver));
        } else if (entity.getCourse_chapter_end_time() == 0 || entity.getCourse_chapter_end_time() * 1000L > System.currentTimeMillis()) {
            Intent intent = new Intent(ChapterManagmentActivity.this, ShareClassroomActivity.class);
            intent.putExtra("CourseEntity", entity);
            startActivity(intent);
        }
    }

    /**
     * Set only by the iv_pop child click; the callbacks below dismiss it, so they run only after a
     * pop has been shown.
     */
    private ClassRoomItemPop classRoomItemPop;
    /**
     * Only share does more than dismiss the pop; edit, delete and close just dismiss it.
     */
    private ClassRoomItemPop.ClickInterface clickInterface = new ClassRoomItemPop.ClickInterface() {
        @Override
        public void share(CourseEntity entity) {
            classRoomItemPop.disMissPop();
            shares(entity);
        }

        @Override
        public void edit(CourseEntity entity, int position) {
            classRoomItemPop.disMissPop();
        }

        @Override
        public void delete(CourseEntity entity, int position) {
            classRoomItemPop.disMissPop();
        }

        @Override
        public void close(CourseEntity entity) {
            classRoomItemPop.disMissPop();
        }
    };

}
