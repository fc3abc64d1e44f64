package tv.buka.roomSdk.interaction;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.webrtc.SurfaceViewRenderer;
import tv.buka.roomSdk.R;
import tv.buka.roomSdk.base.RoomSdkBaseActivity;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.FolderH5ItemResp;
import tv.buka.roomSdk.entity.PrivilegeEntity;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.entity.StatusExtendEntity;
import tv.buka.roomSdk.pushlog.BukaPushLogBaseUtil;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.BukaUtil;
import tv.buka.roomSdk.util.ConstantUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ScreenListener;
import tv.buka.roomSdk.view.alertview.OnItemClickListener;
import tv.buka.roomSdk.view.multiple.DocFullListener;
import tv.buka.roomSdk.view.multiple.DocTitleView;
import tv.buka.roomSdk.view.multiple.MultipleView;
import tv.buka.roomSdk.view.room.FolderPopH5;
import tv.buka.roomSdk.view.room.PhotoChoicePop;
import tv.buka.roomSdk.view.room.UserManagerPop;
import tv.buka.roomSdk.view.room.UserOperatePop;
import tv.buka.roomSdk.view.room.VideoView;
import tv.buka.roomSdk.view.room.VideoViewRelativeLayout;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.StatusListener;

public class InteractionActivity extends RoomSdkBaseActivity implements View.OnClickListener {

    private CourseEntity courseEntity;

    /**
     * 视频布局
     */
    private VideoViewRelativeLayout mLlUsers;
    /**
     * 视频对象
     */
    private Map<String, VideoView> mUserVideoMap;
    /**
     * 白板
     */
    private MultipleView multipleView;
    /**
     * 加载中
     */
    private ImageView ivLoading;
    /**
     * 用户弹出
     */
    private UserManagerPop mUserManagerPop;

    /**
     * 上下文
     */
    private Context context;
    private String mUserId;
    private MediaPlayer mediaPlayer;
    private ScreenListener screenListener;
    /**
     * 打开的文件夹
     */
    private FolderPopH5 mFolderPop;
    /**
     * 文档全屏后的标题
     */
    private DocTitleView docTitleView;
    private LinearLayout mLlSpeakNum;
    private TextView mTvSpeakNum;

    /**
     * Created on the first raised hand. Its values are the same objects held in mRoomUsers, so
     * changes through either one show in both.
     */
    private Map<String, RoomUserExtendEntity> mHandupUserMap;
    /**
     * Positions returned by getRoomUserPosition index into this list, and -1 means not found.
     */
    private List<RoomUserExtendEntity> mRoomUsers = new LinkedList<>();

    private boolean isRoomMute = false;//是否课堂禁言
    private int mRoomNum = 0;//房间内用户数量

    private void addHandUpUser(RoomUserExtendEntity userExtendEntity, boolean isStage) {
        // Everything below happens only for a user found in mRoomUsers by user id and session id.
        // An unknown user leaves the map, the video badge and the counter unchanged.
        int roomUserPosition = getRoomUserPosition(userExtendEntity.getUser_id(), userExtendEntity.getSession_id());
        if (roomUserPosition != -1) {
            mRoomUsers.get(roomUserPosition).setHansUp(true);
            mRoomUsers.get(roomUserPosition).setHandUpAudioStatus(isStage);
            mRoomUsers.get(roomUserPosition).setHansUpTime(System.currentTimeMillis());
            if (mHandupUserMap == null) {
                mHandupUserMap = new ArrayMap<>();
            }
            // Keyed by user id, so a repeated raise from the same user replaces its entry and the
            // count does not grow. The stored value is the same object held in mRoomUsers.
            mHandupUserMap.put(userExtendEntity.getUser_id(), mRoomUsers.get(roomUserPosition));

            if (mUserVideoMap.containsKey(userExtendEntity.getUser_id())) {
                mUserVideoMap.get(userExtendEntity.getUser_id()).showHandUp(true);
            }
            updateUserPop(true);
            showHandUpView();
        }
    }

    /**
     * Clears the raised-hand flag and video badge for every mapped user still in the list. The pop
     * is refreshed only when the map has entries.
     */
    private void delHandUpUser() {
        if (mHandupUserMap != null && mHandupUserMap.size() > 0) {
            for (RoomUserExtendEntity entity : mHandupUserMap.values()) {
                int roomUserPosition = getRoomUserPosition(entity.getUser_id(), entity.getSession_id());
                if (roomUserPosition != -1) {
                    mRoomUsers.get(roomUserPosition).setHansUp(false);
                    if (mUserVideoMap.containsKey(entity.getUser_id())) {
                        mUserVideoMap.get(entity.getUser_id()).showHandUp(false);
                    }
                }
            }
            updateUserPop(true);
        }
    }

