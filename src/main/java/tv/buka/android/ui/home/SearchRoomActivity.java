/*
 * Searches for a classroom or home pages by a typed keyword and shows either the saved search
 * history, a no-result panel, or the result. A keyword comes from the IME search key or a tapped
 * history tag and goes to getRoomInfo, which saves it to history and queries searchRoomOrHome on
 * an IO thread. Back on the main thread, the body is parsed into the shared searchRoomAndHomeResp
 * field, and setHasData fills one course card and a home-page list. The click handlers later read
 * that field to enter, record or open the popup menu. Popup callbacks route to share, edit or
 * delete, and a confirmed delete calls one of three delete endpoints before returning to the
 * history view.
 */
package tv.buka.android.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.entity.SearchRoomAndHomeResp;
import tv.buka.android.entity.StudyCenterListItem;
import tv.buka.android.ui.study.StudyListAdapter2;
import tv.buka.android.util.CheckoutRoomUtil;
import tv.buka.android.view.ClassRoomItemPop;
import tv.buka.android.view.FlowLayouts;
import tv.buka.roomSdk.GlideApp;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.BukaUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;
import tv.buka.roomSdk.view.alertview.AlertView;
import tv.buka.roomSdk.view.alertview.OnItemClickListener;

/**
 * Views are injected by ButterKnife.bind in onCreate, so every bound field is null until that call
 * has run.
 */
