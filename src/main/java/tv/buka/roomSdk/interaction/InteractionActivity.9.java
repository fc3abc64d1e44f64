package tv.buka.roomSdk.interaction;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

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
import org.webrtc.SurfaceViewRenderer;
import tv.buka.roomSdk.R;
import tv.buka.roomSdk.base.RoomSdkBaseActivity;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.LoginRoomBean;
import tv.buka.roomSdk.entity.PrivilegeEntity;
import tv.buka.roomSdk.entity.RoomSpeakInfo;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.entity.StatusExtendEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.ConstantUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.view.alertview.OnItemClickListener;
import tv.buka.roomSdk.view.room.StudentOutroomPop;
import tv.buka.roomSdk.view.room.UserManagerPop;
import tv.buka.roomSdk.view.room.VideoView;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * <p>描述：互动上课界面Activity</p>
 */
public class InteractionActivity extends RoomSdkBaseActivity implements View.OnClickListener {

    private Context context;

    private LoginRoomBean mLoginRoomBean;

    // 房间内的用户列表
    private List<RoomUserExtendEntity> mRoomUsers = new LinkedList<>();
    // 聊天列表的数据内容
    private ChatAdapter mChatAdapter;
    // 聊天信息
    private RecyclerView mRecycler;
    private String mUserId;
    private AudioManager mAudioManager;
    // 用户id与视频窗口的对应
    private Map<String, VideoView> mUserVideoMap;
    // 退出弹框是否正在显示
    private boolean isShowOutDialog = false;

    /**
     * <p>描述：app内部记录的课程信息</p>
     */
    private CourseEntity courseEntity;


    public void roomBack() {
        roomBack(true);
    }

    /**
     * @param isFinish true 表示结束界面
     *                 false 表示登出并断开连接
     */
    public void roomBack(boolean isFinish) {
        ConstantUtil.isRemoveConnectListener = false;
        showLoadingDialog(getString(R.string.TuiChuKeTangZhong));
        BukaPushLogUtil.User_Out(this.context,courseEntity);
        // The second argument is compared with File.lastModified() in milliseconds. Passing the
        // current time deletes every cached entry modified before this moment, for example a file
        // stamped 1000 ms earlier.
        clearCacheFolder(this.getCacheDir(), System.currentTimeMillis());
        List<Status> stream = BukaSDKManager.getStatusManager().getStatusArr("stream");
        if (stream != null && stream.size() > 0 && null != BukaSDKManager.getMediaManager()) {
            for (Status status : stream) {
                StatusExtendEntity entity = mGson.fromJson(status.getStatus_extend(), StatusExtendEntity.class);
                if (entity == null || TextUtils.isEmpty(entity.getStream_info()) || TextUtils.isEmpty(entity.getUser_extend())) {
                    continue;
                }
                RoomUserExtendEntity userExtendEntity = mGson.fromJson(compatibleOldVersion(entity.getUser_extend()), RoomUserExtendEntity.class);
                Stream infoEntity = BukaSDKManager.getMediaManager().getStreamByStatus(status);
                // Streams with content type 3 from a role 1 user are handed to
                // delTeacherSecondVideo and skip the per-user handling below.
                if (infoEntity.getContentType() == 3 && userExtendEntity.getRole() == 1) {
                    delTeacherSecondVideo(infoEntity);
                    continue;
                }


                // Only users that already have a window in the video map are torn down. Our own
                // stream is stopped through the SDK, and every other user's window and stream are
                // removed locally.
                if (mUserVideoMap != null && mUserVideoMap.containsKey(userExtendEntity.getUser_id())) {
                    if (userExtendEntity.getUser_id().equals(mUserId)) {
                        //推流的人是自己 退出房间时将移除流
                        BukaSDKManager.getMediaManager().stopPublish(new ReceiptListener<SurfaceViewRenderer>() {
                            @Override
                            public void onSuccess(SurfaceViewRenderer obj) {
                            }

                            @Override
                            public void onError(Object obj) {
                                if (obj != null) {
                                    BukaPushLogUtil.RPC_Delete_Media_Status(InteractionActivity.this.context, courseEntity, obj.toString());
                                }
                            }
                        });
                    } else {
                        removeVideoAndStream(userExtendEntity.getUser_id());
                    }
                }
            }
        }

        if (null != BukaSDKManager.getMediaManager() && BukaSDKManager.getMediaManager().isPublish()) {
            VideoView videoView = mUserVideoMap.get(mUserId);
            // If no video view is mapped to the own user id, the method returns here. The
            // broadcast, listener removal, static data reset, logout, dialog close and finish
            // below then do not run.
            if (videoView == null) return;
            if (null != BukaSDKManager.getMediaManager()) {
                BukaSDKManager.getMediaManager().stopPulish(videoView.aid, videoView.vid, new ReceiptListener<SurfaceViewRenderer>() {
                    @Override
                    public void onSuccess(SurfaceViewRenderer svRender) {
                    }

                    @Override
                    public void onError(Object obj) {
                        if (obj != null) {
                            BukaPushLogUtil.RPC_Delete_Media_Status(InteractionActivity.this.context, courseEntity, obj.toString());
                        }
                    }
                });
            }
        }

        BukaSDKManager.getRpcManager().sendBroadcastRpc("", 1020, 0, new ReceiptListener<Object>() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onError(Object obj) {
                if (obj != null) {
                    BukaPushLogUtil.RPC_Broadcast(InteractionActivity.this.context, courseEntity, obj.toString());
                }
            }
        });