    /**
     * Only role 1 sees the counter, written as raised hands over room users. For example, 3 raised
     * hands with mRoomNum 25 shows "3/25".
     */
    private void showHandUpView() {
        if (RoomUtils.userRole != 1) {
            mLlSpeakNum.setVisibility(View.GONE);
        } else {
            if (mHandupUserMap != null && mHandupUserMap.size() > 0) {
                mLlSpeakNum.setVisibility(View.VISIBLE);
                mTvSpeakNum.setText(mHandupUserMap.size() + "/" + mRoomNum);
            } else {
                mLlSpeakNum.setVisibility(View.GONE);

            }
        }
    }

    /**
     * 删除学生的视频和流媒体。
     * isMy:是否是自己
     *
     * @param status
     */
    private void deleteStudentVideo(boolean isMy, Status status) {
        // Does nothing when the status carries no user extend or when no video is shown for that
        // user. In those cases the stream is not stopped, no toast appears and privileges are not
        // reset.
        StatusExtendEntity statusExtendEntity = mGson.fromJson(status.getStatus_extend(), StatusExtendEntity.class);
        Stream infoEntity = BukaSDKManager.getMediaManager().getStreamByStatus(status);
        if (!TextUtils.isEmpty(statusExtendEntity.getUser_extend())) {
            RoomUserExtendEntity userExtendEntity = mGson.fromJson(compatibleOldVersion(statusExtendEntity.getUser_extend()), RoomUserExtendEntity.class);
            // The session id comes from the status rather than the extend JSON, because list
            // lookups match on both user id and session id.
            userExtendEntity.setSession_id(status.getSession_id());

            if (mUserVideoMap == null || (mUserVideoMap != null && !mUserVideoMap.containsKey(userExtendEntity.getUser_id()))) {
                return;
            }
            removeVideoAndStream(userExtendEntity.getUser_id());
            if (isMy) {
                BukaSDKManager.getMediaManager().stopPulish(
                        infoEntity.getAid(),
                        infoEntity.getVid(),
                        new ReceiptListener<SurfaceViewRenderer>() {

                            @Override
                            public void onSuccess(SurfaceViewRenderer surfaceViewRenderer) {

                            }

                            @Override
                            public void onError(Object error) {
                                if (error != null) {
                                    BukaPushLogUtil.RPC_Delete_Media_Status(context, courseEntity, error.toString());
                                }
                            }
                        });
                // The toast is shown as soon as the stop is requested, without waiting for
                // onSuccess. A failed stop is only logged.
                Toast.makeText(context, R.string.NiYiBieXiatai, Toast.LENGTH_SHORT).show();

            }
            // When the current role is not 1, the local entry loses its audio status and both
            // privilege flags drop to 0. This only happens if the user is still found in the list.
            if (RoomUtils.userRole != 1) {
                int roomUserPosition = getRoomUserPosition(userExtendEntity.getUser_id(), userExtendEntity.getSession_id());
                if (roomUserPosition != -1) {
                    mRoomUsers.get(roomUserPosition).setAudioStatus(false);
                    if (mRoomUsers.get(roomUserPosition).getPrivilege() != null) {
                        mRoomUsers.get(roomUserPosition).getPrivilege().setPerson_authorization(0);
                        mRoomUsers.get(roomUserPosition).getPrivilege().setPerson_mute(0);
                    }
                    updateUserPop(true);
                }
            }
        }
    }

    /**
     * Applies the stored language to this activity's resources. When nothing is stored, it
     * defaults to "language_chinese". Any value other than the two handled cases leaves the
     * current locale unchanged.
     */
    public void setLanguage() {
        //获得选中的语言类型
        String language = (String) SPUtil.get(context, "language_type", "language_chinese");
        Resources resources = getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        switch (language) {
            case "language_chinese":
                config.locale = Locale.CHINA;
                break;
            case "language_english":
                config.locale = Locale.ENGLISH;
                break;
        }
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Assigning the context first is required, because setLanguage reads the stored language
        // through SPUtil with this context. It also runs before the layout is inflated so that
        // inflated strings use the chosen locale.
        setLanguage();
        View inflate = LayoutInflater.from(this).inflate(R.layout.activity_interaction, null, false);
        setContentView(inflate);
        TAG = this.getClass().getSimpleName();

        init();
    }