public class SearchRoomActivity extends BaseActivity {

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_clear_search)
    ImageView ivClearSearch;
    @BindView(R.id.tv_cancle)
    TextView tvCancle;
    @BindView(R.id.iv_clear_history)
    ImageView ivClearHistory;
    @BindView(R.id.flowLayout)
    FlowLayouts flowLayout;
    @BindView(R.id.ll_history)
    LinearLayout llHistory;

    /**
     * The fields from here to tvLaoshiName fill the single course card inside llClass.
     */
    @BindView(R.id.iv_avatar)//头像
            ImageView ivAvatar;
    @BindView(R.id.tv_class_name)//课堂title
            TextView tvClassName;
    @BindView(R.id.tv_status)
    //开课状态
            TextView tvStatus;
    @BindView(R.id.tv_time)
    //开课时间
            TextView tvTime;
    @BindView(R.id.tv_room_id)
    //id
            TextView tvRoomId;
    @BindView(R.id.iv_jiami)
    //加密
            ImageView ivJiami;
    @BindView(R.id.tv_role)
    //角色
            TextView tvRole;
    @BindView(R.id.iv_pop)
    ImageView ivPop;
    @BindView(R.id.tv_laoshi_name)
    //老师
            TextView tvLaoshiName;
    /**
     * rlResult, rlNodata and llHistory are the three panels; showHis, setNoData and setHasData
     * each leave exactly one of them visible.
     */
    @BindView(R.id.rl_result)
    LinearLayout rlResult;
    @BindView(R.id.ll_class)
    LinearLayout llClass;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    @BindView(R.id.rl_nodata)
    RelativeLayout rlNodata;
    @BindView(R.id.tv_his)
    TextView tvHis;


    @BindView(R.id.tv_zhuye)//主页
            TextView tvZhuye;
    @BindView(R.id.recycler)
    //结果
            RecyclerView recycler;
    /**
     * Shows the home-page count line built in setHasData, for example prefix + "3" + suffix for
     * three pages.
     */
    @BindView(R.id.rl_zhuye_result)
    TextView rlZhuyeResult;
    /**
     * Set to this in onCreate so anonymous callbacks and Rx consumers can reach the activity as a
     * Context.
     */
    private Context mContext;
    /**
     * Last parsed search response, assigned only when a search body carries no errcode; it stays
     * null until such a search, and the record, popup and result clicks read its course.
     */
    private SearchRoomAndHomeResp searchRoomAndHomeResp;
    /**
     * Read once from preferences key "num_type" with default 0.
     */
    private int numType;
    /**
     * A new popup is built on each iv_pop click; clickInterface dismisses it, so it must exist
     * before any of those callbacks fire.
     */
    private ClassRoomItemPop classRoomItemPop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, or there are no views to inject.
        setContentView(R.layout.activity_search_room);
        mContext= this;
        mGson = new Gson();
        ButterKnife.bind(this);
        TAG = getClass().getSimpleName();
        // SPUtil.get returns an Object, so the stored value is cast to int; 0 is used when the key
        // is absent.
        numType= (int) SPUtil.get(mContext,"num_type",0);
        // init touches bound views, so it must run after bind.
        init();
    }

    private void init() {
        ImmersionBar.with(this).statusBarColor(R.color.tabOn).statusBarDarkFont(false).fitsSystemWindows(true).init();
        //初始化
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // The watcher toggles the clear icon and brings the history back whenever the field
        // becomes empty.
        etSearch.addTextChangedListener(new EditChangedListener());
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; returning true consumes it, while false
                // lets other actions take their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before searching so the result panel is not covered.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyword = etSearch.getText().toString();
                    // TextUtils.isEmpty checks only for null or zero length, so a keyword of
                    // spaces is still sent to the server.
                    if (!TextUtils.isEmpty(keyword))
                    {
                        getRoomInfo(keyword);
                    }else{
                        ToastUtils.showToast(SearchRoomActivity.this,getString(R.string.QingShuRuKeTangID));
                    }
                    return true;
                }
                return false;
            }
        });
        // The screen opens on the history panel.
        showHis();
    }


    /**
     * Watches the search field so that clearing it switches back to the history view.
     */
    class EditChangedListener implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift
                // as text appears.
                ivClearSearch.setVisibility(View.VISIBLE);
            } else {
                ivClearSearch.setVisibility(View.INVISIBLE);
                // For an emptied field, both this callback and afterTextChanged run showHis, so
                // the history is reloaded twice per clear.
                showHis();
            }
        }

        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if (TextUtils.isEmpty(text)){
                showHis();
            }
        }
    }

    /**
     * Rereads the history through CheckoutRoomUtil on each call, so it reflects deletions and a
     * cleared history.
     */
    private void showHis() {
        //显示历史搜索记录

        final List<String> historyList = CheckoutRoomUtil.getCourseHistory(this);
        rlNodata.setVisibility(View.GONE);
        rlResult.setVisibility(View.GONE);
        llHistory.setVisibility(View.VISIBLE);

        // A null or empty list hides the clear icon and tag area and shows tvNoData in their
        // place.
        if (historyList==null||historyList.size()==0){
            ivClearHistory.setVisibility(View.INVISIBLE);
            flowLayout.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }else{
            ivClearHistory.setVisibility(View.VISIBLE);
            flowLayout.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            // Old tags are removed first; without cleanTag, repeated calls would stack duplicate
            // tags.
            flowLayout.cleanTag();
            flowLayout.setListData(historyList);
            // The listener is replaced on each call, so only one handler reacts to a tag tap.
            flowLayout.setOnTagClickListener(new FlowLayouts.OnTagClickListener() {
                @Override
                public void TagClick(String text) {
                    etSearch.getText().clear();
                    etSearch.setText(text);
                    // Puts the cursor after the inserted text before the search runs with the same
                    // keyword.
                    etSearch.setSelection(text.length());
                    getRoomInfo(text);
                }
            });
        }
    }

    /**
     * Builds a new adapter for each result. Item clicks index home_pages directly, so the list
     * passed here must be the one the adapter shows.
     */
    private void initAdapter(final List<StudyCenterListItem> home_pages) {

        final StudyListAdapter2 mAdapter = new StudyListAdapter2(R.layout.fragment_study_item2,home_pages);
        recycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                StudyCenterListItem zhuYeListItem = home_pages.get(position);
                Intent intent = new Intent(mContext, TeacherHomePageActivity.class);
                // Passing the item as an extra requires StudyCenterListItem to be Serializable or
                // Parcelable.
                intent.putExtra("zhuYeListItem", zhuYeListItem);
                startActivity(intent);

            }
        });

    }

    /**
     * One handler serves six views, dispatched by view id.
     */
    @OnClick({R.id.iv_clear_search, R.id.tv_cancle, R.id.iv_clear_history, R.id.rl_result,R.id.iv_record,R.id.iv_pop})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_search:
                // Clearing fires the watcher, which hides the icon and shows the history.
                etSearch.getText().clear();
                break;
            case R.id.tv_cancle:
                //关闭软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Broadcasts "action_add_Join_course" before closing.
                sendBroadcast(new Intent("action_add_Join_course"));
                finish();
                break;
            case R.id.iv_clear_history:
                showDoubleBtnDialog(getString(R.string.Sure), getString(R.string.QuXiao), getString(R.string.sure_clear_all_history),
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Position 0 is the first button, labelled Sure. The entry under
                                // "search_history_" plus the stored userId is removed; for a
                                // userId of 42 the key is "search_history_42". showHis then
                                // redraws the list.
                                if (position == 0) {
                                    String userId = (String) SPUtil.get(mContext, "userId", "");
                                    String key = "search_history_" + userId;
                                    SPUtil.remove(mContext, key);
                                    showHis();
                                }
                                // Runs for either button, so cancelling also closes the dialog.
                                closeDoubleBtnDialog();
                            }
                        });
                break;
            case R.id.rl_result:
                onResultOnclick();
                break;
            case R.id.iv_record:
                // Uses the course from the last stored search response.
                CheckoutRoomUtil.loginRecordingManager((BaseActivity) mContext, searchRoomAndHomeResp.getCourse());
                break;
            case R.id.iv_pop:
                classRoomItemPop = new ClassRoomItemPop(false,this, clickInterface, searchRoomAndHomeResp.getCourse(), 0);
                // The popup is anchored to the course card.
                classRoomItemPop.showPop2(llClass);
                break;
        }
    }

    /**
     * Series value 0 enters the room directly. Any other value opens chapter management with the
     * course id under the key "ChapterManagmentActivity". A search that found home pages only has
     * no course to open.
     */
    private void onResultOnclick() {
        CourseEntity entity = searchRoomAndHomeResp.getCourse();
        if (entity == null) {
            return;
        }
        if (entity.getCourse_is_series() == 0) {
            CheckoutRoomUtil.loginNormalRoom((BaseActivity) mContext, entity);
        } else {
            Intent intent = new Intent(mContext, ChapterManagmentActivity.class);
            intent.putExtra("ChapterManagmentActivity", entity.getCourse_id());
            startActivity(intent);
        }
    }

    /**
     * 课堂内部点击事件拦截
     */
    private ClassRoomItemPop.ClickInterface clickInterface = new ClassRoomItemPop.ClickInterface() {
        // Each callback dismisses the popup before acting; close only dismisses it.
        @Override
        public void share(CourseEntity mCourseEntity) {
            classRoomItemPop.disMissPop();
            shares(mCourseEntity);
        }

        @Override
        public void edit(CourseEntity mCourseEntity,int itemPosition) {
            classRoomItemPop.disMissPop();
            // true selects the edit path and false the delete path in editsAndDelete.
            editsAndDelete(true,mCourseEntity,itemPosition);
        }

        @Override
        public void delete(CourseEntity mCourseEntity,int itemPosition) {
            classRoomItemPop.disMissPop();
            editsAndDelete(false,mCourseEntity,itemPosition);
        }

        @Override
        public void close(CourseEntity mCourseEntity) {
            classRoomItemPop.disMissPop();
        }
    };


    /**
     * Opens the share screen with the course under the extra key "CourseEntity".
     */
    private void shares(CourseEntity courseEntity) {
        Intent intent = new Intent(mContext, ShareClassroomActivity.class);
        intent.putExtra("CourseEntity", courseEntity);
        startActivity(intent);

    }

    /**
     * Decides whether an edit or delete request may proceed. Owner status comes from BukaUtil.isMy
     * on the role, and courses with an end time of 0 skip the status check. Otherwise
     * getRoomStatus returns a type. An owner may edit at type 0 or 1; type 2 shows
     * KaiKeDeKeChengBuCaoZuo, and any other type shows OverDeKeChengBuCaoZuo. An owner's delete is
     * blocked only at type 2. For example, an owner editing at type 2 sees a message, and nothing
     * changes.
     */
    private void editsAndDelete(boolean isEdits, CourseEntity courseEntity, int itemPosition) {
        if (courseEntity.getCourse_chapter_end_time() == 0) {
            if (BukaUtil.isMy(courseEntity.getRole())) {
                if (isEdits) {
                    Intent intent = new Intent(mContext, CreateRoomActivity.class);
                    intent.putExtra("CourseEntity", courseEntity);
                    startActivity(intent);
                } else {
                    // Owner delete without an end time goes straight to the confirmation, with
                    // isMy true.
                    deleteDialog(BukaUtil.isMy(courseEntity.getRole()), courseEntity,itemPosition);
                }
            } else {
                // For a non-owner, both edit and delete lead to the delete confirmation with isMy
                // false, so confirming calls deleteJoinRoom.
                deleteDialog(BukaUtil.isMy(courseEntity.getRole()), courseEntity,itemPosition);
            }
        } else {
            int type = BukaUtil.getRoomStatus(courseEntity);
            if (BukaUtil.isMy(courseEntity.getRole())) {
                if (isEdits) {
                    if (type == 0 || type == 1) {
                        Intent intent = new Intent(mContext, CreateRoomActivity.class);
                        intent.putExtra("CourseEntity", courseEntity);
                        startActivity(intent);
                    } else if (type == 2) {
                        showDialog(getString(R.string.KaiKeDeKeChengBuCaoZuo));
                    } else {
                        showDialog(getString(R.string.OverDeKeChengBuCaoZuo));
                    }
                } else {
                    if (type == 2)
                        showDialog(getString(R.string.KaiKeDeKeChengBuCaoZuo));
                    else
                        deleteDialog(BukaUtil.isMy(courseEntity.getRole()), courseEntity,itemPosition);
                }
            } else {
                // Non-owners are never blocked by room status; they always get the confirmation.
                deleteDialog(BukaUtil.isMy(courseEntity.getRole()), courseEntity,itemPosition);
            }
        }
    }

    /**
     * Position 0 is the destructive Sure button. An owner's course with series 0 goes to
     * deleteRoom and series 1 to deleteChapterRoom; any other series value does nothing. A
     * non-owner leaves the course through deleteJoinRoom.
     */
    private void deleteDialog(boolean isMy, final CourseEntity courseEntity, final int itemPosition) {
        AlertView alertView = new AlertView.Builder().setContext(mContext)
                .setDestructive(
                        getString(R.string.Sure))
                .setCancelText(getString(R.string.QuXiao))
                .setTitle(getString(R.string.sure_delete_room))
                .setStyle(AlertView.Style.Alert)
                .setOthers(null)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            if (isMy) {
                                if (courseEntity.getCourse_is_series() == 0) {
                                    deleteRoom(courseEntity,itemPosition);
                                } else if (courseEntity.getCourse_is_series() == 1) {
                                    deleteChapterRoom(courseEntity,itemPosition);
                                }
                            } else {
                                deleteJoinRoom(courseEntity,itemPosition);
                            }
                        }
                    }
                }).build();
        alertView.show();
    }
    /**
     * 删除课堂
     *
     * @param courseEntity 课堂
     */
    private void deleteRoom(final CourseEntity courseEntity, int itemPosition) {
        // Shows a loading dialog, then calls courseDelete with the course id, the stored token
        // (empty if absent) and the device IMEI. The request runs on an IO thread, and the result
        // is handled on the main thread.
        showLoadingDialog(getString(R.string.Delect_KeTangZHong));
        ABukaApiClient.courseDelete(courseEntity.getCourse_id(), (String) SPUtil.get(mContext, "token", ""),
                PackageUtil.getIMEI(mContext))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        // Only a body that contains an errcode is parsed as BaseResult. A nonzero
                        // code shows the localized message and keeps the current panel, while a
                        // body without an errcode counts as success.
                        if(ResponseJudge.isIncludeErrcode(body)){
                            BaseResult baseResult = JSON.parseObject(body, BaseResult.class);
                            if(baseResult.getErrorcode()!=0) {
                                closeLoadingDialog();
                                ToastUtils.showToast(mContext, GetMessageInternationalUtils.getMessage(mContext, baseResult));
                                return;
                            }
                        }
                        // On success, the screen switches to the history panel, which hides the
                        // deleted course card; the search is not run again.
                        showHis();
                        closeLoadingDialog();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or parse failures close the dialog, log the error and show its
                        // raw message as a toast.
                        closeLoadingDialog();
                        LogUtil.e(TAG, "courseDelete error :" + throwable.getMessage(),throwable);
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 删除课堂
     *
     * @param courseEntity 课堂
     */
    private void deleteChapterRoom(final CourseEntity courseEntity, final int itemPosition) {
        // Same flow as deleteRoom, but chapterDelete is keyed by the chapter id instead of the
        // course id.
        showLoadingDialog(getString(R.string.Delect_KeTangZHong));
        ABukaApiClient.chapterDelete(courseEntity.getCourse_chapter_id(), (String) SPUtil.get(mContext, "token", ""),
                PackageUtil.getIMEI(mContext))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        if(ResponseJudge.isIncludeErrcode(body)){
                            BaseResult baseResult = JSON.parseObject(body, BaseResult.class);
                            if(baseResult.getErrorcode()!=0) {
                                closeLoadingDialog();
                                ToastUtils.showToast(mContext, GetMessageInternationalUtils.getMessage(mContext, baseResult));
                                return;
                            }
                        }
                        showHis();
                        closeLoadingDialog();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        LogUtil.e(TAG, "chapterDelete error :" + throwable.getMessage(),throwable);
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 删除课堂
     *
     * @param courseEntity 课堂
     */
    private void deleteJoinRoom(final CourseEntity courseEntity, final int itemPosition) {

        // Same flow as deleteRoom, using deleteJoin with the course id to remove a joined course
        // rather than an owned one.
        showLoadingDialog(getString(R.string.Delect_KeTangZHong));
        ABukaApiClient.deleteJoin(courseEntity.getCourse_id(), (String) SPUtil.get(mContext, "token", ""),
                PackageUtil.getIMEI(mContext))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        if(ResponseJudge.isIncludeErrcode(body)){
                            BaseResult baseResult = JSON.parseObject(body, BaseResult.class);
                            if(baseResult.getErrorcode()!=0) {
                                closeLoadingDialog();
                                ToastUtils.showToast(mContext, GetMessageInternationalUtils.getMessage(mContext, baseResult));
                                return;
                            }
                        }
                        showHis();
                        closeLoadingDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        LogUtil.e(TAG, "deleteJoin error :" + throwable.getMessage(),throwable);
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Shows only the no-result panel.
     */
    private void setNoData() {
        rlNodata.setVisibility(View.VISIBLE);
        rlResult.setVisibility(View.GONE);
        llHistory.setVisibility(View.GONE);
    }

    private void setHasData(SearchRoomAndHomeResp searchRoomAndHomeResp) {

        // No data means a null response, or no course together with a null or empty home-page
        // list. For example, a null course with two home pages still opens the result panel with
        // the card hidden.
        if (searchRoomAndHomeResp==null||(searchRoomAndHomeResp.getCourse()==null
                &&(searchRoomAndHomeResp.getHome_pages()==null||searchRoomAndHomeResp.getHome_pages().size()==0))){
            setNoData();
        }
        else {
            rlNodata.setVisibility(View.GONE);
            rlResult.setVisibility(View.VISIBLE);
            llHistory.setVisibility(View.GONE);
            CourseEntity mCourseEntity = searchRoomAndHomeResp.getCourse();
            List<StudyCenterListItem> home_pages = searchRoomAndHomeResp.getHome_pages();
            if (mCourseEntity!=null){
                llClass.setVisibility(View.VISIBLE);
                //头像
                GlideApp.with(mContext)
                        .load(mCourseEntity.getSpeaker_user_avatar())
                        .circleCrop()
                        .priority(Priority.HIGH)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(ivAvatar);
                //课堂title
                tvClassName.setText(mCourseEntity.getCourse_chapter_title());
                //课堂时间和状态
                String timeStr ;
                // Times are in seconds and multiplied by 1000L in long arithmetic; 1,700,000,000
                // times int 1000 would overflow, while the long product 1,700,000,000,000 is the
                // millisecond value the formatter needs.
                if (mCourseEntity.getCourse_chapter_end_time() == 0) {
                    timeStr = PackageUtil.transitionTime("yyyy-MM-dd HH:mm", mCourseEntity.getCourse_chapter_start_time() * 1000L);
                    timeStr=timeStr+getString(R.string.BuXianShiChang);
                    // An end time of 0 gets the BuXianShiChang suffix and no status label.
                    tvStatus.setVisibility(View.INVISIBLE);
                } else {
                    timeStr = PackageUtil.transitionTime("yyyy-MM-dd HH:mm", mCourseEntity.getCourse_chapter_start_time() * 1000L);
                    String timeLength = PackageUtil.getTimeLength(mContext, mCourseEntity.getCourse_chapter_start_time(), mCourseEntity.getCourse_chapter_end_time());
                    // Appends the duration computed by getTimeLength inside full-width
                    // parentheses.
                    timeStr=timeStr+"（"+timeLength+"）";
                    tvStatus.setVisibility(View.VISIBLE);
                    // Compares against the current clock. With start 1000 s, end 4600 s and now
                    // 2000 s, neither earlier test holds, so the third label shows in tabOn color;
                    // a future start or a past end uses the hint color.
                    if (mCourseEntity.getCourse_chapter_start_time()*1000L>System.currentTimeMillis()){
                        tvStatus.setText(mContext.getString(R.string.weikaishi));
                        tvStatus.setTextColor(getResources().getColor(R.color.hintTextColor));
                    }else if (mCourseEntity.getCourse_chapter_end_time()*1000L<System.currentTimeMillis()){
                        tvStatus.setText(mContext.getString(R.string.Yi_Over));
                        tvStatus.setTextColor(getResources().getColor(R.color.hintTextColor));
                    }else {
                        tvStatus.setText(mContext.getString(R.string.shangkezhong));
                        tvStatus.setTextColor(getResources().getColor(R.color.tabOn));
                    }
                }
                tvTime.setText(timeStr);
                // The card shows the chapter alias rather than the numeric course id.
                tvRoomId.setText("ID: "+mCourseEntity.getCourse_chapter_alias());

                // Only encryption value 1 shows jiama_true; every other value shows jiama_false.
                if (mCourseEntity.getCourse_chapter_encryption()==1){
                    ivJiami.setImageResource(R.drawable.jiama_true);
                }else {
                    ivJiami.setImageResource(R.drawable.jiama_false);
                }

                tvRole.setText(mContext.getString(R.string.jiaose) + BukaUtil.getRoleString(mContext, mCourseEntity.getRole()));
                tvLaoshiName.setText(mContext.getString(R.string.ZhuJiang) + mCourseEntity.getSpeaker_user_name());
                Intent intent = new Intent("action_add_Join_course");
                // Sent each time a course card is shown.
                sendBroadcast(intent);
            }else {
                llClass.setVisibility(View.GONE);
            }

            // The count text is prefix + size + suffix. The list is rebuilt through initAdapter,
            // and "action_refresh_studycenter" is broadcast.
            if (home_pages!=null&&home_pages.size()!=0){
                tvZhuye.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.VISIBLE);
                rlZhuyeResult.setVisibility(View.VISIBLE);
                int size = home_pages.size();

                String prefix = mContext.getString(R.string.sreach_zhuye_result);
                String suffix = mContext.getString(R.string.sreach_zhuye_result_tiao);
                String msg =prefix+size+suffix;
                rlZhuyeResult.setText(msg);
                initAdapter(home_pages);
                Intent intent = new Intent("action_refresh_studycenter");
                sendBroadcast(intent);
            }else {
                tvZhuye.setVisibility(View.GONE);
                recycler.setVisibility(View.GONE);
                rlZhuyeResult.setVisibility(View.GONE);
            }
        }

    }

    /**
     * @desc 搜索房间
     */
    private void getRoomInfo(final String sCode) {
        // The keyword is saved to history before the request, so searches that fail or find
        // nothing are still recorded.
        CheckoutRoomUtil.saveHistory(this, sCode);
        ABukaApiClient.searchRoomOrHome(sCode, (String) SPUtil.get(this, "token", ""), PackageUtil.getIMEI(this))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String body) throws Exception {
                        // The raw response body is logged at error level on each reply.
                        LogUtil.e(TAG, "searchRoomOrHome :" + body);
                        // A body with a nonzero errcode shows the no-result panel; one carrying
                        // errcode 0 leaves the screen as it was. Only a body without an errcode is
                        // parsed with Gson into the shared field and rendered.
                        if (ResponseJudge.isIncludeErrcode(body)) {
                            BaseResult baseResult = JSON.parseObject(body, BaseResult.class);
                            if (baseResult.getErrorcode() != 0)
                                setNoData();
                        } else {
                            searchRoomAndHomeResp = mGson.fromJson(body, SearchRoomAndHomeResp.class);
                            setHasData(searchRoomAndHomeResp);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable error) throws Exception {
                        // A failure shows the no-result panel and toasts the message. The error is
                        // also reported through BukaPushLogUtil with the keyword, token and IMEI.
                        closeLoadingDialog();
                        setNoData();
                        LogUtil.e(TAG, "searchRoomOrHome error :" + error.getMessage());
                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                        BukaPushLogUtil.searchRoomOrHome(mContext, error, sCode, (String) SPUtil.get(mContext, "token", ""), PackageUtil.getIMEI(mContext));
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state that init set up for this activity.
        ImmersionBar.with(this).destroy();
    }
}
