package tv.buka.roomSdk.interaction;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.tencent.smtt.sdk.WebView;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import tv.buka.roomSdk.R;
import tv.buka.roomSdk.base.RoomSdkBaseActivity;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.PkgBodyBean;
import tv.buka.roomSdk.entity.PrivilegeEntity;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.entity.StatusExtendEntity;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.EmptyUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.util.ToastUtils;
import tv.buka.roomSdk.view.multiple.BrushBean;
import tv.buka.roomSdk.view.multiple.MoveWhiteRelativeLayout;
import tv.buka.roomSdk.view.multiple.MultipleView;
import tv.buka.roomSdk.view.room.UserManagerPop;
import tv.buka.roomSdk.view.room.VideoView;
import tv.buka.roomSdk.view.room.VideoViewRelativeLayout;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.entity.Num;
import tv.buka.sdk.entity.Pkg;
import tv.buka.sdk.entity.Room;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.listener.PkgListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.UserListener;

public class InteractionActivity extends RoomSdkBaseActivity implements View.OnClickListener {

    private Context context;

    //主控视频控件
    private VideoViewRelativeLayout mLlUsers;
    private ImageView mIvMain, mIvPen, mIvMove, mIvPhoto;
    private boolean isShowMenu = false;
    private Map<String, VideoView> mUserVideoMap;
    private String mUserId; //默认自己
    //视频占位加载
    private ImageView ivLoading;
    private MediaPlayer mediaPlayer;
    //直播管理
    private UserManagerPop mUserManagerPop;//管理的popwindow
    private List<RoomUserExtendEntity> mRoomUsers = new LinkedList<>();
    private RoomUserExtendEntity mSelfUser;
    //聊天
    private ImageView ivChatOpen;
    //举手请求管理
    private Map<String, RoomUserExtendEntity> mHandupUserMap;
    //本人是否静音
    private boolean isMute = false;
    //全员静音 禁言 默认是未被禁言和静音
    private boolean isRoomSpeak = false, isRoomMute = false;
    //房间人数
    private int mRoomNum = 0;

    //移动模式操作画板的layout
    private MoveWhiteRelativeLayout rlMoveWhite;
    //画板控件
    private MultipleView multipleView;
    //课程信息
    private CourseEntity courseEntity;

//===================================用户管理=================================


