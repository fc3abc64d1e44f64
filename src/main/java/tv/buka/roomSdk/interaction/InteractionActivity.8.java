package tv.buka.roomSdk.interaction;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.minerel.bkrtc_impl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import tv.buka.roomSdk.R;
import tv.buka.roomSdk.base.RoomSdkBaseActivity;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.LoginRoomBean;
import tv.buka.roomSdk.entity.PrivilegeEntity;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.entity.StatusExtendEntity;
import tv.buka.roomSdk.entity.video.VideoMoveBean;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.UploadApiClient;
import tv.buka.roomSdk.pushlog.BukaPushLogBaseUtil;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.receiver.ConnectionChangeReceiver;
import tv.buka.roomSdk.receiver.HeadsetPlugReceiver;
import tv.buka.roomSdk.util.ConstantUtil;
import tv.buka.roomSdk.util.EmptyUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.util.ScreenListener;
import tv.buka.roomSdk.view.multiple.MultipleView;
import tv.buka.roomSdk.view.multiple.WebviewBean;
import tv.buka.roomSdk.view.room.AnswerDialog;
import tv.buka.roomSdk.view.room.PhotoChoicePop;
import tv.buka.roomSdk.view.room.RandomDialog;
import tv.buka.roomSdk.view.room.UserManagerPop;
import tv.buka.roomSdk.view.room.VideoView;
import tv.buka.roomSdk.view.room.VideoViewRelativeLayout;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * The room screen. It plays remote streams into per-user VideoViews, keeps the member list used by
 * the user popup, and handles image upload to the whiteboard.
 */
public class InteractionActivity extends RoomSdkBaseActivity implements View.OnClickListener {
    private Context context;
    private CourseEntity courseEntity;
    private MultipleView multipleView;
    private AnswerDialog mAnswerDialog;
    private RandomDialog mRandomDialog;

    /**
     * Keyed by user id. One VideoView per user, shared by addUserVideo and removeVideoAndStream.
     */
    private Map<String, VideoView> mUserVideoMap;
    private VideoViewRelativeLayout mLlUsers;
    private PhotoChoicePop mPhotoChoicePop;
    private int mVideoWidth, mVideoHeight;
    private UserManagerPop mUserManagerPop;

    private ConnectionChangeReceiver mConnectionReceiver;
    private HeadsetPlugReceiver mHeadsetPlugReceiver;
    private ScreenListener screenListener;

    private LoginRoomBean mLoginRoomBean;
    private List<RoomUserExtendEntity> mRoomUsers = new LinkedList<>();
    private boolean isRoomSpeak = false;//是否全体发言
    private boolean isRoomMute = false;//是否全体静音
    private int mRoomNum = 0;//房间人数

    private void showUsersDialog() {
        List<User> users = BukaSDKManager.getUserManager().getUserArr();
        RoomUserExtendEntity roomUserBean;
        for (User user : users) {
            // Entries are added only when the user id is not already listed and the role is not 4,
            // so repeated calls append only users who are new since the last call. The room-wide
            // speak and mute flags are copied onto each new entry as it is added.
            roomUserBean = mGson.fromJson(compatibleOldVersion(user.getUser_extend()),
                    RoomUserExtendEntity.class);
            if (roomUserBean.getRole() != 4
                    && !judgeContainUser(roomUserBean.getUser_id())) {
                roomUserBean.setAllSpeakStatus(isRoomSpeak);
                roomUserBean.setAllMuteStatus(isRoomMute);
                roomUserBean.setSession_id(user.getSession_id());
                PrivilegeEntity privilegeEntity = roomUserBean.getPrivilege();
                if (privilegeEntity == null) {
                    privilegeEntity = new PrivilegeEntity();
                }
                roomUserBean.setPrivilege(privilegeEntity);
                mRoomUsers.add(roomUserBean);
            }
        }
        if (mRoomUsers != null && mRoomUsers.size() > 0) {
            for (int i = 0; i < mRoomUsers.size(); i++) {
                RoomUserExtendEntity userBean = mRoomUsers.get(i);
                if (userBean.getRole() == 1) {
                    // The first role 1 entry found is moved to the head and the loop stops, so at
                    // most one entry is reordered. For example [A(2), B(1), C(2)] becomes [B, A,
                    // C].
                    mRoomUsers.remove(i);
                    mRoomUsers.add(0, userBean);
                    break;
                }
            }
        }
        // The popup is built once, with the login role. Later calls pass the current list and room
        // count to showPop.
        if (mUserManagerPop == null) {
            mUserManagerPop = new UserManagerPop(this, mLoginRoomBean.getRole(), mRoomUsers, callback, onLoadMoreListener);
        }
        mUserManagerPop.showPop(mLlUsers, mRoomUsers, mRoomNum);
        updateUserPop(true);
    }