    @Override
    protected void onDestroy() {
        // Web views, connection listeners, the screen listener and the timer are released before
        // super.onDestroy. The media player is released after it.
        multipleView.closeAllWebview();
        unRegisterConnection();
        if (screenListener != null) {
            screenListener.unregisterListener();
        }
        if (mDisconnectedTimer != null) {
            mDisconnectedTimer.cancel();
        }
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        ConstantUtil.isScreenOn = false;
        BukaPushLogBaseUtil.removeMediaLog();
    }

    private void loading() {
        ivLoading.setVisibility(View.VISIBLE);
        // Spins about the view's centre at 500 ms per turn. A repeat count of 10 gives 11 turns,
        // about 5.5 s in all. The view then stays at 360°, which looks the same as the start.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(500);//设置动画持续时间
        rotate.setRepeatCount(10);//设置重复次数
        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        ivLoading.setAnimation(rotate);
    }

    private long lastTime = 0;
    private boolean isShowOutDialog = false;

    private PhotoChoicePop.CallBackPop photoCallBack = new PhotoChoicePop.CallBackPop() {
        @Override
        public void close(String path) {
            uploadImage(path);
        }
    };

    /**
     * 文件夹监听
     */
    private FolderPopH5.FolderItemClickCallback folderItemClickCallback = new FolderPopH5.FolderItemClickCallback() {
        @Override
        public void clickItem(FolderH5ItemResp folderH5ItemResp) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because every branch touches web views. A type not
                    // listed here adds nothing, but the folder pop is still dismissed.
                    switch (folderH5ItemResp.getType()) {
                        case "doc":
                        case "pdf":
                        case "xls":
                        case "ppt":
                            //文档
                            String url = addWebView(folderH5ItemResp.getUrl());
                            addNewWebviewTeacher(1, url, folderH5ItemResp.getName(), BukaUtil.randomId());
                            BukaPushLogUtil.Add_DOC(context, courseEntity, folderH5ItemResp.getUrl(), folderH5ItemResp.getName());
                            break;
                        case "img":
                            //图片
                            BukaPushLogUtil.Add_Image(context, courseEntity, folderH5ItemResp.getUrl(), folderH5ItemResp.getName());
                            // The image is not opened as a new web view. Its URL is passed into
                            // the whiteboard page's bukaAddImg function.
                            multipleView.getWhiteWebview().loadUrl("javascript:bukaAddImg('" + folderH5ItemResp.getUrl() + "')");
                            break;
                        case "audio":
                            //语音
                            BukaPushLogUtil.Add_Video(context, courseEntity, folderH5ItemResp.getUrl(), folderH5ItemResp.getName());
                            // The same random id is given to the local web view and to the RPC, so
                            // both refer to one item. The RPC flag is true here and false in the
                            // video branch.
                            String docIdAu = BukaUtil.randomId();
                            addNewWebviewTeacher(3, folderH5ItemResp.getUrl(), folderH5ItemResp.getName(), docIdAu);
                            RoomUtils.sendRpcVideoAndAudio(context, folderH5ItemResp.getName(), docIdAu, folderH5ItemResp.getUrl(), true, false, 0);
                            // Playing audio or video always leaves the room muted. The mute is
                            // only set when the room is not already muted, so an existing mute is
                            // not toggled off.
                            if (!isRoomMute) {
                                setRoomMuteStatus(!isRoomMute);
                            }
                            break;
                        case "video":
                            //视频
                            BukaPushLogUtil.Add_Video(context, courseEntity, folderH5ItemResp.getUrl(), folderH5ItemResp.getName());
                            String docIdVi = BukaUtil.randomId();
                            addNewWebviewTeacher(4, folderH5ItemResp.getUrl(), folderH5ItemResp.getName(), docIdVi);
                            RoomUtils.sendRpcVideoAndAudio(context, folderH5ItemResp.getName(), docIdVi, folderH5ItemResp.getUrl(), false, false, 0);

                            if (!isRoomMute) {
                                setRoomMuteStatus(!isRoomMute);
                            }
                            break;
                    }
                    if (mFolderPop != null) {
                        mFolderPop.disMissPop();
                    }
                }
            });

        }
    };


    /**
     * 加载更多用户的回调。
     */
    private UserManagerPop.OnLoadMoreListener onLoadMoreListener = new UserManagerPop.OnLoadMoreListener() {
        @Override
        public void loadMore() {
            // The count returned on success is ignored. Only a failure is logged.
            BukaSDKManager.getUserManager().getMoreUsers(new ReceiptListener<Integer>() {
                @Override
                public void onSuccess(Integer integer) {

                }

                @Override
                public void onError(Object error) {
                    LogUtil.e(TAG, "OnLoadMoreListener - onError");
                }
            });
        }
    };
    /**
     * 弹出上台、下台、权限、callback的回调。
     */
    private UserManagerAdapter.UserItemCallback callback = new UserManagerAdapter.UserItemCallback() {

        @Override
        public void mute(RoomUserExtendEntity user) {
            PrivilegeEntity privilege = user.getPrivilege();
            if (privilege == null) {
                privilege = new PrivilegeEntity();
            }
            // Toggles the flag: 1 becomes 0, and any other value becomes 1. A missing privilege is
            // created first. The local user object changes before the server answers, and on error
            // it stays changed and the error is only logged.
            privilege.setPerson_mute(privilege.getPerson_mute() == 1 ? 0 : 1);
            user.setPrivilege(privilege);
            BukaSDKManager.getUserManager().update(user.getSession_id(), mGson.toJson(user), new ReceiptListener<Object>() {
                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void onError(Object error) {
                    if (error != null) {
                        BukaPushLogUtil.RPC_Update_User(context, courseEntity, error.toString());
                    }
                }
            });
        }

        /**
         * 改变用户的权限。
         *
         * @param user
         */
        @Override
        public void auth(RoomUserExtendEntity user) {
            PrivilegeEntity privilege = user.getPrivilege();
            if (privilege == null) {
                privilege = new PrivilegeEntity();
            }
            // The same toggle rule as mute, applied to the authorization flag. The whole user
            // object is serialized and sent with the user's session id.
            privilege.setPerson_authorization(privilege.getPerson_authorization() == 1 ? 0 : 1);
            user.setPrivilege(privilege);
            BukaSDKManager.getUserManager().update(user.getSession_id(), mGson.toJson(user), new ReceiptListener<Object>() {
                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void onError(Object error) {
                    if (error != null) {
                        BukaPushLogUtil.RPC_Update_User(context, courseEntity, error.toString());
                    }
                }
            });
        }

        @Override
        public void video(RoomUserExtendEntity user) {
            if (user.isAudioStatus()) {
                // Sends 1006 when the user's audio status is on and 1005 when it is off, addressed
                // by the user's session id.
                BukaSDKManager.getRpcManager().sendBroadcastRpc(user.getSession_id(), 1006L, 0, new ReceiptListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onError(Object error) {
                        if (error != null) {
                            BukaPushLogUtil.RPC_Broadcast(context, courseEntity, error.toString());
                        }
                    }
                });
            } else {
                BukaSDKManager.getRpcManager().sendBroadcastRpc(user.getSession_id(), 1005L, 0, new ReceiptListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onError(Object error) {
                        if (error != null) {
                            BukaPushLogUtil.RPC_Broadcast(context, courseEntity, error.toString());
                        }
                    }
                });
            }
        }

        @Override
        public void allVideoReset(RoomUserExtendEntity user) {
            // Reapplies the current layout type to all videos, passing it as both the old and the
            // new type.
            mLlUsers.setVideoLayoutTypeAll(RoomUtils.mVideoLayoutType);
            RoomUtils.alterVideoLayoutType(context, RoomUtils.mVideoLayoutType, RoomUtils.mVideoLayoutType);
        }

        @Override
        public void allSpeak(RoomUserExtendEntity user) {
            // Inverts the flag read from the clicked entry, not a value kept by this activity.
            setRoomSpeakStatus(!user.isAllSpeakStatus());
        }

        @Override
        public void allMute(RoomUserExtendEntity user) {
            setRoomMuteStatus(!user.isAllMuteStatus());
        }

        @Override
        public void userDialog(RoomUserExtendEntity user) {
            // Users with role 1 get no operate pop.
            if (user.getRole() != 1) {
                UserOperatePop window = new UserOperatePop(context, user.getUser_nickname());
                window.showAtLocation(findViewById(R.id.ll_users), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                window.setOnWindowItemClickListener(new UserOperatePop.OnWindowItemClickListener() {
                    @Override
                    public void onclickAward() {
                        PrivilegeEntity privilege = user.getPrivilege();
                        if (privilege == null) {
                            privilege = new PrivilegeEntity();
                        }
                        // Each click adds one cup. The local count is raised before the update is
                        // sent.
                        privilege.setPerson_cup(privilege.getPerson_cup() + 1);
                        user.setPrivilege(privilege);
                        BukaSDKManager.getUserManager().update(user.getSession_id(), mGson.toJson(user), new ReceiptListener<Object>() {
                            @Override
                            public void onSuccess(Object o) {

                            }

                            @Override
                            public void onError(Object error) {
                                if (error != null) {
                                    BukaPushLogUtil.RPC_Update_User(context, courseEntity, error.toString());
                                }
                            }
                        });

                    }

                    @Override
                    public void onClickShifrOut() {
                        // The user list pop is closed before the confirm dialog opens, so the two
                        // never overlap.
                        mUserManagerPop.disMissPop();
                        showDoubleBtnDialog(getString(R.string.Sure), getString(R.string.QuXiao), getString(R.string.SureJiangGaiXueShengYiChukeTangMa), new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                closeDoubleBtnDialog();
                                // Position 0 is the first button, labelled Sure. Only that button
                                // sends 1015 to the user's session; any other position just closes
                                // the dialog.
                                if (position == 0) {
                                    BukaSDKManager.getRpcManager().sendUnicastRpc("", 1015L, 0, user.getSession_id(), new
                                            ReceiptListener<Object>() {
                                                @Override
                                                public void onSuccess(Object o) {

                                                }

                                                @Override
                                                public void onError(Object error) {
                                                    if (error != null) {
                                                        BukaPushLogUtil.RPC_Dianbo(context, courseEntity, error.toString());
                                                    }
                                                }
                                            });
                                }
                            }
                        });
                    }
                });
            }

        }
    };


    /**
     * 文档全屏接口回调
     */
    private DocFullListener docFullListener = new DocFullListener() {
        @Override
        public void docFull() {
            // The listener passes itself so the title view can report back when leaving full
            // screen.
            docTitleView.setData(docFullListener, MultipleView.getFoundWebview(), multipleView, false);
            docTitleView.setVisibility(View.VISIBLE);
        }

        @Override
        public void docNoFull() {
            docTitleView.setVisibility(View.GONE);
        }
    };

    /**
     * 房间属性状态监听
     */
    private StatusListener mStatusListener = new StatusListener() {
        /**
         * 新状态回调
         * @param status 数据
         */
        @Override
        public void onStatusAdd(Status status) {
            LogUtil.e(TAG, "onStatusAdd " + status.getSession_id());
            // Only statuses tagged "stream" are handled here. Other tags are logged and ignored.
            if (status.getTag().equals("stream")) {
                if (status != null && !TextUtils.isEmpty(status.getStatus_extend())) {
                    LogUtil.e(TAG, "onStatusAdd " + " getStatus_extend:" + status.getStatus_extend());
                    StatusExtendEntity extendEntity = mGson.fromJson(status.getStatus_extend(), StatusExtendEntity.class);
                    LogUtil.e(TAG, "onStatusAdd " + " getUser_extend:" + extendEntity.getUser_extend());
                    RoomUserExtendEntity userExtendEntity = mGson.fromJson(compatibleOldVersion(extendEntity.getUser_extend()), RoomUserExtendEntity.class);
                    // A push-success log is written only when the stream belongs to this user.
                    if (userExtendEntity.getUser_id().equals(mUserId)) {
                        BukaPushLogUtil.Push_Success(context, courseEntity, extendEntity.getStream_info());
                    }

                    Stream streamInfoEntity = BukaSDKManager.getMediaManager().getStreamByStatus(status);
                    // A stream that is already playing is not added again, so a repeated add event
                    // does not start it twice.
                    if (!BukaSDKManager.getMediaManager().isPlay(streamInfoEntity.getVid(), streamInfoEntity.getAid())) {
                        addStream(status);
                    }
                }
            }

        }

        @Override
        public void onStatusChanged(Status status, Status status1) {
            LogUtil.e(TAG, "onStatusChanged" + status.getSession_id());
        }

        @Override
        public void onStatusDelete(Status status) {
            LogUtil.e(TAG, "onStatusDelete" + status.getSession_id());
            // Deletion goes to delStream for every tag, unlike onStatusAdd, which filters to
            // "stream".
            delStream(status);
        }
    };


}