    /**
     * 用户状态监听
     */
    private UserListener mUserListener = new UserListener() {

        @Override
        public void onUserOut(User user) {
            LogUtil.e(TAG, "UserListener - onUserOut - Session_id=" + user.getSession_id() + "extend= " + user.getUser_extend());
            RoomUserExtendEntity roomUserExtendEntity = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
            if (roomUserExtendEntity == null) return;//解析出错退出逻辑
            roomUserExtendEntity.setSession_id(user.getSession_id());
            // Role 4 users are ignored in every user callback.
            if (4 == roomUserExtendEntity.getRole()) return;//角色为4时不处理


            // The video is removed without first checking that it exists. onUserDisconnect checks
            // containsKey first.
            removeVideoAndStream(roomUserExtendEntity.getUser_id());

            // Leaving paths pass 1 here, and onUserIn passes 0.
            addChatToList(roomUserExtendEntity.getSdk(), roomUserExtendEntity.getUser_nickname(), 1);
            //主讲老师离开课堂时提示非主讲用户
            if (1 != RoomUtils.userRole && roomUserExtendEntity.getRole() == 1)
                ToastUtils.showToast(context, getString(R.string.ZhuJianglaoShiLikaikeTang));


            if (!mRoomUsers.isEmpty() && judgeContainUser(roomUserExtendEntity.getUser_id())) {
                deleteRoomUser(roomUserExtendEntity);
                updateUserPop(true);
            }


            // A pending hand-up request from a departed user is dropped and the hand-up view is
            // redrawn.
            if (mHandupUserMap != null && mHandupUserMap.size() > 0 && mHandupUserMap.containsKey(roomUserExtendEntity.getUser_id())) {
                mHandupUserMap.remove(roomUserExtendEntity.getUser_id());
                showHandUpView();
            }


        }

        @Override
        public void onUserDisconnect(User user) {
            LogUtil.e(TAG, "UserListener - onUserDisconnect - " + user.getUser_extend());
            RoomUserExtendEntity roomUserExtendEntity = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
            if (roomUserExtendEntity == null) return;//解析出错退出逻辑
            roomUserExtendEntity.setSession_id(user.getSession_id());
            if (4 == roomUserExtendEntity.getRole()) return;//角色为4时不处理

            addChatToList(roomUserExtendEntity.getSdk(), roomUserExtendEntity.getUser_nickname(), 1);

            if (!mRoomUsers.isEmpty() && judgeContainUser(roomUserExtendEntity.getUser_id())) {
                deleteRoomUser(roomUserExtendEntity);
                updateUserPop(true);
            }


            if (mUserVideoMap.containsKey(roomUserExtendEntity.getUser_id())) {
                removeVideoAndStream(roomUserExtendEntity.getUser_id());
            }

            if (mHandupUserMap != null && mHandupUserMap.size() > 0 && mHandupUserMap.containsKey(roomUserExtendEntity.getUser_id())) {
                mHandupUserMap.remove(roomUserExtendEntity.getUser_id());
                showHandUpView();
            }

        }

        @Override
        public void onUserIn(User user) {
            LogUtil.e(TAG, "UserListener - onUserIn - " + user.getUser_extend());

            RoomUserExtendEntity roomUserExtendEntity = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
            if (roomUserExtendEntity == null) return;//解析出错退出逻辑
            roomUserExtendEntity.setSession_id(user.getSession_id());
            //主讲老师进入课堂时提示非主讲用户
            if (1 != RoomUtils.userRole && roomUserExtendEntity.getRole() == 1) {
                Toast.makeText(context, R.string.ZhuJiangLaoShiJinRuKeTang, Toast.LENGTH_SHORT).show();

            }
            if (4 == roomUserExtendEntity.getRole()) return;//角色为4时不处理


            addChatToList(roomUserExtendEntity.getSdk(), roomUserExtendEntity.getUser_nickname(), 0);
            // A joining user is added only when the list already holds entries and the user id is
            // not present yet.
            if (!mRoomUsers.isEmpty() && !judgeContainUser(roomUserExtendEntity.getUser_id())) {
                // A newcomer inherits the room-wide speak and mute state. A missing privilege
                // object is created so that person_mute reflects the room mute.
                roomUserExtendEntity.setAllSpeakStatus(isRoomSpeak);
                roomUserExtendEntity.setAllMuteStatus(isRoomMute);
                roomUserExtendEntity.setSession_id(user.getSession_id());

                //进入房间时按全体静音状态设置
                PrivilegeEntity entity = roomUserExtendEntity.getPrivilege();
                if (entity == null) entity = new PrivilegeEntity();
                entity.setPerson_mute(isRoomMute ? 1 : 0);
                roomUserExtendEntity.setPrivilege(entity);

                mRoomUsers.add(roomUserExtendEntity);
                //主讲老师排到列表首位
                if (mRoomUsers != null && mRoomUsers.size() > 0) {
                    // Only the first role-1 user found is moved to index 0. The break keeps any
                    // later role-1 entries in place.
                    for (int i = 0; i < mRoomUsers.size(); i++) {
                        RoomUserExtendEntity tempEntity = mRoomUsers.get(i);
                        if (tempEntity.getRole() == 1) {
                            mRoomUsers.remove(i);
                            mRoomUsers.add(0, tempEntity);
                            break;
                        }
                    }
                }

                updateUserPop(true);
            }
        }

        @Override
        public void onUserChanged(final User oldestUser, final User newestUser) {
            LogUtil.e(TAG, "UserListener - onUserChanged -   oldUser" + oldestUser.getUser_extend());
            LogUtil.e(TAG, "UserListener - onUserChanged -   newUser" + newestUser.getUser_extend());

            // Until the own session id is known, a change cannot be matched to the local user, so
            // it is ignored.
            if (TextUtils.isEmpty(RoomUtils.mySessionId)) return;//如果mySessionId为空直接返回

            // Raw extend strings are compared first, so identical updates are skipped before any
            // parsing.
            if (oldestUser.getUser_extend().equals(newestUser.getUser_extend())) return;//如果属性相同

            RoomUserExtendEntity roomUserExtendEntity = mGson.fromJson(compatibleOldVersion(newestUser.getUser_extend()), RoomUserExtendEntity.class);
            RoomUserExtendEntity roomUserExtendOldestEntity = mGson.fromJson(compatibleOldVersion(oldestUser.getUser_extend()), RoomUserExtendEntity.class);

            if (roomUserExtendEntity == null || roomUserExtendOldestEntity == null)
                return;//解析出错退出逻辑
            roomUserExtendEntity.setSession_id(newestUser.getSession_id());
            roomUserExtendOldestEntity.setSession_id(oldestUser.getSession_id());
            if (4 == roomUserExtendEntity.getRole()) return;//角色为4时不处理


            // Only the local user's own changes drive the authorization and mute handling. Trophy,
            // privilege and video updates below apply to any user.
            try {
                PrivilegeEntity person_authorization_entity = roomUserExtendEntity.getPrivilege();
                PrivilegeEntity person_authorization_entity_old = roomUserExtendOldestEntity.getPrivilege();

                if (person_authorization_entity == null || person_authorization_entity_old == null)
                    return;

                int person_mute = person_authorization_entity.getPerson_mute();
                int person_authorization = person_authorization_entity.getPerson_authorization();
                int person_video_hide = person_authorization_entity.getPerson_video_hide();
                int person_cup = person_authorization_entity.getPerson_cup();
                if (roomUserExtendEntity.getSession_id().equals(RoomUtils.mySessionId)) {

                    // The server sends 1 for granted. The cached flag is updated only on a
                    // transition, so the toast and UI switch happen once per change.
                    if (person_authorization != (RoomUtils.isAuthorization ? 1 : 0)) {    //权限被改变
                        RoomUtils.isAuthorization = person_authorization == 1;
                        if (RoomUtils.isAuthorization) { //被授权
                            Toast.makeText(context, R.string.NinYiBieShouQuan, Toast.LENGTH_SHORT).show();
                            // The main icon depends on whether the menu is expanded. Pen, move and
                            // photo buttons are shown only while it is open.
                            if (isShowMenu) {
                                mIvPen.setVisibility(View.VISIBLE);
                                mIvMove.setVisibility(View.VISIBLE);
                                mIvPhoto.setVisibility(View.VISIBLE);
                                mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_select_on));
                            } else {
                                mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_select));
                            }
                            multipleView.auth();
                            rlMoveWhite.auth();
                        } else {    //没有授权收回权限
                            // Pen and wipe flags are cleared before closePen so drawing stops when
                            // authorization is revoked.
                            RoomUtils.isOpenWipe = false;
                            RoomUtils.isOpenPen = false;
                            Toast.makeText(context, R.string.NiYiBieQuXiaoShouQuan, Toast.LENGTH_SHORT).show();
                            closePen();
                            if (isShowMenu) {
                                mIvPen.setVisibility(View.GONE);
                                mIvMove.setVisibility(View.GONE);
                                mIvPhoto.setVisibility(View.GONE);
                                mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_menu_on));
                            } else {
                                mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_menu));
                            }
                            multipleView.authCancle();
                            rlMoveWhite.authCancle();
                        }
                    }


                    if (person_mute != (isMute ? 1 : 0)) {//禁言被改变
                        // isMute is updated before the null check. Without the own video the flag
                        // still changes, but audio publishing is not toggled and the method
                        // returns, skipping the trophy, privilege and video updates below.
                        isMute = person_mute == 1;
                        VideoView videoView = mUserVideoMap.get(mUserId);

                        if (null == videoView) return;
                        if (isMute) {
                            BukaSDKManager.getMediaManager().stopAudioPublish(videoView.aid);
                            Toast.makeText(context, R.string.NiYiBieJinYin, Toast.LENGTH_SHORT).show();
                        } else {
                            BukaSDKManager.getMediaManager().startAudioPublish(videoView.aid);
                            Toast.makeText(context, R.string.NiYiBieQuXiaoJinYin, Toast.LENGTH_SHORT).show();
                        }
                    }
                }


                int old_person_cup = roomUserExtendOldestEntity.getPrivilege().getPerson_cup();
                // The animation and sound play only when the trophy count rises, e.g. 2 to 3.
                // Equal or lower counts do nothing.
                if ((person_cup - old_person_cup) > 0) {
                    setCupAnim(roomUserExtendEntity.getUser_id());//奖杯数增加时播放动画
                    if (null != mediaPlayer) mediaPlayer.start();
                }


                // The user is matched by both user id and session id. -1 means the user is not in
                // mRoomUsers, and the list is left as is.
                int pos = getRoomUserPosition(roomUserExtendEntity.getUser_id(), roomUserExtendEntity.getSession_id());
                if (pos != -1)
                    mRoomUsers.get(pos).setPrivilege(person_authorization_entity);

                updateUserPop(true);


                int old_person_video_hide = roomUserExtendOldestEntity.getPrivilege().getPerson_video_hide();
                // Both branches refresh the video tile with the current hide and mute values.
                if (person_video_hide != old_person_video_hide) {//视频显示状态被改变
                    VideoView videoView = mUserVideoMap.get(roomUserExtendEntity.getUser_id());

                    if (null != videoView) {
                        videoView.setVideoVisble(person_video_hide, person_mute);
                    }

                } else {
                    VideoView videoView = mUserVideoMap.get(roomUserExtendEntity.getUser_id());

                    if (null != videoView)
                        videoView.setVideoVisble(person_video_hide, person_mute);


                }


            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }

        }

        @Override
        public void onUserNumChanged(Num num) {
            LogUtil.e(TAG, "UserListener - onUserNumChanged - " + num.getValue());

            // The count is narrowed to int. The popup is refreshed only while it is showing.
            mRoomNum = (int) num.getValue();
            if (null != mUserManagerPop && mUserManagerPop.isShow)
                mUserManagerPop.updateUserNum(mRoomNum);
            showHandUpView();
        }

        @Override
        public void onSelfDisconnect() {
            LogUtil.e(TAG, "onSelfDisconnect");

        }

        @Override
        public void onSelfConnect(Room room) {
            LogUtil.e(TAG, "UserListener - onSelfConnect - ");
            // On connect, the loading placeholder is hidden and the disconnect timer is cancelled.
            ivLoading.setAnimation(null);
            ivLoading.setVisibility(View.GONE);
            mDisconnectedTimer.cancel();

            closeLoadingDialog();//关闭链接中对话框
            BukaSDKManager.getUserManager().getSelfUser(new ReceiptListener<User>() {
                @Override
                public void onSuccess(User user) {
                    if (null == user) return;
                    RoomUtils.mySessionId = user.getSession_id();

                    mSelfUser.isAudioStatus();

                    multipleView.onSelfConnect();
                    rlMoveWhite.onSelfConnect();
                    // mSelfUser is replaced by the freshly parsed extend, tagged with the new
                    // session id.
                    mSelfUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                    mSelfUser.setSession_id(RoomUtils.mySessionId);


                    // If the local user was still publishing, the publish status is registered
                    // again for the own audio and video ids.
                    if (BukaSDKManager.getMediaManager().isPublish()) {
                        VideoView videoView = mUserVideoMap.get(mUserId);
                        if (null != videoView) {
                            BukaSDKManager.getMediaManager().addPublishStatus(videoView.aid, videoView
                                    .vid, new ReceiptListener<String>() {
                                @Override
                                public void onSuccess(String s) {

                                }

                                @Override
                                public void onError(Object o) {
                                    // Errors are sent to the push log only when an error object is
                                    // present.
                                    if (o != null)
                                        BukaPushLogUtil.RPC_Send_Media_Status(context, courseEntity, o.toString());

                                }
                            });
                        }
                    }

                    // After a reconnect the video area is rebuilt from the room's "stream" status
                    // list. streamMap collects the user ids that still have a stream.
                    List<Status> stream = BukaSDKManager.getStatusManager().getStatusArr("stream");
                    Map<String, Status> streamMap = new HashMap<String, Status>();
                    if (null != stream && stream.size() != 0) {
                        Stream streamInfo;
                        RoomUserExtendEntity userExtendEntity;
                        StatusExtendEntity statusExtendEntity;
                        for (Status status : stream) {

                            statusExtendEntity = mGson.fromJson(status.getStatus_extend(), StatusExtendEntity.class);
                            userExtendEntity = mGson.fromJson(compatibleOldVersion(statusExtendEntity.getUser_extend()),
                                    RoomUserExtendEntity.class);
                            streamInfo = BukaSDKManager.getMediaManager().getStreamByStatus(status);
                            if (EmptyUtil.isEmpty(userExtendEntity)) {
                                continue;
                            }

                            // A teacher stream with content type 3 is shown as the teacher's
                            // second video, and only when it is not already playing. It never
                            // enters streamMap.
                            if (streamInfo.getContentType() == 3 && userExtendEntity.getRole() == 1) {
                                if (!BukaSDKManager.getMediaManager().isPlay(streamInfo.getAid(), streamInfo
                                        .getVid())) {
                                    //老师的第二路视频
                                    addTeacherSecondVideo(streamInfo);
                                }
                            } else {
                                if (!EmptyUtil.isEmpty(userExtendEntity.getUser_id())) {
                                    streamMap.put(userExtendEntity.getUser_id(), status);
                                    if (mUserVideoMap == null && mUserVideoMap.size() == 0) {
                                        //当前没有直播用户 就把这个直播用户显示出来
                                        addStream(status);
                                        continue;
                                    } else {
                                        if (!mUserVideoMap.containsKey(userExtendEntity.getUser_id())) {
                                            //map列表的直播用户中 没有这个用户 就显示出来
                                            addStream(status);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //移除已不在直播列表中的其他用户视频
                    if (mUserVideoMap != null && mUserVideoMap.size() != 0) {
                        // Survivors are collected in a copy because removing from mUserVideoMap
                        // while iterating its keySet would throw ConcurrentModificationException.
                        // The map is then replaced with the copy.
                        Map<String, VideoView> tempMap = new ArrayMap<String, VideoView>();
                        tempMap.putAll(mUserVideoMap);
                        VideoView videoView;

                        for (String userId : mUserVideoMap.keySet()) {
                            // The local user's own video is always kept, even without a matching
                            // stream status.
                            if (userId.equals(mUserId)) {
                                continue;
                            } else {
                                // Any other video whose user id has no stream status in streamMap
                                // is removed from the layout and its playback is stopped.
                                if (null == streamMap || streamMap.size() == 0 || !streamMap.containsKey(userId)) {
                                    //广播列表中没有 视频结束
                                    videoView = tempMap.get(userId);
                                    if (null != videoView) {
                                        mLlUsers.removeVideo(videoView);
                                        tempMap.remove(userId);

                                        BukaSDKManager.getMediaManager().stopPlay(videoView.aid, videoView.vid,
                                                null);
                                    }
                                }
                            }
                        }
                        mUserVideoMap.clear();
                        mUserVideoMap.putAll(tempMap);
                    }
                }

                @Override
                public void onError(Object o) {
                    if (o != null) {
                        BukaPushLogUtil.RPC_Seclect_User(context, courseEntity, o.toString());
                    }
                }
            });
        }
    };


//=======================================各种消息监听================================

    private ChatListener mChatListener = new ChatListener() {
        @Override
        public void onChatReceive(Chat chat) {
            LogUtil.e(TAG, "ChatListener - onChatRecv - " + chat.getMessage().toString());

            // The chat icon switches to its new-message state on every received chat.
            ivChatOpen.setImageDrawable(getDrawable(R.drawable.room_chat_open_new));
            getChatUser(chat);
        }
    };


    //局部白板广播监听
    private PkgListener pdkListener = new PkgListener() {

        @Override
        public void onPkgReceive(Pkg pkg) {
            LogUtil.e(TAG, "PkgListener:" + pkg.getBody());
            PkgBodyBean pkgBody = mGson.fromJson(pkg.getBody(), PkgBodyBean.class);
            long type = pkgBody.getType();
            try {
                // Only package type 4010 (whiteboard brush data) is handled. Other types are
                // ignored.
                if (type == 4010) {
                    String message = pkgBody.getMessage();
                    BrushBean ansy = mGson.fromJson(message, BrushBean.class);
                    WebView mWebView;
                    // The brush id picks the target: the movable local board for WIHTE_MOVE,
                    // otherwise the normal board with that id. A null webview drops the message.
                    if (ansy.getId().equals(RoomUtils.WIHTE_MOVE)) {//局部移动画板
                        mWebView = rlMoveWhite.foundMoveWhiteWebview.webView;
                    } else {//普通画板
                        mWebView = multipleView.getWebViewForId(ansy.getId());
                    }
                    if (mWebView != null) {
                        // The data goes through toJson as a String, so it reaches bukaAction as a
                        // quoted, escaped JavaScript string literal rather than raw script.
                        mWebView.loadUrl("javascript:bukaAction(" + mGson.toJson(String.valueOf(ansy.getData())) + ")");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
