/*
 * Replaces the user's avatar in three steps. The gallery picker returns a content Uri, and upload
 * reads its bytes into a multipart form on the io scheduler and posts them through
 * UploadApiClient. The returned URL is then saved as user_avatar through ProfileRequest.save,
 * which stores it locally and closes the screen. On open, the current avatar from the user_avatar
 * preference is shown, with a default image when it is empty or fails to load.
 */
package tv.buka.android.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Priority;
import com.gyf.barlibrary.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Okio;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.roomSdk.GlideApp;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.UploadApiClient;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;

/**
 * 修改头像: a picture chosen from the gallery is uploaded, and the URL the upload answers becomes
 * the user's avatar.
 */
public class ModifyAvatarActivity extends BaseActivity {

    /**
     * Request code that ties the picker result back in onActivityResult; any other code is ignored
     * there.
     */
    private static final int REQUEST_PICTURE = 1;

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_avatar);
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.study_row).statusBarDarkFont(true).fitsSystemWindows(true).init();
        tvBarTitle.setText(R.string.mine_avatar);
        // An empty user_avatar value gets the placeholder and error drawable instead of a picture.
        GlideApp.with(this)
                .load((String) SPUtil.get(this, "user_avatar", ""))
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .priority(Priority.HIGH)
                .into(ivAvatar);
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_choose})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.btn_choose:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick gives a result code other than RESULT_OK or null data, and nothing is
        // uploaded.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    private void upload(final Uri picture) {
        showLoadingDialog(getString(R.string.QingQiuZhong));
        // fromCallable defers reading the file until subscription, so the read happens on the io
        // scheduler set below rather than on the main thread.
        Observable.fromCallable(new Callable<RequestBody>() {
            @Override
            public RequestBody call() throws Exception {
                byte[] bytes;
                // try-with-resources closes the stream even when reading fails, and a thrown read
                // error becomes onError and reaches the error consumer.
                try (InputStream in = getContentResolver().openInputStream(picture)) {
                    bytes = Okio.buffer(Okio.source(in)).readByteArray();
                }
                // The Uri's last path segment names the form part, and "avatar" is used when the
                // Uri has no path.
                String name = picture.getLastPathSegment() == null ? "avatar" : picture.getLastPathSegment();
                return new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", name, RequestBody.create(MediaType.parse("image/*"), bytes))
                        .build();
            }
        }).flatMap(new Function<RequestBody, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(@NonNull RequestBody body) throws Exception {
                // The upload is chained so it starts only after the body is built; its reply
                // string is either the image URL or an error JSON.
                return UploadApiClient.uploadImage(body);
            }
        })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String url) throws Exception {
                        closeLoadingDialog();
                        // A reply with an error code field is shown as a dialog whatever its
                        // value, and the avatar is not changed. Any other reply is taken as the
                        // URL itself.
                        if (ResponseJudge.isIncludeErrcode(url)) {
                            showDialog(GetMessageInternationalUtils.getMessage(ModifyAvatarActivity.this,
                                    JSON.parseObject(url, BaseResult.class)));
                            return;
                        }
                        // A second request follows the upload: userUpdate stores the URL on the
                        // profile with the saved token. The local user_avatar value changes only
                        // if this call succeeds, under ProfileRequest's own loading dialog.
                        ProfileRequest.save(ModifyAvatarActivity.this, ABukaApiClient.userUpdate("user_avatar", url,
                                (String) SPUtil.get(ModifyAvatarActivity.this, "token", ""),
                                PackageUtil.getIMEI(ModifyAvatarActivity.this)), "user_avatar", url);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable error) throws Exception {
                        closeLoadingDialog();
                        Toast.makeText(ModifyAvatarActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
