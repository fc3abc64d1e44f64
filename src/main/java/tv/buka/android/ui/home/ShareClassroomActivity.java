/*
 * Shows a generated poster image for a course and lets the user share it to WeChat, WeChat Moments
 * or QQ. onCreate reads the CourseEntity extra and calls sharePoster only when the course has a
 * chapter alias. sharePoster sends the course fields, the stored token and the device id to the
 * server on an IO thread. On the main thread it stores the returned "Android" value in url and
 * loads it into ivPhoto. The click handler maps each share button to a SHARE_MEDIA platform, and
 * share reports the outcome through shareListener toasts.
 */
package tv.buka.android.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Random;

import org.json.JSONObject;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.EmptyUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;

public class ShareClassroomActivity extends BaseActivity {
    @BindView(R.id.iv_photo)
    ImageView ivPhoto;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private Context mContext;
    private CourseEntity courseEntity;
    /**
     * Poster address taken from the response's "Android" key; the same value feeds the ImageView
     * and the UMImage that gets shared.
     */
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous listener and consumers can reach the activity for toasts, dialogs
        // and Glide.
        mContext = this;
        setContentView(R.layout.activity_share_classroom);
        // Binding has to follow setContentView so the @BindView fields resolve; tvTitle is used on
        // the next lines.
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.mazarine).statusBarDarkFont(false).fitsSystemWindows(true).init();
        tvTitle.setText(R.string.FenXiangKeTang);
        // The course comes from the Parcelable extra "CourseEntity"; every later call on
        // courseEntity assumes the caller supplied it.
        courseEntity = getIntent().getParcelableExtra("CourseEntity");
        // Without a chapter alias no request is made, so ivPhoto stays empty, url stays unset and
        // the share buttons do nothing.
        if (!EmptyUtil.isEmpty(courseEntity.getCourse_chapter_alias())) {
            sharePoster();
        }
    }

    @OnClick({R.id.iv_back, R.id.rl_wx, R.id.rl_wx_circle, R.id.rl_qq})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_wx:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.rl_wx_circle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.rl_qq:
                share(SHARE_MEDIA.QQ);
                break;
        }
    }

    /**
     * Callbacks for each share attempt: onStart only logs, while result, error and cancel each
     * show a toast.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.i("test", "onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Log.i("test", "onResult");
            ToastUtils.showToast(mContext, getString(R.string.FenXiang_Success));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Log.i("test", "onError：" + throwable.toString());
            // The failure toast appends the throwable's text to the localized message.
            ToastUtils.showToast(mContext, getString(R.string.FenXiang_Fail) + throwable.toString());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Log.i("test", "onCancel");
            ToastUtils.showToast(mContext, getString(R.string.FenXiang_QuXiao));
        }
    };

    /**
     * Shares the poster in url, which only the success branch of sharePoster sets; before that
     * there is nothing to share.
     */
    private void share(SHARE_MEDIA share_media) {
        if (EmptyUtil.isEmpty(url)) {
            return;
        }
        UMImage image = new UMImage(this, url);
        // Asks the share library to compress the image by quality before it is handed to the share
        // action.
        image.compressStyle = UMImage.CompressStyle.QUALITY;
        // 分享图片
        new ShareAction(this).setPlatform(share_media)
                .withMedia(image)
                .setCallback(shareListener).share();
    }

    private void sharePoster() {
        //生成随机数 1-7
        Random random = new Random();
        // nextInt(7) yields 0 to 6, so a draw of 0 gives photo_id 1 and a draw of 6 gives 7.
        int photo_id = random.nextInt(7) + 1;
        //开启加载框
        showLoadingDialog(getString(R.string.QingQiuZhong));
        ABukaApiClient.sharePoster(photo_id,
                courseEntity.getCourse_chapter_alias(),
                courseEntity.getCourse_thumb_url(),
                courseEntity.getSpeaker_user_name(),
                courseEntity.getCourse_title(),
                courseEntity.getCourse_chapter_num(),
                courseEntity.getCourse_chapter_start_time(),
                courseEntity.getCourse_chapter_end_time(),
                courseEntity.getCourse_content(),
                (String) SPUtil.get(mContext, "token", ""),
                PackageUtil.getIMEI(mContext))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Runs on the main thread because of observeOn, so dialogs and views can
                        // be touched here.
                        closeLoadingDialog();
                        // A body carrying an error code is parsed as BaseResult, and a nonzero
                        // code opens a localized message dialog. A zero code in this branch does
                        // nothing, and url stays unset.
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                showDialog(GetMessageInternationalUtils.getMessage(mContext, baseResult));
                            }

                        } else {
                            // Any other body is read as a JSON object. If "Android" is missing,
                            // getString throws JSONException, and RxJava passes it to the error
                            // consumer below.
                            JSONObject jsonObject = new JSONObject(s);
                            url = jsonObject.getString("Android");
                            Glide.with(mContext).load(url).into(ivPhoto);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Closing the dialog again here covers failures that never reached the
                        // success consumer.
                        closeLoadingDialog();
                        LogUtil.e(TAG, "courseDelete error :" + throwable.getMessage(), throwable);
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
