package tv.buka.roomSdk.interaction;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.alibaba.fastjson.JSON;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import tv.buka.roomSdk.BukaRoomSDK;
import tv.buka.roomSdk.R;
import tv.buka.roomSdk.base.RoomSdkBaseActivity;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.LoginRoomBean;
import tv.buka.roomSdk.entity.PrivilegeEntity;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.entity.SnapshotBean;
import tv.buka.roomSdk.entity.SnapshotBigBean;
import tv.buka.roomSdk.entity.StatusExtendEntity;
import tv.buka.roomSdk.entity.TimeCountBean;
import tv.buka.roomSdk.pushlog.BukaPushLogBaseUtil;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;
import tv.buka.roomSdk.view.multiple.MoveWebviewBean;
import tv.buka.roomSdk.view.multiple.MoveWhiteRelativeLayout;
import tv.buka.roomSdk.view.multiple.MultipleView;
import tv.buka.roomSdk.view.room.VideoView;
import tv.buka.roomSdk.view.room.VideoViewRelativeLayout;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Room;
import tv.buka.sdk.entity.Session;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ReceiptListener;

public class InteractionActivity extends RoomSdkBaseActivity implements View.OnClickListener {
    private Context context;
    private CourseEntity courseEntity;
    private ImageView ivChatOpen;
    private ImageView mIvMain;
    private VideoViewRelativeLayout mLlUsers;
    private LoginRoomBean mLoginRoomBean;
    private RoomUserExtendEntity mSelfUser;
    private TextView mTvRoomId;
    private String mUserId;
    private Map<String, VideoView> mUserVideoMap;
    private int mVideoHeight;
    private int mVideoWidth;
    private MultipleView multipleView;
    private MoveWhiteRelativeLayout rlMoveWhite;
    private List<RoomUserExtendEntity> mRoomUsers = new LinkedList<>();
    private boolean isShowMenu = false;

    private boolean isSuccessPublish = false;
    private boolean isStartVideo = true;//是否开启视频，优先级比本地设置要高
    private boolean isStartVoice = true;//是否开启声音，优先级比本地设置要高
    private boolean hasVideo = true;//是否开启视频
    private boolean hasAudio = true;//是否开启声音
    private boolean isSpeak = false;//设置已经被禁言
    private boolean isRoomSpeak = false;//是否房间全体禁言
    private boolean isRoomMute = false;//是否房间全体静音
    private int mFrontCameraId = 0;//首次默认摄像头ID
    private CountdownView mCountdownView;
    private boolean isStartVideoToast = false;//用来Toast提示学生已经被上台
    private long lastTime = 0L;//上次点击时间，用于防止频繁点击