    /**
     * 抢答的弹窗
     */
    private void showAnswerDialog(Rpc rpc) {
        if (mAnswerDialog == null) {
            mAnswerDialog = new AnswerDialog(context);
        }
        // The dialog is not shown while the activity is finishing, because a dialog needs a live
        // window.
        if (!isFinishing()) {
            mAnswerDialog.show(rpc);
        }
    }

    /**
     * 随机弹窗
     */
    private void showRandomDialog(String name) {
        if (mRandomDialog == null) {
            mRandomDialog = new RandomDialog(context);
        }
        mRandomDialog.show(name);
    }


    /**
     * 上传图片选择弹窗
     */
    private void showPhotoChoicePop() {
        if (mPhotoChoicePop == null)
            mPhotoChoicePop = new PhotoChoicePop(this, photoCallBack);
        mPhotoChoicePop.showPop(mLlUsers);
    }

    /**
     * 调用相机或者相册回调
     */
    private PhotoChoicePop.CallBackPop photoCallBack = new PhotoChoicePop.CallBackPop() {
        @Override
        public void close(String path) {
            uploadImage(path);
        }
    };

    /**
     * 上传图片
     *
     * @param filePath path
     */
    private void uploadImage(String filePath) {
        final File file = new File(filePath);
        MediaType TYPE_PNG = MediaType.parse("image/*");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody fileBody = RequestBody.create(TYPE_PNG, file);
        builder.addFormDataPart(
                "file",
                file.getName(),//filename
                fileBody);
        RequestBody requestBody = builder.build();
        showLoadingDialog(getString(R.string.ShangQuanZhong));
        // Work runs on the io scheduler and results come back on the main thread, because the
        // WebView and the dialogs must be touched on the UI thread.
        UploadApiClient.uploadImage(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        closeLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String body) throws Exception {
                        LogUtil.e(TAG, "uploadImage :" + body);
                        closeLoadingDialog();
                        // A body with an error code is treated as a failure. Any other body is
                        // taken as the uploaded image reference and passed to the whiteboard.
                        if (ResponseJudge.isIncludeErrcode(body)) {
                            BaseResult baseResult = JSON.parseObject(body, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                showDialog(baseResult.getErrormsg());
                            }
                        } else {
                            //上传图片成功
                            BukaPushLogUtil.Add_Image(context, courseEntity, body, file.getName());
                            // 转义后再拼进 JS 字符串
                            String escapedBody = body.replace("\\", "\\\\").replace("'", "\\'");
                            multipleView.getWhiteWebview().loadUrl("javascript:bukaAddImg('" + escapedBody + "')");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        LogUtil.e(TAG, "uploadImage error :" + throwable.getMessage());
                        Toast.makeText(InteractionActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 删除视频和流
     *
     * @param userId userId
     */
    private void removeVideoAndStream(String userId) {
        VideoView videoView = mUserVideoMap.get(userId);
        if (videoView != null) {
            mLlUsers.removeVideo(videoView);
            mUserVideoMap.remove(userId);
            BukaSDKManager.getMediaManager().stopPlay(videoView.aid, videoView.vid, null);
        }
    }

    /**
     * 网络通讯
     */
    private void registerConnection() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectionReceiver = new ConnectionChangeReceiver();
        mConnectionReceiver.setNetContentListener(new ConnectionChangeReceiver.NetContentListener() {
            @Override
            public void netStatus(int netType) {
                BukaPushLogUtil.Network_Listener(context, courseEntity, netType);
            }
        });
        // Both receivers registered here must be released in unRegisterConnection, or the
        // activity's receivers leak.
        registerReceiver(mConnectionReceiver, filter);

        mHeadsetPlugReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.HeadsetPlugListener() {
            @Override
            public void onHeadsetPlug(boolean isPlug) {
                // The audio route changes only once the media manager exists, so plug events that
                // arrive before the SDK is ready are ignored.
                if (BukaSDKManager.getMediaManager() != null) {
                    if (isPlug) {
                        BukaSDKManager.getMediaManager().loudSpeaker(InteractionActivity.this);
                    } else {
                        BukaSDKManager.getMediaManager().microSpeaker(InteractionActivity.this);
                    }
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // This also listens for Bluetooth headset connection changes, so wireless headsets switch
        // the audio route as wired ones do.
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        registerReceiver(mHeadsetPlugReceiver, intentFilter);
    }

    /**
     * 解除绑定
     */
    private void unRegisterConnection() {
        // unregisterReceiver throws if the receiver is not registered. The fields are not cleared
        // here, so this must run once per registerConnection.
        if (mConnectionReceiver != null) {
            unregisterReceiver(mConnectionReceiver);
        }
        if (mHeadsetPlugReceiver != null) {
            unregisterReceiver(mHeadsetPlugReceiver);
        }
    }


    /**
     * 设置屏幕监听
     */
    private void setScreenListener() {
        //监听屏幕状态
        screenListener = new ScreenListener(context);
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.e("hwk", "屏幕打开了");
            }

            @Override
            public void onScreenOff() {
                Log.e("hwk", "屏幕关闭了");
                // The flag is set when the screen turns off and cleared only on unlock, so it
                // stays set while the lock screen shows after the screen comes back on.
                ConstantUtil.isScreenOn = true;
            }

            @Override
            public void onUserPresent() {
                Log.e("hwk", "解锁了");
                ConstantUtil.isScreenOn = false;
            }
        });
    }

    private void addUserVideo(final RoomUserExtendEntity roomUserInfoBean, SurfaceViewRenderer surfaceViewRenderer, boolean hasAudio, long aid, long vid) {
        //过滤重推多来源的情况
        if (roomUserInfoBean.getSdk() == 1) {
            return;
        }
        if (roomUserInfoBean.getSdk() == 6) {
            return;
        }
        VideoView userVideo;
        // 判断是否已经创建
        if (mUserVideoMap.containsKey(roomUserInfoBean.getUser_id())) {
            userVideo = mUserVideoMap.get(roomUserInfoBean.getUser_id());
        } else {
            userVideo = new VideoView(context,
                    roomUserInfoBean.getRole(),
                    aid,
                    vid,
                    roomUserInfoBean.getUser_id(),
                    roomUserInfoBean.getUser_avatar()
            );
            userVideo.setLayoutParams(new RelativeLayout.LayoutParams(mVideoWidth, mVideoHeight));
            userVideo.setClickable(true);
            userVideo.setBackgroundColor(Color.RED);
            userVideo.setUserName(roomUserInfoBean.getUser_nickname());
        }
        userVideo.setVideoLayoutType(mLlUsers.getVideoLayoutType());
        // When no renderer comes from startPlay, a new one is created on the shared EGL context of
        // bkrtc_impl, so it can draw frames from the same RTC engine.
        if (surfaceViewRenderer == null) {
            SurfaceViewRenderer surfaceView = new SurfaceViewRenderer(this);
            surfaceView.init(bkrtc_impl.GetInstance().Egl().getEglBaseContext(), null);
            surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            surfaceView.setMirror(false);
            surfaceView.requestLayout();
            userVideo.addSurfaceView(surfaceView, mVideoWidth, mVideoHeight);
        } else {
            userVideo.addSurfaceView(surfaceViewRenderer, mVideoWidth, mVideoHeight);
        }

        //仅音频时显示无视频状态
        userVideo.showNoVideo(hasAudio);

        //获取用户拓展信息，设置背景视频
        final VideoView view = userVideo;
        // The privilege lookup runs asynchronously. It updates the view captured here even if the
        // view has since been removed from the layout.
        BukaSDKManager.getUserManager().getUser(roomUserInfoBean.getSession_id(), new ReceiptListener<User>() {
            @Override
            public void onSuccess(User user) {
                try {
                    RoomUserExtendEntity roomUserInfoBean = mGson.fromJson(compatibleOldVersion(user.getUser_extend()),
                            RoomUserExtendEntity.class);
                    PrivilegeEntity privilegeEntity = roomUserInfoBean.getPrivilege();
                    if (privilegeEntity != null) {
                        view.setVideoVisble(privilegeEntity.getPerson_video_hide(), privilegeEntity.getPerson_mute());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                if (error != null) {
                    BukaPushLogUtil.RPC_Seclect_User(context, courseEntity, error.toString());
                }
            }
        });

        // The map is updated even when the activity is finishing. Only the layout insertion is
        // skipped then.
        mUserVideoMap.put(roomUserInfoBean.getUser_id(), userVideo);
        if (context != null && !isFinishing()) {

            mLlUsers.addVideoView(userVideo);

            //在划线模式下，需要恢复小窗口视频操作
            if (RoomUtils.isRecoverVideo) {
                // The key joins aid and vid with an underscore, for example aid 12 and vid 34 give
                // "12_34". It must match the key under which the move or full-screen state was
                // saved.
                String videoKey = aid + "_" + vid;
                int videoType = RoomUtils.judgeVideoType(videoKey);
                // Type 1 restores a moved small window from its saved bean, and type 5 restores
                // full screen. Other types leave the view at its default place in the layout.
                if (videoType == 1) {
                    VideoMoveBean bean = RoomUtils.recoverVideo(videoKey);
                    if (EmptyUtil.isNotEmpty(bean)) {
                        mLlUsers.recoverMoveVideo(userVideo, bean);
                    }
                } else if (videoType == 5) {
                    mLlUsers.recoverFullVideo(userVideo);
                }
            }
        }
    }

    /**
     * 增加老师的第二路流
     * @param stream
     */
    private void addTeacherSecondVideo(Stream stream) {
        BukaSDKManager.getMediaManager().startPlay(stream.getAid(), stream.getVid(), new ReceiptListener<SurfaceViewRenderer>() {
            @Override
            public void onSuccess(SurfaceViewRenderer surfaceViewRenderer) {
                WebviewBean webviewBean = new WebviewBean();
                webviewBean.setSurfaceViewRenderer(surfaceViewRenderer);
                webviewBean.setType(2);
                webviewBean.setId(RoomUtils.OBS_VIDEO);
                // When either full-screen mode is on, only the full-screen windows get the stream,
                // so the normal layout is not rebuilt behind them.
                if (!RoomUtils.isFull && !RoomUtils.isFull2) {
                    /*更新布局，放进多元素*/
                    multipleView.addObsVideo(webviewBean);
                } else {
                    /*全屏的时候，布局只更新全屏窗口*/
                    multipleView.addObsVideoFullAndFull2(webviewBean);
                }
            }

            @Override
            public void onError(Object error) {
                LogUtil.e(TAG, "播放老师第二路流失败。");
            }
        });
    }

    /**
     * 删除老师的第二路流
     * @param stream
     */
    private void delTeacherSecondVideo(Stream stream) {
        BukaSDKManager.getMediaManager().stopPlay(stream.getAid(), stream.getVid(), null);
        multipleView.removeObsVideo();
    }

    /**
     * 增加流
     *
     * @param statusBean status
     */
    private void addStream(Status statusBean) {
        if (TextUtils.isEmpty(RoomUtils.mySessionId))
            return;
        String distSession = statusBean.getSession_id();
        LogUtil.e(TAG, "onStatusAdd:" + statusBean.getSession_id() + " \n extend: " + statusBean.getStatus_extend());
        // Status entries from this client's own session are ignored, so the local stream never
        // gets a remote VideoView.
        if (TextUtils.isEmpty(RoomUtils.mySessionId) || TextUtils.isEmpty(distSession) || !RoomUtils.mySessionId.equals(distSession)) {
            StatusExtendEntity statusExtendEntity = mGson.fromJson(statusBean.getStatus_extend(),
                    StatusExtendEntity.class);
            if (statusExtendEntity != null && !TextUtils.isEmpty(statusExtendEntity.getStream_info()) && !TextUtils.isEmpty(statusExtendEntity.getUser_extend())) {

                RoomUserExtendEntity roomUserBean = mGson.fromJson(compatibleOldVersion(statusExtendEntity.getUser_extend()),
                        RoomUserExtendEntity.class);
                roomUserBean.setSession_id(statusExtendEntity.getSession_id());
                final Stream streamInfoEntity = BukaSDKManager.getMediaManager().getStreamByStatus(statusBean);

                /*如果是视频流是老师，增加第二路流*/
                if (streamInfoEntity.getContentType() == 3 && roomUserBean.getRole() == 1) {
                    addTeacherSecondVideo(streamInfoEntity);
                } else {
                    final RoomUserExtendEntity userExtendEntity = roomUserBean;
                    BukaSDKManager.getMediaManager().startPlay(streamInfoEntity.getAid(), streamInfoEntity.getVid(), new ReceiptListener<SurfaceViewRenderer>() {
                        @Override
                        public void onSuccess(SurfaceViewRenderer surfaceViewRenderer) {
                            BukaPushLogBaseUtil.getElseVolume(streamInfoEntity);
                            String userId = userExtendEntity.getUser_id();
                            int position = getRoomUserPosition(userId, userExtendEntity.getSession_id());
                            if (position != -1) {
                                // The list entry is updated only if this user is present in
                                // mRoomUsers. Authorization is reset to 0 each time the stream
                                // starts playing.
                                mRoomUsers.get(position).setAudioStatus(true);
                                PrivilegeEntity privilegeEntity = mRoomUsers.get(position).getPrivilege();
                                if (privilegeEntity == null) {
                                    privilegeEntity = new PrivilegeEntity();
                                }
                                privilegeEntity.setPerson_authorization(0);
                                mRoomUsers.get(position).setPrivilege(privilegeEntity);
                                updateUserPop(true);
                            }
                            // 3：音视频，2：仅视频，1：仅音频
                            int streamInfo = 3;
                            if (streamInfoEntity.isHasAudio() && streamInfoEntity.isHasVideo()) {
                                streamInfo = 3;
                            } else if (!streamInfoEntity.isHasAudio() && streamInfoEntity.isHasVideo()) {
                                streamInfo = 2;
                            } else if (streamInfoEntity.isHasAudio() && !streamInfoEntity.isHasVideo()) {
                                streamInfo = 1;
                            }

                            addUserVideo(userExtendEntity, surfaceViewRenderer, streamInfo == 1, streamInfoEntity.getAid(), streamInfoEntity.getVid());
                        }

                        @Override
                        public void onError(Object error) {
                            LogUtil.e(TAG, "startPlay onError");
                        }
                    });
                }
            }
        }
    }

    /**
     * 删除流
     *
     * @param statusBean status
     */
    private void delStream(Status statusBean) {

        if (TextUtils.isEmpty(RoomUtils.mySessionId))
            return;
        LogUtil.e(TAG, "onStatusDelete" + statusBean.getSession_id() + " \n extend: " + statusBean.getStatus_extend());
        // Deletions for this client's own session are ignored, matching addStream, which never
        // created a view for it.
        if (statusBean.getSession_id().equals(RoomUtils.mySessionId)) {
            return;
        }
        StatusExtendEntity statusExtendEntity = mGson.fromJson(statusBean.getStatus_extend(),
                StatusExtendEntity.class);
        if (statusExtendEntity != null && !TextUtils.isEmpty(statusExtendEntity.getStream_info()) && !TextUtils.isEmpty(statusExtendEntity.getUser_extend())) {
            RoomUserExtendEntity roomUserBean = mGson.fromJson(compatibleOldVersion(statusExtendEntity.getUser_extend()),
                    RoomUserExtendEntity.class);
            roomUserBean.setSession_id(statusExtendEntity.getSession_id());

            Stream streamInfoEntity = BukaSDKManager.getMediaManager().getStreamByStatus(statusBean);
            /*如果是视频流是老师，删除第二路流*/
            if (streamInfoEntity.getContentType() == 3 && roomUserBean.getRole() == 1) {
                delTeacherSecondVideo(streamInfoEntity);
            } else {
                // Removing the view also stops playback of the aid and vid stored on that view.
                // This does nothing if the user has no view.
                removeVideoAndStream(roomUserBean.getUser_id());
                int distPosition = getRoomUserPosition(roomUserBean.getUser_id(), roomUserBean.getSession_id());
                if (distPosition != -1) {
                    // When the stream leaves, the user entry is marked without audio,
                    // authorization goes back to 0 and personal mute is set to 1. The mute is set
                    // only if a privilege object exists.
                    mRoomUsers.get(distPosition).setAudioStatus(false);
                    if (mRoomUsers.get(distPosition).getPrivilege() != null) {
                        mRoomUsers.get(distPosition).getPrivilege().setPerson_authorization(0);
                        mRoomUsers.get(distPosition).getPrivilege().setPerson_mute(1);
                    }
                    updateUserPop(true);
                }
            }
        }
    }

    private void requestPermisson() {
        // Runtime permission checks exist only from API 23. Only permissions that are not yet
        // granted are requested, under request code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.SET_DEBUG_APP) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.SET_DEBUG_APP);
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 100);
        }
    }
}
