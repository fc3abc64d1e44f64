/*
 * Lists the recordings of one chapter and opens the chosen one in whichever app handles its URL.
 * onCreate resolves the user id, sets the chapter title and builds an adapter that binds each
 * recording's name, then requests the list. The reply is parsed on the main thread into the
 * adapter's data, and an empty label appears when no recordings came back.
 */
package tv.buka.android.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.RecordingEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.SPUtil;

/**
 * The recordings of one chapter (extra "CourseEntity"), listed from getVideoList; a tap plays one.
 * The room passes the user under "userId"; the app's own screens leave it to the stored one.
 */
public class RecordingManagmentActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    /**
     * Its data is the list that getVideoList installs, so click positions index straight into the
     * parsed recordings.
     */
    private BaseQuickAdapter<RecordingEntity, BaseViewHolder> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_managment);
        ButterKnife.bind(this);
        // The CourseEntity extra must be present, since its chapter title and id are read without
        // a check.
        CourseEntity entity = getIntent().getParcelableExtra("CourseEntity");
        String userId = getIntent().getStringExtra("userId");
        // A missing or empty userId extra falls back to the stored "userId", which is itself empty
        // if it was never saved.
        if (TextUtils.isEmpty(userId)) {
            userId = (String) SPUtil.get(this, "userId", "");
        }
        tvTitle.setText(entity.getCourse_chapter_title());
        recycler.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseQuickAdapter<RecordingEntity, BaseViewHolder>(R.layout.item_recording) {
            @Override
            protected void convert(BaseViewHolder helper, RecordingEntity item) {
                helper.setText(R.id.tv_recording_name, item.getRecording_name());
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String url = mAdapter.getData().get(position).getRecording_url();
                // The stored URL is handed to the system as a VIEW intent; this screen has no
                // player of its own.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        recycler.setAdapter(mAdapter);
        getVideoList(userId, entity.getCourse_chapter_id());
    }

    private void getVideoList(String userId, long chapterId) {
        showLoadingDialog(getString(R.string.QingQiuZhong));
        // Each call asks for the given user's recordings of this chapter id.
        ABukaApiClient.getVideoList(userId, chapterId, "media")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        closeLoadingDialog();
                        // A flagged reply leaves the list and the empty label as they were; only a
                        // nonzero error code shows a dialog.
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                showDialog(GetMessageInternationalUtils.getMessage(RecordingManagmentActivity.this, baseResult));
                            }
                            return;
                        }
                        List<RecordingEntity> list = JSON.parseArray(s, RecordingEntity.class);
                        mAdapter.setNewData(list);
                        // A null or empty result shows the empty label and any recordings hide it,
                        // so a two-item array shows two rows and no label.
                        tvEmpty.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        // Failures only toast their message, and the list keeps whatever it held
                        // before.
                        Toast.makeText(RecordingManagmentActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