    private void registerRoom() {
        BukaSDKManager.getConnectManager().addListener(mConnectListener);

        //判断是否断开连接
        if (BukaSDKManager.getConnectManager().isConnect() == false) {
            Toast.makeText(InteractionActivity.this, R.string.XinLinYiDuanKai, Toast.LENGTH_SHORT).show();
            LogUtil.e(TAG, "信令链接已断开");
            roomBack();
            return;
        }

        Session session = BukaSDKManager.getConnectManager().getSession();
        if (session == null) {
            Toast.makeText(InteractionActivity.this, "Session is empty", Toast.LENGTH_SHORT).show();
            LogUtil.e(TAG, "Session is empty");
            roomBack();
            return;
        }

        //判断是否存在session_token
        String session_token = BukaSDKManager.getConnectManager().getSession().getSession_token();
        if (TextUtils.isEmpty(session_token)) {
            Toast.makeText(InteractionActivity.this, "Session_token is empty", Toast.LENGTH_SHORT).show();
            LogUtil.e(TAG, "Session_token is empty");
            roomBack();
            return;
        }

        PrivilegeEntity privilegeEntity = new PrivilegeEntity();
        // Role 1 always starts unmuted. Other roles start with person_mute 1 when the whole room
        // is muted and 0 otherwise.
        if (RoomUtils.userRole == 1) {
            //老师端初次设置个人禁言
            privilegeEntity.setPerson_mute(0);
        } else {
            //房间全体静音时，学生端个人静音
            int privilegeStutts = isRoomMute ? 1 : 0;
            privilegeEntity.setPerson_mute(privilegeStutts);
        }
        RoomUserExtendEntity roomUserExtendEntity = new RoomUserExtendEntity(mUserId,
                (String) SPUtil.get(this, "user_avatar", ""),
                mLoginRoomBean.getRole(), mLoginRoomBean.getName(), mUserId,
                privilegeEntity, BukaSDKManager.getConnectManager().getSession().getSession_token(),
                (String) SPUtil.get(this, "version_code", ""),
                (String) SPUtil.get(this, "os", ""), 3,
                (String) SPUtil.get(this, "device", ""));

        LogUtil.e(TAG, "getUserManager().login" +
                " \n room_id + " + mLoginRoomBean.getRoom_id());
        // The room id goes in as a string and the user profile as JSON.
        BukaSDKManager.getUserManager().login(String.valueOf(mLoginRoomBean.getRoom_id()),
                mGson.toJson(roomUserExtendEntity), new ReceiptListener<Room>() {
                    @Override
                    public void onSuccess(Room room) {
                        LogUtil.e(TAG, "BukaSDKManager - login - onSuccess - ");
                        RoomUtils.parseSnapshotData(context, room.getSnapshot_data());
                        //计时器开启
                        final List<SnapshotBean> timeCountAllList = RoomUtils.timeCountList;
                        if (timeCountAllList != null && timeCountAllList.size() != 0) {
                            // Only the first timer entry from the snapshot is restored.
                            String message = timeCountAllList.get(0).getMessage();
                            TimeCountBean timeCountBeanReceive = mGson.fromJson(message, TimeCountBean.class);
                            long time = System.currentTimeMillis() / 1000;
                            int current_time = timeCountBeanReceive.getCurrentTime();
                            int rest_time = timeCountBeanReceive.getTime();
                            // Remaining milliseconds are the server's remaining seconds minus the
                            // seconds elapsed since the server stamped the timer. For example,
                            // rest_time 300, current_time 1000 and now 1100 give (300 - 100) *
                            // 1000 = 200000 ms. The subtraction runs in long because time is long.
                            long newtime = (rest_time - (time - current_time)) * 1000;
                            // A timer that has already run out is neither shown nor started here.
                            if (newtime > 0) {
                                // The hour field is shown only on this branch.
                                if (rest_time > 60 * 60 * 1000) {
                                    DynamicConfig dynamicConfig = new DynamicConfig.Builder()
                                            .setShowHour(true)
                                            .build();
                                    mCountdownView.dynamicShow(dynamicConfig);
                                } else {
                                    DynamicConfig dynamicConfig = new DynamicConfig.Builder()
                                            .setShowHour(false)
                                            .build();
                                    mCountdownView.dynamicShow(dynamicConfig);
                                }
                                mCountdownView.setVisibility(View.VISIBLE);
                                mCountdownView.start(newtime);
                            }
                        }
                        //初始化白板及画笔
                        List<SnapshotBigBean> listDoc = RoomUtils.getDocList();
                        for (SnapshotBigBean snapshotBigBean : listDoc) {
                            // The movable whiteboard is restored into rlMoveWhite and every other
                            // document into multipleView. The whiteboard uses the snapshot id as
                            // document_id, while other documents use the id of their doc entity.
                            if (snapshotBigBean.getId().equals(RoomUtils.WIHTE_MOVE)) {
                                MoveWebviewBean moveWebviewBean = new MoveWebviewBean();
                                String id = snapshotBigBean.getId();
                                String url = addSavePen(snapshotBigBean.getDocRpcEntity().getUrl(),
                                        String.valueOf(mLoginRoomBean.getRoom_id()), id);
                                String name = snapshotBigBean.getDocRpcEntity().getDocName();
                                moveWebviewBean.setName(name);
                                moveWebviewBean.setUrl(url);
                                moveWebviewBean.setId(id);
                                rlMoveWhite.recoverMoveWhite(snapshotBigBean, moveWebviewBean);
                            } else {
                                // Media documents keep their URL as it is. Only non-media
                                // documents get room_id and document_id appended.
                                if (snapshotBigBean.getDocRpcEntity().getMedia() != null) {
                                    snapshotBigBean.getDocRpcEntity().setUrl(snapshotBigBean.getDocRpcEntity().getUrl());
                                } else {
                                    snapshotBigBean.getDocRpcEntity().setUrl(addSavePen(snapshotBigBean.getDocRpcEntity()
                                                    .getUrl(), String.valueOf(mLoginRoomBean.getRoom_id()),
                                            snapshotBigBean.getDocRpcEntity().getId()));
                                }
                                multipleView.recoverDoc(snapshotBigBean);
                            }
                        }
                        // Only role 1 reports the full-screen state. It is full only when
                        // documents exist and RoomUtils.isFull is set.
                        if (RoomUtils.userRole == 1) {
                            if (listDoc != null && listDoc.size() != 0 && RoomUtils.isFull) {
                                docFullListener.docFull();
                            } else {
                                docFullListener.docNoFull();
                            }
                        }
                        mLlUsers.setVideoLayoutTypeAll(RoomUtils.mVideoLayoutType);

                        //登录成功后主动获取自己的用户信息
                        BukaSDKManager.getUserManager().getSelfUser(new ReceiptListener<User>() {
                            @Override
                            public void onSuccess(User user) {

                                // Listeners are registered and publishing starts only after the
                                // self user comes back with a non-empty session id. If it does
                                // not, nothing is registered and nothing is published.
                                if (user != null && !TextUtils.isEmpty(user.getSession_id())) {
                                    RoomUtils.mySessionId = user.getSession_id();
                                    mSelfUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()),
                                            RoomUserExtendEntity.class);
                                    mSelfUser.setSession_id(RoomUtils.mySessionId);
                                    mSelfUser.setAllSpeakStatus(isRoomSpeak);
                                    mSelfUser.setAllMuteStatus(isRoomMute);
                                    PrivilegeEntity privilegeEntity = mSelfUser.getPrivilege();
                                    // This keeps the privilege non-null so later reads of
                                    // mSelfUser.getPrivilege() need no null check.
                                    if (privilegeEntity == null) {
                                        privilegeEntity = new PrivilegeEntity();
                                    }
                                    mSelfUser.setPrivilege(privilegeEntity);

                                    //跟服务器同步房间状态
                                    BukaSDKManager.getUserManager().addListener(mUserListener);
                                    BukaSDKManager.getChatManager().addListener(mChatListener);
                                    BukaSDKManager.getRpcManager().addListener(mRpcListener);
                                    BukaSDKManager.getStatusManager().addListener(mStatusListener);
                                    BukaSDKManager.getPkgManager().addListener(pdkListener);

                                    // Role 1 publishes and subscribes and is not added to
                                    // mRoomUsers. Role 4 only subscribes. Other roles publish as
                                    // well only when getIsAutoVideo() is 2.
                                    if (RoomUtils.userRole == 1) {
                                        publish(3);
                                    } else if (RoomUtils.userRole == 4) {
                                        mRoomUsers.add(mSelfUser);
                                        publish(2);
                                    } else {
                                        mRoomUsers.add(mSelfUser);
                                        if (mLoginRoomBean.getIsAutoVideo() == 2) {
                                            publish(3);
                                        } else {
                                            publish(2);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Object o) {
                                if (o != null) {
                                    // Failures of the self-user lookup are only logged. The
                                    // activity stays in the room without listeners or a stream.
                                    BukaPushLogUtil.RPC_Seclect_User(context, courseEntity, o.toString());
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Object object) {
                        if (object != null) {
                            BukaPushLogUtil.RPC_LOGIN(context, courseEntity, object.toString());
                        }
                        // A login failure always leaves the room, whether or not an error object
                        // came back.
                        Toast.makeText(context, R.string.IntoKeTangShiBai, Toast.LENGTH_SHORT).show();
                        roomBack();
                    }
                });
    }

    private AudioManager mAudioManager;
    //设置扬声器类型
    private void setSpeakerType() {
        // The route is chosen again on every publish, so it follows the current wired headset
        // state.
        if (mAudioManager.isWiredHeadsetOn() && BukaSDKManager.getMediaManager() != null) {
            //使用有线耳机
            BukaSDKManager.getMediaManager().microSpeaker(this);
        } else {
            BukaSDKManager.getMediaManager().loudSpeaker(this);
        }
    }

    /**
     * type 1 publishes the local stream, 2 subscribes to existing streams, and 3 does both.
     */
    private void publish(final int type) {
        // The loading dialog is closed before publishing or subscribing starts.
        closeLoadingDialog();
        setSpeakerType();
        if (type == 1 || type == 3) {//推流
            // This branch wins even when the room is muted, so audio may be published here. It is
            // stopped again after a successful publish, further down.
            if (isStartVideo && isStartVoice) {
                hasVideo = true;
                hasAudio = true;
            } else if (isStartVideo && !isStartVoice || RoomUtils.userRole != 1 && isRoomMute) {
                //只关闭声音，或者学生端已经被全员静音，所以只发布视频流
                hasVideo = true;
                hasAudio = false;
            } else if (!isStartVideo && isStartVoice) {//只推音频
                hasVideo = false;
                hasAudio = true;
            }

            //媒体信息绑定
            final StatusExtendEntity statusExtendEntity = new StatusExtendEntity();
            statusExtendEntity.setRoom_id(String.valueOf(mLoginRoomBean.getRoom_id()));
            statusExtendEntity.setSession_id(BukaSDKManager.getConnectManager().getSession().getSession_id());
            statusExtendEntity.setSession_extend("");
            statusExtendEntity.setUser_extend(JSON.toJSONString(mSelfUser));
            statusExtendEntity.setRole(mLoginRoomBean.getRole());
            statusExtendEntity.setUser_id(mLoginRoomBean.getUserId());
            //向视频服务器发布本地音视频流信息
            BukaSDKManager.getMediaManager().setUserName(mLoginRoomBean.getName());
            BukaSDKManager.getMediaManager().setRoomName(mLoginRoomBean.getRoom_alias());

            BukaSDKManager.getMediaManager().startPulish(mFrontCameraId, hasVideo, hasAudio, JSON.toJSONString(statusExtendEntity), new ReceiptListener<Stream>() {
                @Override
                public void onSuccess(Stream stream) {
                    //推流后，音量输出回调
                    BukaPushLogBaseUtil.getMyVolume(stream);
                    LogUtil.e(TAG, "推流成功");
                    isSuccessPublish = true;
                    // The "put on stage" toast is shown once per flag set, because the flag is
                    // cleared here.
                    if (RoomUtils.userRole != 1 && isStartVideoToast) {
                        isStartVideoToast = false;
                        Toast.makeText(context, getString(R.string.NiYiBieShangTai), Toast.LENGTH_SHORT).show();
                    }

                    BukaSDKManager.getUserManager().getSelfUser(new ReceiptListener<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (user != null && !TextUtils.isEmpty(user.getUser_extend())) {
                                RoomUtils.mySessionId = user.getSession_id();
                                mSelfUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                                mSelfUser.setSession_id(user.getSession_id());
                                // The existing VideoView for self is reused if there is one.
                                // Otherwise a new one is added, with !isStartVideo passed as the
                                // video-off state.
                                if (mUserVideoMap != null && mUserVideoMap.size() > 0 &&
                                        mUserVideoMap.containsKey(mSelfUser.getUser_id())) {
                                    mUserVideoMap.get(mSelfUser.getUser_id()).addSurfaceView(stream.getSvr(), mVideoWidth, mVideoHeight);
                                } else {
                                    addUserVideo(mSelfUser, stream.getSvr(), !isStartVideo, stream.getAid(), stream.getVid());
                                }
                                if (RoomUtils.userRole != 1) {
                                    int position = getRoomUserPosition(mSelfUser.getUser_id(), mSelfUser.getSession_id());
                                    // Only users present in mRoomUsers get their audio status set.
                                    // Role 1 is never added there, so it never reaches this.
                                    if (position != -1) {
                                        mRoomUsers.get(position).setAudioStatus(true);
                                        mSelfUser.setAudioStatus(true);
                                        updateUserPop(true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Object o) {
                            LogUtil.e(TAG, "推流失败");
                        }
                    });
                    // Under a room-wide mute, a non-role-1 user stops only the audio stream, found
                    // through its aid. Nothing is stopped if mUserVideoMap has no view for mUserId
                    // yet.
                    if (RoomUtils.userRole != 1) {
                        if (isRoomMute) {
                            //全员静音时停止发布自己的音频
                            VideoView videoView = mUserVideoMap.get(mUserId);
                            if (videoView != null) {
                                BukaSDKManager.getMediaManager().stopAudioPublish(videoView.aid);
                            }
                        }
                    }
                }

                @Override
                public void onError(Object o) {
                    if (o != null) {
                        BukaPushLogUtil.RPC_Media_Id(context, courseEntity, o.toString());
                    }
                }
            });
        }

        if (type == 2 || type == 3) {//订阅

            // Every "stream" status is looked up by session id. A stream is subscribed only when
            // its user has a non-empty user_extend. The lookups are asynchronous, so addStream
            // runs in response order, not list order.
            List<Status> statusList = BukaSDKManager.getStatusManager().getStatusArr("stream");
            if (statusList != null && statusList.size() > 0) {
                LogUtil.e(TAG, "statusList：" + statusList.size());
                for (int i = 0; i < statusList.size(); i++) {
                    final Status status = statusList.get(i);
                    BukaSDKManager.getUserManager().getUser(status.getSession_id(),
                            new ReceiptListener<User>() {
                                @Override
                                public void onSuccess(User user) {
                                    if (!TextUtils.isEmpty(user.getUser_extend())) {
                                        addStream(status);
                                    }
                                }

                                @Override
                                public void onError(Object object) {
                                    if (object != null) {
                                        BukaPushLogUtil.RPC_Seclect_User(context, courseEntity, object.toString());
                                    }
                                }
                            });
                }
            } else {
                LogUtil.e(TAG, "statusList：null");
            }
        }
    }
    private void checkRoomType() {
        if (RoomUtils.userRole == 1) {
            mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_select));
        } else {
            mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_menu));
        }
        mTvRoomId.setText("ID:" + mLoginRoomBean.getRoom_alias());
    }
    /**
     * In debug builds the URL is returned unchanged. In release builds only role 1 gets ptv=5.3
     * appended, e.g. "a.html" becomes "a.html?ptv=5.3" and "a.html?x=1" becomes
     * "a.html?x=1&ptv=5.3".
     */
    private String addWebView(String url) {
        String callback_url = url;
        if (!BukaRoomSDK.IS_DEBUG) {
            if (RoomUtils.userRole != 1) {
                return callback_url;
            }
            // A '?' at index 0 is treated as no query string.
            if (callback_url.lastIndexOf("?") > 0) {
                callback_url = callback_url + "&ptv=5.3";
            } else {
                callback_url = callback_url + "?ptv=5.3";
            }
        }
        return callback_url;
    }

    //给文档地址补充room_id和document_id参数
    private String addSavePen(String url, String room_id, String document_id) {
        String callback_url = null;
        if (!TextUtils.isEmpty(url)) {
            // A '?' at index 0 counts as no query, so '?' is used as the separator.
            if (url.lastIndexOf("?") > 0) {
                if (url.contains("room_id=")) {
                    if (url.contains("document_id=")) {
                        callback_url = url;
                    } else {
                        callback_url = url + "&document_id=" + document_id;
                    }
                } else if (url.contains("document_id=")) {
                    callback_url = url + "&room_id=" + room_id;
                } else {
                    callback_url = url + "&room_id=" + room_id + "&document_id=" + document_id;
                }
            } else {
                callback_url = url + "?room_id=" + room_id + "&document_id=" + document_id;
            }
        }
        return callback_url;
    }

    @Override
    public void onClick(View view) {
        long currTime = System.currentTimeMillis();
        // Clicks less than 500 ms after the last accepted click show a toast instead of acting.
        // lastTime moves only on accepted clicks.
        if (currTime - lastTime > 500) {
            lastTime = currTime;

            int id = view.getId();
            if (id == R.id.tv_chat) {
                if (RoomUtils.userRole == 1) {
                    showInputMsgDialog();
                } else {
                    if (isSpeak) {
                        //禁言不能发言
                        Toast.makeText(this, R.string.JinZiFaYan, Toast.LENGTH_SHORT).show();
                    } else {
                        showInputMsgDialog();
                    }
                }
            } else if (id == R.id.iv_chat_open) {
                ivChatOpen.setImageDrawable(getDrawable(R.drawable.room_chat_open));
                openChat();
            } else if (id == R.id.iv_chat_close) {
                ivChatOpen.setImageDrawable(getDrawable(R.drawable.room_chat_open));
                closeChat();
            } else if (id == R.id.iv_move) {
                // Pen and eraser are exclusive: switching the eraser on turns the pen off.
                if (RoomUtils.isOpenPen) {
                    if (!RoomUtils.isOpenWipe) {
                        RoomUtils.isOpenPen = !RoomUtils.isOpenPen;
                    }
                }
                RoomUtils.isOpenWipe = !RoomUtils.isOpenWipe;
                isShowMenu = !isShowMenu;
                closeMenu();
                setMeueType();
                setWebViewStatus();
            } else if (id == R.id.iv_pen) {
                // Switching the pen on turns the eraser off.
                if (!RoomUtils.isOpenPen) {
                    if (RoomUtils.isOpenWipe) {
                        RoomUtils.isOpenWipe = !RoomUtils.isOpenWipe;
                    }
                }
                RoomUtils.isOpenPen = !RoomUtils.isOpenPen;
                isShowMenu = !isShowMenu;
                closeMenu();
                setMeueType();
                setWebViewStatus();
            } else if (id == R.id.iv_setting) {
                showSettingDialog();
                isShowMenu = !isShowMenu;
                closeMenu();
                setMeueType();
            } else if (id == R.id.iv_users) {
                showUsersDialog();
                isShowMenu = !isShowMenu;
                closeMenu();
                setMeueType();
            } else if (id == R.id.iv_file) {
                showDocFileDialog();
                isShowMenu = !isShowMenu;
                closeMenu();
                setMeueType();
            } else if (id == R.id.iv_photo) {
                showPhotoChoicePop();
                isShowMenu = !isShowMenu;
                closeMenu();
                setMeueType();
            } else if (id == R.id.iv_main) {
                // The main button toggles the menu open or closed. The other menu buttons flip the
                // flag and close the menu.
                isShowMenu = !isShowMenu;
                setMeueType();
                if (!isShowMenu) {
                    closeMenu();
                } else {
                    showMenu();
                }
            }
        } else {
            ToastUtils.showToast(InteractionActivity.this, getString(R.string.NinDeCaoZuoTaiPinfan));
        }
    }
}