        // All six SDK listeners are detached before the static room data is reset and before
        // logout is requested.
        BukaSDKManager.getRpcManager().removeListener(mRpcListener);
        BukaSDKManager.getStatusManager().removeListener(mStatusListener);
        BukaSDKManager.getUserManager().removeListener(mUserListener);
        BukaSDKManager.getChatManager().removeListener(mChatListener);
        BukaSDKManager.getConnectManager().removeListener(mConnectListener);
        BukaSDKManager.getPkgManager().removeListener(pdkListener);
        RoomUtils.destoryStaticData();
        BukaSDKManager.getUserManager().logout(new ReceiptListener<Object>() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onError(Object obj) {
                if (obj != null) {
                    BukaPushLogUtil.RPC_Logout(InteractionActivity.this.context, courseEntity, obj.toString());
                }
            }
        });

        // This runs as soon as the calls above are issued, not after their callbacks, so the
        // dialog can close before logout finishes.
        closeLoadingDialog();

        // With isFinish false, the activity stays open, but the saved login is cleared and the
        // connection is dropped.
        if (isFinish) {
            finish();
        } else {
            SPUtil.logout(this.context);
            BukaSDKManager.getConnectManager().disconnect();
        }
    }

    /**
     * 删除指定文件夹下修改时间早于 numDays 的文件
     *
     * @param dir
     * @param numDays
     * @return 删除的文件数量
     */
    private int clearCacheFolder(File dir, long numDays) {
        // Returns the number of files and directories actually deleted. A null from listFiles
        // throws inside the try and ends in the catch, so the count stays at 0.
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    // first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    // then delete the files and subdirectories in this dir
                    // only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bl;
        switch (keyCode) {
            // Volume keys change the music stream and show the system volume UI. They return true
            // so that the base class does not handle them again.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                bl = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                bl = true;
                break;
            // Back opens the exit prompt and does not call super for this key.
            case KeyEvent.KEYCODE_BACK:
                showDialogCrossScreen();
                bl = false;
                break;
            default:
                bl = super.onKeyDown(keyCode, event);
                break;
        }
        return bl;
    }


    private StudentOutroomPop outroomPop;

    /**
     * 学生退出时显示评价弹框
     */
    private void showStudentOutroomPop() {
        outroomPop = new StudentOutroomPop(this,
                mLoginRoomBean.getRoom_id(),
                new StudentOutroomPop.StudentOutroomListener() {
                    @Override
                    public void closePop() {
                        isShowOutDialog = false;
                        outroomPop.disMissPop();
                    }

                    @Override
                    public void cancleAppraise() {
                        roomBack();
                    }

                    @Override
                    public void submitStart() {
                    }

                    @Override
                    public void submitFinish() {
                        roomBack();
                    }
                }
        );
        outroomPop.showPop(mIvFile);
    }

    /**
     * <p>介绍：区分显示老师和学生退出教室的操作 </p>
     */
    private void showDialogCrossScreen() {
        // 防止重复弹框
        if (isShowOutDialog) {
            return;
        }
        this.isShowOutDialog = true;
        // Roles 1 and 4 get a plain confirm dialog, and every other role gets the rating pop
        // first.
        if (RoomUtils.userRole == 1 || RoomUtils.userRole == 4) {
            // 角色 1 和 4 显示确认退出对话框
            showDoubleBtnDialog(getString(R.string.Sure), getString(R.string.QuXiao)
                    , getString(R.string.YaoTuiChuKeTangMa), new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            isShowOutDialog = false;     // 取消标记
                            closeDoubleBtnDialog();      // 关闭一个对话框
                            if (position == 0) {         //确定
                                roomBack();             // 退出课堂
                            }
                        }
                    });
        } else {
            // 显示学生的退出教室
            showStudentOutroomPop();
        }
    }

    /**
     * 判断用户是否在列表中
     *
     * @param userId
     * @return
     */
    private boolean judgeContainUser(String userId) {
        boolean isContain = false;
        // Returns false for a null or empty list.
        if (mRoomUsers == null || mRoomUsers.size() == 0) return isContain;
        for (RoomUserExtendEntity roomUserExtendEntity : mRoomUsers) {
            if (roomUserExtendEntity.getUser_id().equals(userId)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * <p>介绍：判断User存不存在，存在找出User的位置，不存在就异步获取这个User </p>
     */
    private int getRoomUserPosition(String userId, String sessionId) {
        boolean containsUser = judgeContainUser(userId);
        int position = -1;
        // An unknown user is fetched asynchronously, so this call still returns -1 for that user.
        // The list and the user pop are updated only when the fetch succeeds.
        if (!containsUser) {
            BukaSDKManager.getUserManager().getUser(sessionId, new ReceiptListener<User>() {
                @Override
                public void onSuccess(User user) {
                    RoomUserExtendEntity userExtendEntity = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                    userExtendEntity.setSession_id(user.getSession_id());
                    // New entries copy the current room-wide speak and mute flags so that they
                    // match users already in the list.
                    userExtendEntity.setAllSpeakStatus(isRoomSpeak);
                    userExtendEntity.setAllMuteStatus(isRoomMute);
                    PrivilegeEntity privilege = userExtendEntity.getPrivilege();
                    // A missing privilege is replaced with an empty PrivilegeEntity, so later code
                    // can read it without a null check.
                    if (privilege == null) {
                        privilege = new PrivilegeEntity();
                    }
                    userExtendEntity.setPrivilege(privilege);
                    // The fetched user is appended, then the first role 1 entry is moved to index
                    // 0. If the teacher is already first, removing and reinserting it leaves the
                    // order unchanged.
                    mRoomUsers.add(userExtendEntity);
                    // 将老师排序到第一位
                    if (mRoomUsers != null && mRoomUsers.size() > 0) {
                        for (int i = 0; i < mRoomUsers.size(); i++) {
                            RoomUserExtendEntity roomUserExtendEntity = mRoomUsers.get(i);
                            if (roomUserExtendEntity.getRole() == 1) {
                                mRoomUsers.remove(i);
                                mRoomUsers.add(0, roomUserExtendEntity);
                                break;
                            }
                        }
                    }
                    updateUserPop(true);
                }

                @Override
                public void onError(Object obj) {
                    if (obj != null) {
                        BukaPushLogUtil.RPC_Seclect_User(InteractionActivity.this.context, courseEntity, obj.toString());
                    }
                }
            });
        }

        // This lookup walks a LinkedList by index, so each get(i) costs a walk from the head.
        if (mRoomUsers == null || mRoomUsers.size() == 0) return position;

        for (int i = 0; i < mRoomUsers.size(); i++) {
            if (mRoomUsers.get(i).getUser_id().equals(userId)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 删除用户
     *
     * @param entity
     */
    private void deleteRoomUser(RoomUserExtendEntity entity) {
        if (mRoomUsers == null || mRoomUsers.size() == 0) return;

        for (RoomUserExtendEntity roomUserExtendEntity : mRoomUsers) {
            if (roomUserExtendEntity.getUser_id().equals(entity.getUser_id())) {
                // Breaking right after the removal keeps the for-each iterator from running on a
                // modified list. Only the first entry with a matching user id is removed.
                mRoomUsers.remove(roomUserExtendEntity);
                break;
            }
        }
    }

    private UserManagerPop mUserManagerPop;

    /**
     * <p>介绍：用户管理弹框显示时更新用户信息 </p>
     * <p>参数：isSort 是否需要排序</p>
     */
    private void updateUserPop(boolean isSort) {
        // Updates happen only while the pop exists and is showing. Otherwise the list is read
        // again when the pop is next opened.
        if (mUserManagerPop != null && mUserManagerPop.isShow) {
            mUserManagerPop.updateAdapter(mRoomUsers, isSort);
        }
    }


    private boolean isSpeak = false;
    private boolean isRoomSpeak = false;
    private boolean isRoomMute = false;

    /**
     * 设置全员禁言
     */
    private void setRoomSpeakStatus(final boolean roomSpeakStatus) {
        showLoadingDialog(getString(R.string.QingQiuZhong));
        // Long.valueOf throws before any request is sent if the room id is not numeric. The status
        // goes out as 1 for true and 0 for false.
        ABukaApiClient.roomAuthorityManage(Long.valueOf(mLoginRoomBean.getRoom_id()), 0,
                mUserId, "room_speak", roomSpeakStatus ? 1 : 0, mUserId)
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
                               public void accept(@NonNull String s) throws Exception {
                                   if (TextUtils.isEmpty(s)) {
                                       Toast.makeText(context, R.string.JieKouFanHuiNull_ChongShi, Toast.LENGTH_SHORT).show();
                                       LogUtil.e(TAG, "setRoomSpeakStatus  接口返回空");
                                   } else {
                                       BaseResult baseResult = new BaseResult();
                                       if (baseResult.getErrorcode() == 0) {
                                           // isSpeak follows the room state, so addSystemChat
                                           // picks its tip from the new value.
                                           isRoomSpeak = roomSpeakStatus;
                                           isSpeak = isRoomSpeak;
                                           addSystemChat();


                                           for (RoomUserExtendEntity roomUser : mRoomUsers) {
                                               roomUser.setAllSpeakStatus(isRoomSpeak);
                                           }

                                           // false keeps the user pop in its current order, since
                                           // only the speak flags changed.
                                           updateUserPop(false);

                                           // The broadcast payload is the JSON of RoomSpeakInfo,
                                           // with room_speak set to 1 when speaking is restricted
                                           // and 0 otherwise.
                                           RoomSpeakInfo info = new RoomSpeakInfo();
                                           info.setRoom_speak(isRoomSpeak ? 1 : 0);

                                           BukaSDKManager.getRpcManager().sendBroadcastRpc(mGson.toJson(info), 1016, 0, new ReceiptListener<Object>() {
                                               @Override
                                               public void onSuccess(Object obj) {
                                               }

                                               @Override
                                               public void onError(Object obj) {
                                                   if (obj != null) {
                                                       BukaPushLogUtil.RPC_Broadcast(InteractionActivity.this.context, courseEntity, obj.toString());
                                                   }
                                               }
                                           });
                                       } else {
                                           showDialog(GetMessageInternationalUtils.getMessage(context, baseResult));
                                       }
                                   }
                               }
                           }

                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable t) throws Exception {
                                closeLoadingDialog();
                                LogUtil.e(TAG, t.getLocalizedMessage());
                                Toast.makeText(context, R.string.GenGaiKeTangJinYanZhuangTaiShiBai_QinChongShi, Toast.LENGTH_SHORT).show();
                                BukaPushLogUtil.roomAuthorityManage(context, t, Long.valueOf(mLoginRoomBean.getRoom_id()), 0, mUserId, "room_speak",
                                        roomSpeakStatus ? 1 : 0, mUserId, courseEntity);
                            }
                        });
    }


    private ImageView mIvFile;

    /**
     * <p>介绍：房间禁言状态修改时在聊天列表中添加系统消息 </p>
     */
    private void addSystemChat() {
        String speakTip = isSpeak ? getString(R.string.msg01_JinYanZhong) : getString(R.string.msg02_JieChuJinYan);
        Chat sysChat = new Chat();
        // Session id "-1" marks a system message for the adapter.
        sysChat.setSend_session_id("-1"); //系统消息
        sysChat.setMessage(speakTip);
        addChat(sysChat);
    }

    /**
     * <p>介绍：添加聊天消息，聊天适配器不存在时先初始化聊天列表 </p>
     */
    private void addChat(Chat chat) {
        // The adapter is created lazily by the first message. If our own session id is still
        // empty, that message is dropped and the adapter stays null, so the next call tries again.
        if (mChatAdapter == null) {
            List<Chat> data = new ArrayList<>();
            data.add(chat);
            // 校验是否可以获取到自己的id
            if (TextUtils.isEmpty(RoomUtils.mySessionId)) return;
            // 注册聊天数据适配器
            mChatAdapter = new ChatAdapter(data, RoomUtils.mySessionId);
            mRecycler.setAdapter(mChatAdapter);
        } else {
            mChatAdapter.addData(chat);
        }
        // 聊天列表滚动到最后一条数据位置
        mRecycler.smoothScrollToPosition(mChatAdapter.getData().size() - 1);
    }

    /**
     * <p>介绍：判断发送者是否已存在，不存在时先异步请求该用户，成功后再添加消息 </p>
     */
    private void getChatUser(final Chat chat) {
        boolean hasUser = false;
        // A message is added directly only when its sender's session id is already in the SDK user
        // list.
        for (User user : BukaSDKManager.getUserManager().getUserArr()) {
            if (user.getSession_id().equals(chat.getSend_session_id())) {
                hasUser = true;
                break;
            }
        }
        if (!hasUser) {
            // For an unknown sender, the message is added only after the user fetch succeeds. On
            // error, the message is discarded and only the error is logged.
            BukaSDKManager.getUserManager().getUser(chat.getSend_session_id(), new ReceiptListener<User>() {
                @Override
                public void onSuccess(User user) {
                    addChat(chat);
                }

                @Override
                public void onError(Object obj) {
                    if (obj != null) {
                        BukaPushLogUtil.RPC_Seclect_User(InteractionActivity.this.context, courseEntity, obj.toString());
                    }
                }
            });
        } else {
            addChat(chat);
        }
    }


    /**
     * <p>介绍：权限判断处理 </p>
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        if (requestCode != 100 || grantResults.length <= 0) return;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    /**
     * @param type 0 表示进入教室
     *             其他 表示离开教室
     */
    private void addChatToList(int sdkCode, String userName, int type) {
        // Only SDK codes 2 to 5 produce an entry, and only a role 1 user sees join and leave
        // notices. All other codes are ignored.
        switch (sdkCode) {
            case 2:
            case 3:
            case 4:
            case 5:
                if (RoomUtils.userRole == 1) {
                    Chat sysChat = new Chat();
                    sysChat.setSend_session_id("-1"); //系统消息
                    // type 0 selects the joined text, and any other value selects the left text.
                    if (type == 0) {
                        sysChat.setMessage(userName +getString(R.string.JinRuLeKeTang));
                    } else {
                        sysChat.setMessage(userName + getString(R.string.LikaiLeKeTang));
                    }

                    addChat(sysChat);
                }
                break;
        }
    }

}
