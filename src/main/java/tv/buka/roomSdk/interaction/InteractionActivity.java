/*
 * Runs the interactive classroom screen. It reads the login info from the starting intent and
 * queries the room's speak and mute settings over HTTP. Only then does it log into the room,
 * restore the timer, documents and whiteboards from the login snapshot, and publish and/or
 * subscribe to media according to the user role. After login, listener objects for connection,
 * users, chat, RPC, status and packages turn server events into updates of shared state: the user
 * list mRoomUsers, the tile map mUserVideoMap keyed by user id, the raised-hand map, and the mute
 * and speak flags. Leaving always goes through roomBack, which stops streams, removes the
 * listeners, logs out and then either finishes or disconnects.
 */
package tv.buka.roomSdk.interaction;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.minerel.bkrtc_impl;
import com.tencent.smtt.sdk.WebView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import tv.buka.roomSdk.BukaRoomSDK;
import tv.buka.roomSdk.R;
import tv.buka.roomSdk.base.RoomSdkBaseActivity;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.DocHandleBean;
import tv.buka.roomSdk.entity.DocRpcEntity;
import tv.buka.roomSdk.entity.FolderH5ItemResp;
import tv.buka.roomSdk.entity.LoginRoomBean;
import tv.buka.roomSdk.entity.PkgBodyBean;
import tv.buka.roomSdk.entity.PrivilegeEntity;
import tv.buka.roomSdk.entity.RoomSpeakInfo;
import tv.buka.roomSdk.entity.RoomStatusResp;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.entity.SnapshotBean;
import tv.buka.roomSdk.entity.SnapshotBigBean;
import tv.buka.roomSdk.entity.SnapshotZs;
import tv.buka.roomSdk.entity.StatusExtendEntity;
import tv.buka.roomSdk.entity.TimeCountBean;
import tv.buka.roomSdk.entity.video.VideoHandleBean;
import tv.buka.roomSdk.entity.video.VideoMoveBean;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.UploadApiClient;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.pushlog.BukaPushLogBaseUtil;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.receiver.ConnectionChangeReceiver;
import tv.buka.roomSdk.receiver.HeadsetPlugReceiver;
import tv.buka.roomSdk.util.BukaUtil;
import tv.buka.roomSdk.util.ConstantUtil;
import tv.buka.roomSdk.util.EmptyUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ScreenListener;
import tv.buka.roomSdk.util.ToastUtils;
import tv.buka.roomSdk.util.UIUtil;
import tv.buka.roomSdk.view.StartClassPop;
import tv.buka.roomSdk.view.alertview.OnItemClickListener;
import tv.buka.roomSdk.view.multiple.BrushBean;
import tv.buka.roomSdk.view.multiple.DocFullListener;
import tv.buka.roomSdk.view.multiple.DocTitleView;
import tv.buka.roomSdk.view.multiple.MoveWebviewBean;
import tv.buka.roomSdk.view.multiple.MoveWhiteRelativeLayout;
import tv.buka.roomSdk.view.multiple.MultipleView;
import tv.buka.roomSdk.view.multiple.WebviewBean;
import tv.buka.roomSdk.view.room.AnswerDialog;
import tv.buka.roomSdk.view.room.FolderPopH5;
import tv.buka.roomSdk.view.room.InputTextDialog;
import tv.buka.roomSdk.view.room.PhotoChoicePop;
import tv.buka.roomSdk.view.room.RandomDialog;
import tv.buka.roomSdk.view.room.RoomSettingDialog;
import tv.buka.roomSdk.view.room.StudentOutroomPop;
import tv.buka.roomSdk.view.room.UserManagerPop;
import tv.buka.roomSdk.view.room.UserOperatePop;
import tv.buka.roomSdk.view.room.VideoView;
import tv.buka.roomSdk.view.room.VideoViewRelativeLayout;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.entity.Num;
import tv.buka.sdk.entity.Pkg;
import tv.buka.sdk.entity.Room;
import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.entity.Session;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.listener.ConnectListener;
import tv.buka.sdk.listener.PkgListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.RpcListener;
import tv.buka.sdk.listener.StatusListener;
import tv.buka.sdk.listener.UserListener;

/**
 * Implements View.OnClickListener so the menu buttons, chat toggles and chat input share one
 * onClick with a 500 ms repeat guard. Much of the room state is static in RoomUtils and
 * ConstantUtil rather than held here: the user role, the own session id, the authorization flag
 * and the pen and wipe flags. Code in this class reads and writes those statics directly, so their
 * values outlive a single listener call and are reset only through RoomUtils.destoryStaticData in
 * roomBack.
 */
public class InteractionActivity extends RoomSdkBaseActivity implements View.OnClickListener {
    /**
     * 文件分享弹窗
     */
    private FolderPopH5 mFolderPop;

    /**
     * 用户管理弹窗
     */
    private UserManagerPop mUserManagerPop;

    /**
     * 选择相机或相册
     */
    private PhotoChoicePop mPhotoChoicePop;

    /**
     * 选择离开页面功能弹窗
     */
    private StudentOutroomPop outroomPop;
    /**
     * Title bar laid over a document in full-screen mode; docFullListener shows and hides it, and
     * addNewWebviewTeacher refreshes it when a document is added while full screen is on.
     */
    private DocTitleView docTitleView;
    /**
     * 随堂测发起器
     */
    private AnswerDialog mAnswerDialog;
    /**
     * Countdown started by timer RPC 4011 and by the snapshot restore in registerRoom, and stopped
     * and hidden by RPC 4012.
     */
    private CountdownView mCountdownView;
    /**
     * Created in init and again lazily in showRandomDialog; RPC 1036 and 1037 act on it only when
     * it is non-null.
     */
    private RandomDialog mRandomDialog;
    private RoomSettingDialog mSettingDialog;
    private InputTextDialog mInputDialog;
    private RelativeLayout rlParent;
    /**
     * Layout that holds every VideoView tile. Each add or remove on it is paired with the same
     * change to mUserVideoMap, so the two must be kept in step when editing tile code.
     */
    private VideoViewRelativeLayout mLlUsers;
    /**
     * Movable whiteboard layer. Document and brush messages address it through the fixed id
     * RoomUtils.WIHTE_MOVE instead of going to multipleView.
     */
    private MoveWhiteRelativeLayout rlMoveWhite;
    /**
     * Holds the main whiteboard, the opened documents, the media pages and the teacher's second
     * video, each kept as a WebviewBean with a type and an id.
     */
    private MultipleView multipleView;
    /**
     * Spinner shown by loading() when the session drops and hidden again by onSelfConnect or by
     * the disconnect timer's onFinish.
     */
    private ImageView ivLoading;
    private ImageView ivChatClose;
    private ImageView ivChatOpen;
    /**
     * Trophy image animated by setCupAnim when a user's cup count goes up.
     */
    private ImageView ivCup;
    private ImageView mIvFile;
    private ImageView mIvHand;
    private ImageView mIvMain;
    private ImageView mIvMove;
    private ImageView mIvPen;
    private ImageView mIvPhoto;
    private ImageView mIvSetting;
    private ImageView mIvUsers;
    /**
     * Raised-hand counter; showHandUpView makes it visible only for role 1 and only while at least
     * one hand is raised.
     */
    private LinearLayout mLlSpeakNum;
    private TextView mTvRoomId;
    private TextView mTvSpeakNum;
    private RelativeLayout rlChat;
    private TextView tvChat;
    private RecyclerView mRecycler;
    /**
     * Created lazily by addChat on the first message, and only once the own session id is known,
     * since the adapter is built with it.
     */
    private ChatAdapter mChatAdapter;
    /**
     * 视频音频显示相关
     */
    private Map<String, VideoView> mUserVideoMap;
    /**
     * 用户相关配置
     */
    private List<RoomUserExtendEntity> mRoomUsers = new LinkedList<>();
    /**
     * User id to list entity for users with a raised hand. It is created lazily in addHandUpUser,
     * so every reader checks it for null first. Its size is the numerator of the counter label.
     */
    private Map<String, RoomUserExtendEntity> mHandupUserMap;

    /**
     * Own extend entity. It is replaced each time getSelfUser answers (login, reconnect, publish
     * success) and its JSON is written into the status of the stream this client publishes.
     */
    private RoomUserExtendEntity mSelfUser;
    /**
     * Own user id from the login bean; the key of this client's own tile in mUserVideoMap.
     */
    private String mUserId;
    private LoginRoomBean mLoginRoomBean;
    private CourseEntity courseEntity;
    /**
     * 网络变化状态
     */
    private ConnectionChangeReceiver mConnectionReceiver;
    /**
     * 耳机相关
     */
    private AudioManager mAudioManager;
    private HeadsetPlugReceiver mHeadsetPlugReceiver;
    /**
     * 系统相关
     */
    private Context context;
    /**
     * Whether the floating menu is expanded. Each menu button flips it, so a click on a tool both
     * acts and collapses the menu.
     */
    private boolean isShowMenu = false;
    /**
     * Minimum gap in milliseconds between two clicks that onClick will handle.
     */
    private static final int TIME_OUT = 500;
    /**
     * Set when own publishing succeeds and cleared when RPC 1006 revokes this client's stream. The
     * settings toggles restart or switch media only while it is true.
     */
    private boolean isSuccessPublish = false;
    /**
     * User's camera choice from settings; publish derives hasVideo from it, and hasCamera sets it
     * false when the device has no camera.
     */
    private boolean isStartVideo = true;
    /**
     * User's microphone choice from settings; publish derives hasAudio from it together with the
     * room mute state.
     */
    private boolean isStartVoice = true;
    private boolean hasVideo = true;
    private boolean hasAudio = true;
    /**
     * Chat ban for this client. It always mirrors isRoomSpeak after each update, and while true
     * the input dialog refuses to send for non-role-1 users.
     */
    private boolean isSpeak = false;
    /**
     * Own audio mute. It follows isRoomMute on room-wide changes and the person_mute privilege on
     * own user changes.
     */
    private boolean isMute = false;
    /**
     * Room-wide chat ban, set by roomAuthorityQuery at start, by RPC 1016 on other clients, and by
     * setRoomSpeakStatus after the server accepts it.
     */
    private boolean isRoomSpeak = false;
    /**
     * Room-wide mute, set by roomAuthorityQuery, by RPC 4029 and by setRoomMuteStatus.
     * registerRoom and publish read it for the initial privilege and for stopping own audio.
     */
    private boolean isRoomMute = false;
    /**
     * Online count from onUserNumChanged, used as the denominator of the raised-hand label and
     * shown in the user pop.
     */
    private int mRoomNum = 0;
    private int mCameraNum = 0;
    /**
     * Camera index of the front-facing camera found by hasCamera. It stays 0 when none is found,
     * and publish always opens the camera with this id.
     */
    private int mFrontCameraId = 0;
    private int mBackCameraId = 0;
    private boolean mHasFrontCamera = false;
    private boolean mHasBackCamera = false;
    /**
     * Set when this client's raised hand is approved, so the next successful publish shows the
     * on-stage toast once and then clears it.
     */
    private boolean isStartVideoToast = false;
    /**
     * Default tile size from RoomUtils, applied to new tiles and to every surface added to a tile.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Plays the trophy sound next to the cup animation; created in init and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private ScreenListener screenListener;
    /**
     * From the starting intent; decides whether the destroy-app broadcast closes the whole task or
     * only this screen.
     */
    private boolean isKillApp;

    /**
     * 无交互连接信息失败提示
     */
    private CountDownTimer mDisconnectedTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Clearing the animation before hiding stops the rotation; the loading dialog then
            // takes over the waiting state.
            ivLoading.setAnimation(null);
            ivLoading.setVisibility(View.GONE);
            showLoadingDialog(getString(R.string.connection_reconnect));
        }
    };
    /**
     * 在其他设备登录后离开课堂；从链接打开的课堂同时结束应用
     */
    private BroadcastReceiver mDestoryAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // finishAffinity closes every activity in this task, for sessions opened from a link;
            // otherwise only this screen is finished.
            if (isKillApp) {
                finishAffinity();
            } else {
                finish();
            }
        }
    };
    /**
     * 连接监听信息
     */
    private ConnectListener mConnectListener = new ConnectListener() {
        @Override
        public void onSessionDisconnected() {
            // The session dropped; the spinner and the 5 second timer run until onSelfConnect
            // undoes both.
            LogUtil.e(TAG, "ConnectListener - onSessionDisconnected - ");
            loading();
            mDisconnectedTimer.start();
        }

        @Override
        public void onSessionConnected() {
            LogUtil.e(TAG, "ConnectListener - onSessionConnected - ");
        }

        @Override
        public void onSessionOff() {
            LogUtil.e(TAG, "ConnectListener - onSessionOff - ");
            // roomBack(false) logs out and disconnects without finishing, so the other-login
            // dialog below can still appear on this screen. Confirming it sends the broadcast that
            // the destroy-app receiver turns into finish or finishAffinity.
            roomBack(false);
            showDialogListener(getString(R.string.other_login), new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    closeDialog();
                    // The action string must match the receiving filter exactly.
                    Intent intent = new Intent("action_destory_app");
                    sendBroadcast(intent);
                }
            });
        }

        @Override
        public void onSessionPackageLost() {
            LogUtil.e(TAG, "ConnectListener - onSessionPackageLost - ");
        }

        @Override
        public void onServerArrChanged() {
            LogUtil.e(TAG, "ConnectListener - onServerArrChanged - ");
        }
    };

//===================================用户管理=================================


    /**
     * 用户状态监听
     */
    private UserListener mUserListener = new UserListener() {

        @Override
        public void onUserOut(User user) {
            LogUtil.e(TAG, "UserListener - onUserOut - Session_id=" + user.getSession_id() + "extend= " + user.getUser_extend());
            // compatibleOldVersion inserts a default privilege object into extend JSON that lacks
            // one, so entities parsed through it have a privilege field for later checks.
            RoomUserExtendEntity roomUserExtendEntity = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
            if (roomUserExtendEntity == null) return;//解析出错退出逻辑
            // The session id comes from the SDK user, not from the extend JSON;
            // getRoomUserPosition fetches and user updates use this value.
            roomUserExtendEntity.setSession_id(user.getSession_id());
            if (4 == roomUserExtendEntity.getRole()) return;//角色为4时不处理


            // The tile is removed before any list check, so it goes away even when the user was
            // never added to mRoomUsers.
            removeVideoAndStream(roomUserExtendEntity.getUser_id());

            // Type 1 marks a leave line; addChatToList writes it only for sdk codes 2 to 5 and
            // only on a role-1 client.
            addChatToList(roomUserExtendEntity.getSdk(), roomUserExtendEntity.getUser_nickname(), 1);
            //主讲老师离开课堂时提示非主讲用户
            if (1 != RoomUtils.userRole && roomUserExtendEntity.getRole() == 1)
                ToastUtils.showToast(context, getString(R.string.ZhuJianglaoShiLikaikeTang));


            // judgeContainUser matches by user id only, and deleteRoomUser removes the first entry
            // with that id; the pop is then refreshed if it is showing.
            if (!mRoomUsers.isEmpty() && judgeContainUser(roomUserExtendEntity.getUser_id())) {
                deleteRoomUser(roomUserExtendEntity);
                updateUserPop(true);
            }


            // Dropping the entry and calling showHandUpView keeps the counter's numerator equal to
            // the number of users still holding a raised hand.
            if (mHandupUserMap != null && mHandupUserMap.size() > 0 && mHandupUserMap.containsKey(roomUserExtendEntity.getUser_id())) {
                mHandupUserMap.remove(roomUserExtendEntity.getUser_id());
                showHandUpView();
            }


        }

        @Override
        public void onUserDisconnect(User user) {
            // Unlike onUserOut, no role-1 departure toast is shown for a disconnect, and the tile
            // is removed only when one exists for that user id.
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

            // Parsed the same way as in onUserOut so the entity always carries a privilege object
            // and the SDK session id.
            RoomUserExtendEntity roomUserExtendEntity = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
            if (roomUserExtendEntity == null) return;//解析出错退出逻辑
            roomUserExtendEntity.setSession_id(user.getSession_id());
            //主讲老师进入课堂时提示非主讲用户
            if (1 != RoomUtils.userRole && roomUserExtendEntity.getRole() == 1) {
                Toast.makeText(context, R.string.ZhuJiangLaoShiJinRuKeTang, Toast.LENGTH_SHORT).show();

            }
            // Role-4 users return here, after the join toast check, so they never reach the chat
            // notice, the list or the pop.
            if (4 == roomUserExtendEntity.getRole()) return;//角色为4时不处理


            addChatToList(roomUserExtendEntity.getSdk(), roomUserExtendEntity.getUser_nickname(), 0);
            // New users are appended only when the list already has entries and does not hold that
            // user id. While the list is still empty, users are picked up later by showUsersDialog
            // or by a getRoomUserPosition fetch.
            if (!mRoomUsers.isEmpty() && !judgeContainUser(roomUserExtendEntity.getUser_id())) {
                // Room-wide flags are copied onto each entity because the pop's allSpeak and
                // allMute callbacks toggle from the copy stored on the clicked row.
                roomUserExtendEntity.setAllSpeakStatus(isRoomSpeak);
                roomUserExtendEntity.setAllMuteStatus(isRoomMute);
                roomUserExtendEntity.setSession_id(user.getSession_id());

                //进入房间时按全体静音状态设置
                PrivilegeEntity entity = roomUserExtendEntity.getPrivilege();
                if (entity == null) entity = new PrivilegeEntity();
                // Person mute is set from the room mute, overriding what the user's own extend
                // JSON said; this change stays local and is not sent to the server.
                entity.setPerson_mute(isRoomMute ? 1 : 0);
                roomUserExtendEntity.setPrivilege(entity);

                mRoomUsers.add(roomUserExtendEntity);
                //主讲老师排到列表首位
                if (mRoomUsers != null && mRoomUsers.size() > 0) {
                    // Moves the first role-1 entry to index 0 and stops. Example: [A(role 2),
                    // B(role 1), C(role 2)] becomes [B, A, C]; an entry already first is removed
                    // and put back in the same place.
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

            // Without the own session id there is no way to tell whether the change concerns this
            // client, so the event is dropped.
            if (TextUtils.isEmpty(RoomUtils.mySessionId)) return;//如果mySessionId为空直接返回

            // Plain string comparison: identical extend strings mean nothing changed; equal
            // content written in another key order is still processed.
            if (oldestUser.getUser_extend().equals(newestUser.getUser_extend())) return;//如果属性相同

            RoomUserExtendEntity roomUserExtendEntity = mGson.fromJson(compatibleOldVersion(newestUser.getUser_extend()), RoomUserExtendEntity.class);
            RoomUserExtendEntity roomUserExtendOldestEntity = mGson.fromJson(compatibleOldVersion(oldestUser.getUser_extend()), RoomUserExtendEntity.class);

            if (roomUserExtendEntity == null || roomUserExtendOldestEntity == null)
                return;//解析出错退出逻辑
            roomUserExtendEntity.setSession_id(newestUser.getSession_id());
            roomUserExtendOldestEntity.setSession_id(oldestUser.getSession_id());
            if (4 == roomUserExtendEntity.getRole()) return;//角色为4时不处理


            try {
                PrivilegeEntity person_authorization_entity = roomUserExtendEntity.getPrivilege();
                PrivilegeEntity person_authorization_entity_old = roomUserExtendOldestEntity.getPrivilege();

                // Both privileges are needed because the cup and video-hide handling below compare
                // the old value with the new one.
                if (person_authorization_entity == null || person_authorization_entity_old == null)
                    return;

                int person_mute = person_authorization_entity.getPerson_mute();
                int person_authorization = person_authorization_entity.getPerson_authorization();
                int person_video_hide = person_authorization_entity.getPerson_video_hide();
                int person_cup = person_authorization_entity.getPerson_cup();
                // Authorization and mute changes are applied only when the changed user is this
                // client's own session; cups, list and tile updates below run for any user.
                if (roomUserExtendEntity.getSession_id().equals(RoomUtils.mySessionId)) {

                    // Compares the incoming flag with the static RoomUtils.isAuthorization.
                    // Example: flag 1 while the local flag is false means authorization was just
                    // granted; flag 0 while true means it was taken away.
                    if (person_authorization != (RoomUtils.isAuthorization ? 1 : 0)) {    //权限被改变
                        RoomUtils.isAuthorization = person_authorization == 1;
                        if (RoomUtils.isAuthorization) { //被授权
                            Toast.makeText(context, R.string.NinYiBieShouQuan, Toast.LENGTH_SHORT).show();
                            // The drawing buttons are made visible only if the menu is open;
                            // otherwise only the main icon changes and showMenu reveals them on
                            // the next open.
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
                            // Both drawing modes are cleared before closePen, so the web views
                            // leave pen and wipe mode and setMeueType later shows plain icons.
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
                            // authCancle withdraws drawing rights from both the document views and
                            // the movable whiteboard, matching auth in the granted branch.
                            multipleView.authCancle();
                            rlMoveWhite.authCancle();
                        }
                    }


                    if (person_mute != (isMute ? 1 : 0)) {//禁言被改变
                        // isMute is updated before the null check. Without the own video the flag
                        // still changes, but audio publishing is not toggled; the trophy,
                        // privilege and video updates below still run.
                        isMute = person_mute == 1;
                        VideoView videoView = mUserVideoMap.get(mUserId);

                        if (null != videoView) {
                            if (isMute) {
                                // Only the audio of the own stream is stopped or started, found
                                // through the own tile's aid; video keeps running.
                                BukaSDKManager.getMediaManager().stopAudioPublish(videoView.aid);
                                Toast.makeText(context, R.string.NiYiBieJinYin, Toast.LENGTH_SHORT).show();
                            } else {
                                BukaSDKManager.getMediaManager().startAudioPublish(videoView.aid);
                                Toast.makeText(context, R.string.NiYiBieQuXiaoJinYin, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }


                // Cup delta example: old 2 and new 3 give 1 > 0, so the trophy animation and sound
                // play; an equal or lower count plays nothing. This runs for any user, so every
                // client sees an award.
                int old_person_cup = roomUserExtendOldestEntity.getPrivilege().getPerson_cup();
                if ((person_cup - old_person_cup) > 0) {
                    setCupAnim(roomUserExtendEntity.getUser_id());//奖杯数增加时播放动画
                    if (null != mediaPlayer) mediaPlayer.start();
                }


                // getRoomUserPosition starts an async fetch and returns -1 when the user is not
                // listed; then the privilege is not copied now, and the fetched entity brings its
                // own privilege later.
                int pos = getRoomUserPosition(roomUserExtendEntity.getUser_id(), roomUserExtendEntity.getSession_id());
                if (pos != -1)
                    mRoomUsers.get(pos).setPrivilege(person_authorization_entity);

                updateUserPop(true);


                // Both branches make the same call, so the tile is refreshed with the current
                // video-hide and mute values even when only mute or cups changed.
                int old_person_video_hide = roomUserExtendOldestEntity.getPrivilege().getPerson_video_hide();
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

            // The SDK count is a long value narrowed to int before it is stored.
            mRoomNum = (int) num.getValue();
            // The pop is updated only while it is showing; a closed pop gets the count again from
            // showPop in showUsersDialog.
            if (null != mUserManagerPop && mUserManagerPop.isShow)
                mUserManagerPop.updateUserNum(mRoomNum);
            // Redraws the raised-hand label, whose denominator is the count just stored.
            showHandUpView();
        }

        @Override
        public void onSelfDisconnect() {
            LogUtil.e(TAG, "onSelfDisconnect");

        }

        @Override
        public void onSelfConnect(Room room) {
            LogUtil.e(TAG, "UserListener - onSelfConnect - ");
            // Reconnected: the spinner stops and the fallback timer is cancelled before it can
            // open the reconnect dialog; a dialog already shown is closed next.
            ivLoading.setAnimation(null);
            ivLoading.setVisibility(View.GONE);
            mDisconnectedTimer.cancel();

            closeLoadingDialog();//关闭链接中对话框
            // The own user is reloaded because the session id may differ after a reconnect, and
            // media state is then resynced against the current stream statuses.
            BukaSDKManager.getUserManager().getSelfUser(new ReceiptListener<User>() {
                @Override
                public void onSuccess(User user) {
                    if (null == user) return;
                    RoomUtils.mySessionId = user.getSession_id();

                    mSelfUser.isAudioStatus();

                    multipleView.onSelfConnect();
                    rlMoveWhite.onSelfConnect();
                    // mSelfUser is reparsed from the fresh extend JSON and tagged with the new
                    // session id, which later own-user checks and updates use.
                    mSelfUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                    mSelfUser.setSession_id(RoomUtils.mySessionId);


                    // If this client was publishing before the drop, the publish status is
                    // announced again for the existing aid and vid instead of publishing a new
                    // stream.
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
                                    if (o != null)
                                        BukaPushLogUtil.RPC_Send_Media_Status(context, courseEntity, o.toString());

                                }
                            });
                        }
                    }

                    // Resync pass over the current stream statuses. A content-type-3 stream from a
                    // role-1 user is the teacher's second stream and is played into multipleView
                    // if not already playing. Other streams are recorded in streamMap by user id,
                    // and shown when no tile exists for that user.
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
                            // Statuses whose user extend does not parse are skipped and not
                            // recorded in streamMap, so an existing tile for that user is removed
                            // in the pass below.
                            if (EmptyUtil.isEmpty(userExtendEntity)) {
                                continue;
                            }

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
                        // The loop walks the live map while removals go to a copy, so the map is
                        // not changed during its own iteration; the map is replaced by the copy
                        // afterwards.
                        Map<String, VideoView> tempMap = new ArrayMap<String, VideoView>();
                        tempMap.putAll(mUserVideoMap);
                        VideoView videoView;

                        for (String userId : mUserVideoMap.keySet()) {
                            // The own tile is never removed by this pass, even when the own stream
                            // is missing from the status list.
                            if (userId.equals(mUserId)) {
                                continue;
                            } else {
                                // Example: tiles for self, A and B with streamMap holding only A.
                                // B's tile is removed and its playback stopped; A and self stay.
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

            // The open-chat icon switches to its new-message variant; onClick puts back the plain
            // icon when the chat panel is opened or closed.
            ivChatOpen.setImageDrawable(getDrawable(R.drawable.room_chat_open_new));
            // getChatUser appends the message at once if the sender is among the SDK's known
            // users, and otherwise only after fetching the sender succeeds.
            getChatUser(chat);
        }
    };


    //局部白板广播监听
    private PkgListener mPkgListener = new PkgListener() {

        @Override
        public void onPkgReceive(Pkg pkg) {
            LogUtil.e(TAG, "PkgListener:" + pkg.getBody());
            PkgBodyBean pkgBody = mGson.fromJson(pkg.getBody(), PkgBodyBean.class);
            // Only type 4010, brush data, is handled from packages; every other type is ignored.
            long type = pkgBody.getType();
            try {
                if (type == 4010) {
                    String message = pkgBody.getMessage();
                    BrushBean brushBean = mGson.fromJson(message, BrushBean.class);
                    WebView mWebView;
                    // The movable whiteboard is matched by the fixed id RoomUtils.WIHTE_MOVE; any
                    // other id is looked up among multipleView's web views, which may return null.
                    if (brushBean.getId().equals(RoomUtils.WIHTE_MOVE)) {//局部移动画板
                        mWebView = rlMoveWhite.foundMoveWhiteWebview.webView;
                    } else {//普通画板
                        mWebView = multipleView.getWebViewForId(brushBean.getId());
                    }
                    if (mWebView != null) {
                        // Gson turns the data into a quoted and escaped JSON string literal, so
                        // the whole payload reaches the page's brush action function as one string
                        // argument.
                        mWebView.loadUrl("javascript:bukaAction(" + mGson.toJson(String.valueOf(brushBean.getData())) + ")");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private RpcListener mRpcListener = new RpcListener() {
        @Override
        public void onRpcReceive(Rpc rpc) {
            LogUtil.e(TAG, "RpcListener - onRpcRecv - type:" + rpc.getType() + "; " + "message= " + rpc.getMessage().toString());
            // Dispatch on the RPC type; each case parses rpc.getMessage in its own format, and a
            // return inside a case ends the whole handler.
            switch ((int) rpc.getType()) {
                case 4031:  //文档
                    DocHandleBean bean = mGson.fromJson(rpc.getMessage(), DocHandleBean.class);
                    // Action 0 on the movable whiteboard resizes it; every other document action,
                    // including any on other ids, goes to multipleView.
                    if (bean.getAction() == 0 && bean.getId().equals(RoomUtils.WIHTE_MOVE)) {
                        //移动白板
                        rlMoveWhite.changeMoveWhiteSize(bean);
                    } else {
                        multipleView.handleDoc(bean);
                    }
                    break;

                case 4020:  //视频布局操作

                    VideoHandleBean bean1 = mGson.fromJson(rpc.getMessage(), VideoHandleBean.class);
                    // Id "0" addresses the whole tile layout instead of one tile.
                    if (bean1.getId().equals("0")) {
                        //全屏操作
                        if(!TextUtils.isEmpty(bean1.getZs())){
                            List<SnapshotZs> zsList = JSON.parseArray(bean1.getZs(), SnapshotZs.class);
                            if(bean1.getType() == 5){
                                for (SnapshotZs zs : zsList) {
                                    mLlUsers.setVideoFull(zs.getId());
                                }
                            }else if(bean1.getType() == 1){
                            }
                        }else{
                            mLlUsers.setVideoLayoutTypeAll(bean1.getLastLayout());
                        }
                    } else {
                        // Tiles are matched by the id "aid_vid"; example aid 12 and vid 34 give
                        // "12_34". The loop stops at the first match, and invalid messages are
                        // ignored.
                        if (bean1.isValid()) {
                            for (Map.Entry<String, VideoView> entry : mUserVideoMap.entrySet()) {
                                VideoView videoView = entry.getValue();
                                String id = videoView.aid + "_" + videoView.vid;
                                if (bean1.getId().equals(id)) {
                                    if (bean1.getType() == 1) {
                                        //改变大小位置
                                        mLlUsers.moveAndSizeVideo(videoView, bean1);
                                    } else if (bean1.getType() == 5) {
                                        //全屏不处理
                                    } else if (bean1.getType() == 0) {
                                        //最小化
                                        mLlUsers.resetVideo(bean1.getId(), bean1.getType());
                                    } else if (bean1.getType() == 2) {
                                        //最大化
                                        mLlUsers.resetVideo(bean1.getId(), bean1.getType());
                                    } else if (bean1.getType() == 3) {
                                        //全屏取消全屏操作
                                        mLlUsers.resetVideo(bean1.getId(), bean1.getType());
                                    } else if (bean1.getType() == 4) {
                                        //设置视频大小为默认
                                        mLlUsers.resetVideo(bean1.getId(), bean1.getType());
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;

                case 4003:  //文档操作
                    try {
                        // Document operations are applied only on clients that are not role 1.
                        if(RoomUtils.userRole != 1){
                            final DocRpcEntity docRpc = mGson.fromJson(rpc.getMessage(), DocRpcEntity.class);

                            //调试推流数据
                            BukaPushLogUtil.RPC_DOC_Student(context, courseEntity, rpc.getMessage());
                            // Sequence check: if the local counter plus one differs from the
                            // received number, the gap is logged. The counter then takes the
                            // received value either way. Example: local 7 and received 9 log 7
                            // against 9 and store 9.
                            if(RoomUtils.rpcNums + 1 != docRpc.getRpcNums()){
                                //比较本地自增数量与返回数量
                                BukaPushLogUtil.RPC_DOC_Compaer(context, courseEntity, RoomUtils.rpcNums, docRpc.getRpcNums());
                            }
                            RoomUtils.rpcNums = docRpc.getRpcNums();

                            // View 1 opens a document, the movable board or media; 2 closes one; 3
                            // opens media or, when the page already exists, drives its player or
                            // page.
                            switch (docRpc.getView()) {
                                case 1:   //新增
                                    if(docRpc.getId().equals(RoomUtils.WIHTE_MOVE)){
                                        //移动白板
                                        addMoveWhiteWebview(rpc.getMessage(), docRpc);
                                    }else{
                                        // New documents get room_id and document_id appended, the
                                        // same form the snapshot restore uses, so
                                        // judgeWebviewExist can match them later.
                                        docRpc.setUrl(addSavePen(docRpc.getUrl(), String.valueOf(mLoginRoomBean.getRoom_id()), docRpc.getId()));
                                        addNewWebviewStudent(1, docRpc);
                                    }
                                    break;

                                case 2:   //删除
                                    if(docRpc.getId().equals(RoomUtils.WIHTE_MOVE)){
                                        rlMoveWhite.closeMoveWhite();
                                    }else{
                                        if (docRpc.getId().equals(RoomUtils.OBS_VIDEO)) {
                                            //OBS视频不在此删除
                                        } else {
                                            multipleView.deteteWeb(docRpc.getId());
                                        }
                                    }
                                    break;

                                case 3:
                                    // Type 3 keeps the URL as sent; addNewWebviewStudent picks
                                    // audio or video from the message's media field.
                                    docRpc.setUrl(docRpc.getUrl());
                                    addNewWebviewStudent(3, docRpc);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 4010:  //画笔

                    // Without the own session id a sender cannot be compared with this client, so
                    // brush RPCs are dropped.
                    if (TextUtils.isEmpty(RoomUtils.mySessionId)) {
                        return;
                    }
                    // Brush RPCs sent from this client's own session are skipped; only other
                    // senders' strokes are replayed into the page.
                    if (!rpc.getSend_session_id().equals(RoomUtils.mySessionId)) {

                        try {
                            BrushBean brushBean = mGson.fromJson(rpc.getMessage(), BrushBean.class);
                            WebView mWebView;
                            if(brushBean.getId().equals(RoomUtils.WIHTE_MOVE)){
                                mWebView = rlMoveWhite.foundMoveWhiteWebview.webView;
                            }else{
                                mWebView = multipleView.getWebViewForId(brushBean.getId());
                            }
                            if (mWebView != null) {
                                String brushData = JSONObject.quote(String.valueOf(brushBean.getData())).replace("%", "\\u0025");
                                mWebView.loadUrl("javascript:bukaAction(" + brushData + ")");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 1016:    //全房间发言权
                    // Role 1 ignores this broadcast; it sets its own speak state in
                    // setRoomSpeakStatus.
                    if (RoomUtils.userRole == 1) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(rpc.getMessage());
                        String room_speak = jsonObject.getString("room_speak");
                        // Both boolean text and numbers are accepted. Example: "true" gives true,
                        // "1" gives true, "0" gives false.
                        if (room_speak.equals("true") || room_speak.equals("false")) {
                            isRoomSpeak = Boolean.valueOf(room_speak);
                        } else {
                            isRoomSpeak = Integer.valueOf(room_speak) == 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The chat ban follows the room state; if parsing failed above, the previous
                    // room value is reused.
                    isSpeak = isRoomSpeak;

                    // A system line with the new state is appended to the chat; its text depends
                    // on isSpeak, set just above.
                    addSystemChat();

                    for (RoomUserExtendEntity user : mRoomUsers) {
                        user.setAllSpeakStatus(isRoomSpeak);
                    }
                    updateUserPop(false);
                    break;
                // Kick-out: roomBack() stops media, removes listeners, logs out and finishes the
                // screen.
                case 1015:    //被踢出课堂
                    Toast.makeText(context, R.string.NinYiBieTiChuKeTang, Toast.LENGTH_SHORT).show();
                    roomBack();
                    break;
                case 4029:    //全房间禁音
                    try {
                        // Role 1 ignores this broadcast; it sets room mute through
                        // setRoomMuteStatus.
                        if(RoomUtils.userRole == 1){
                            return;
                        }
                        String roomMuteStr = rpc.getMessage();
                        JSONObject jsonObject = new JSONObject(roomMuteStr);

                        int room_mute = jsonObject.getInt("room_mute");
                        isRoomMute = (room_mute == 1) ? true : false;
                        isMute = isRoomMute;
                        // Own audio is toggled, and the toast shown, only when the own tile
                        // exists, because its aid identifies the audio stream.
                        VideoView videoView = mUserVideoMap.get(mUserId);
                        if (videoView != null) {
                            if (isMute) {
                                BukaSDKManager.getMediaManager().stopAudioPublish(videoView.aid);
                            } else {
                                BukaSDKManager.getMediaManager().startAudioPublish(videoView.aid);
                            }
                            if (isRoomMute) {
                                Toast.makeText(context, getString(R.string.NiYiBieJinYin), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, getString(R.string.NiYiBieQuXiaoJinYin), Toast.LENGTH_SHORT).show();
                            }
                        }
                        for (RoomUserExtendEntity user : mRoomUsers) {
                            user.setAllMuteStatus(isRoomMute);
                            PrivilegeEntity privilegeEntity = user.getPrivilege();
                            if (privilegeEntity == null) {
                                privilegeEntity = new PrivilegeEntity();
                            }
                            privilegeEntity.setPerson_mute(isRoomMute ? 1 : 0);
                            user.setPrivilege(privilegeEntity);
                            // Every list entry gets the new mute locally, but only the own entry
                            // is written back to the server with its updated privilege.
                            if (user.getUser_id().equals(mSelfUser.getUser_id())) {
                                BukaSDKManager.getUserManager().update(user.getSession_id(), mGson.toJson(user), new ReceiptListener<Object>() {
                                    @Override
                                    public void onSuccess(Object o) {

                                    }

                                    @Override
                                    public void onError(Object o) {
                                        if (o != null) {
                                            BukaPushLogUtil.RPC_Update_User(context, courseEntity, o.toString());
                                        }
                                    }
                                });
                            }
                        }
                        updateUserPop(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4026:   //答题
                    // The answer dialog is created once and reused for later questions.
                    showAnswerDialog(rpc);
                    break;
                case 4027:   //答题停止
                    if (mAnswerDialog != null) {
                        mAnswerDialog.dismiss();
                    }
                    break;
                case 4011:   //计时器
                    try {
                        JSONObject object = new JSONObject(rpc.getMessage());
                        int time = object.getInt("time");
                        // Time 0 is ignored. Seconds become milliseconds, and the hour field is
                        // shown above one hour. Example: 4000 s gives 4,000,000 ms, more than
                        // 3,600,000, so hours show.
                        if(time != 0){
                            long duration = object.getInt("time") * 1000L;
                            if (duration > 1 * 60 * 60 * 1000) {
                                mCountdownView.dynamicShow(new DynamicConfig.Builder()
                                        .setShowHour(true)
                                        .build());
                            } else {
                                mCountdownView.dynamicShow(new DynamicConfig.Builder()
                                        .setShowHour(false)
                                        .build());
                            }
                            mCountdownView.setVisibility(View.VISIBLE);
                            mCountdownView.start(duration);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 4012:   //关闭计时器

                    if (mCountdownView != null) {
                        // Stopping before hiding keeps the countdown from running in the
                        // background.
                        mCountdownView.stop();
                        mCountdownView.setVisibility(View.GONE);
                    }

                    break;
                case 1035:   //抽签
                    // The message is passed to the draw dialog as its text; the dialog is built on
                    // first use.
                    showRandomDialog(rpc.getMessage());
                    break;
                case 1036:   //开始随机抽签
                    if (mRandomDialog != null) {
                        mRandomDialog.startRandom(rpc.getMessage());
                    }
                    break;
                case 1037:   //关闭随机抽签
                    if (mRandomDialog != null) {
                        mRandomDialog.dissmiss();
                    }
                    break;
                case 1005: //举手权限
                    // 举手权限同意，发v流
                    if (TextUtils.isEmpty(RoomUtils.mySessionId)) {
                        // The message body is the approved user's session id; both it and the own
                        // session id are required.
                        return;
                    }
                    final String session_id = rpc.getMessage();
                    if (TextUtils.isEmpty(RoomUtils.mySessionId) || TextUtils.isEmpty(session_id)) {
                        return;
                    }

                    // The approved user is fetched to get a user id, because the message carries
                    // only a session id.
                    BukaSDKManager.getUserManager().getUser(session_id, new ReceiptListener<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (TextUtils.isEmpty(mSelfUser.getUser_id())) {
                                return;
                            }
                            if (user == null || TextUtils.isEmpty(user.getUser_extend())) {
                                return;
                            }
                            RoomUserExtendEntity selectedUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                            if (selectedUser == null || TextUtils.isEmpty(selectedUser.getUser_id())) {
                                return;
                            }
                            selectedUser.setSession_id(user.getSession_id());
                            //自己申请举手成功
                            if (mSelfUser.getUser_id().equals(selectedUser.getUser_id())) {
                                //开始发视频流
                                isStartVideoToast = true;
                                // publish(1) starts own media only, without subscribing to other
                                // streams again.
                                InteractionActivity.this.publish(1);

                            }
                            // The approved user's hand is lowered in the map, in the list and on
                            // the counter.
                            if (mHandupUserMap != null && mHandupUserMap.size() > 0) {
                                if (mHandupUserMap.containsKey(selectedUser.getUser_id())) {
                                    mHandupUserMap.remove(selectedUser.getUser_id());
                                    //选中用户还在举手,把选中用户举手状态刷新
                                    int positionUser = getRoomUserPosition(selectedUser.getUser_id(), selectedUser.getSession_id());
                                    if (positionUser != -1) {
                                        mRoomUsers.get(positionUser).setHansUp(false);
                                        updateUserPop(true);
                                        showHandUpView();
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(Object o) {
                            if (o != null) {
                                BukaPushLogUtil.RPC_Seclect_User(context, courseEntity, o.toString());
                            }
                        }
                    });


                    break;
                case 1006:
                    //取消授权，关闭该用户的流
                    if (TextUtils.isEmpty(RoomUtils.mySessionId)) {
                        return;
                    }
                    // The message body is the session id whose authorization is taken away.
                    final String session_id_del = rpc.getMessage();
                    if (TextUtils.isEmpty(session_id_del)) {
                        return;
                    }
                    // Async part: resets that user's list entry (audio off, authorization 0, mute
                    // following the room) and writes it to the server. The stream handling below
                    // runs at once, without waiting for this fetch.
                    BukaSDKManager.getUserManager().getUser(session_id_del, new ReceiptListener<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (TextUtils.isEmpty(user.getUser_extend())) {
                                return;
                            }
                            RoomUserExtendEntity selectedUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                            selectedUser.setSession_id(user.getSession_id());
                            int positionUser = getRoomUserPosition(selectedUser.getUser_id(), selectedUser.getSession_id());
                            if (positionUser != -1) {
                                mRoomUsers.get(positionUser).setAudioStatus(false);
                                if (mRoomUsers.get(positionUser).getPrivilege() != null) {
                                    mRoomUsers.get(positionUser).getPrivilege().setPerson_authorization(0);
                                    // Mute after a revoke follows the room setting: room mute on
                                    // gives 1, off gives 0.
                                    if (isRoomMute) {
                                        mRoomUsers.get(positionUser).getPrivilege().setPerson_mute(1);
                                    } else {
                                        mRoomUsers.get(positionUser).getPrivilege().setPerson_mute(0);
                                    }
                                }
                                updateUserPop(true);
                                RoomUtils.isAuthorization = false;
                                isMute = isRoomMute;
                                //更新该用户的扩展信息
                                BukaSDKManager.getUserManager().update(selectedUser.getSession_id(), mGson.toJson(mRoomUsers.get(positionUser)), new ReceiptListener<Object>() {
                                    @Override
                                    public void onSuccess(Object o) {

                                    }

                                    @Override
                                    public void onError(Object o) {
                                        if (o != null) {
                                            BukaPushLogUtil.RPC_Update_User(context, courseEntity, o.toString());
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Object o) {
                            if (o != null) {
                                BukaPushLogUtil.RPC_Seclect_User(context, courseEntity, o.toString());
                            }
                        }
                    });

                    if (TextUtils.isEmpty(RoomUtils.mySessionId) || TextUtils.isEmpty(session_id_del)) {
                        return;
                    }
                    // When the revoked session is this client, the own stream status is found and
                    // torn down, then drawing is closed and the flags reset. This part runs only
                    // when the stream list has entries.
                    if (RoomUtils.mySessionId.equals(session_id_del)) {
                        //关闭推流
                        final List<Status> streamArr = BukaSDKManager.getStatusManager().getStatusArr("stream");
                        if (streamArr != null && streamArr.size() != 0) {
                            //如果列表里有数据，找到自己的数据，删除
                            for (int i = 0; i < streamArr.size(); i++) {
                                String stream_id = streamArr.get(i).getSession_id();
                                if (RoomUtils.mySessionId.equals(stream_id)) {
                                    //关闭摄像头
                                    deleteStudentVideo(true, streamArr.get(i));
                                    break;
                                }
                            }
                            isMute = isRoomMute;

                            RoomUtils.isAuthorization = false;
                            isSuccessPublish = false;

                            closePen();

                            if (isShowMenu) {
                                mIvPen.setVisibility(View.GONE);
                            }
                            mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_menu_on));
                        }
                    } else {
                        //是其他人，找到session_id相等的进行删除
                        final List<Status> streamArr_o = BukaSDKManager.getStatusManager().getStatusArr("stream");
                        if (streamArr_o != null && streamArr_o.size() != 0) {
                            for (int i = 0; i < streamArr_o.size(); i++) {
                                String stream_id = streamArr_o.get(i).getSession_id();
                                // The first matching status is torn down, and the return ends the
                                // whole handler instead of breaking out of the switch.
                                if (session_id_del.equals(stream_id)) {
                                    deleteStudentVideo(false, streamArr_o.get(i));
                                    return;
                                }
                            }
                        }
                    }
                    break;

                case 1009:
                    //关闭发送者的音频状态
                    BukaSDKManager.getUserManager().getUser(rpc.getSend_session_id(), new ReceiptListener<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (TextUtils.isEmpty(user.getUser_extend())) {
                                return;
                            }
                            RoomUserExtendEntity selectedUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                            selectedUser.setSession_id(user.getSession_id());
                            int positionUser = getRoomUserPosition(selectedUser.getUser_id(), selectedUser.getSession_id());
                            if (positionUser != -1) {
                                mRoomUsers.get(positionUser).setAudioStatus(false);
                                updateUserPop(true);
                            }
                        }

                        @Override
                        public void onError(Object o) {
                            if (o != null) {
                                BukaPushLogUtil.RPC_Seclect_User(context, courseEntity, o.toString());
                            }
                        }
                    });
                    break;

                case 1004:
                    //学生举手
                    BukaSDKManager.getUserManager().getUser(rpc.getSend_session_id(), new ReceiptListener<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (TextUtils.isEmpty(user.getUser_extend())) {
                                return;
                            }
                            RoomUserExtendEntity selectedUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                            selectedUser.setSession_id(user.getSession_id());
                            // Records the raise with isStage false, so handUpAudioStatus is
                            // cleared for this entry.
                            addHandUpUser(selectedUser, false);
                        }

                        @Override
                        public void onError(Object o) {
                            if (o != null) {
                                BukaPushLogUtil.RPC_Seclect_User(context, courseEntity, o.toString());
                            }
                        }
                    });
                    break;
                case 1011:
                    //学生取消举手
                    if (TextUtils.isEmpty(rpc.getSend_session_id())) {
                        return;
                    }
                    BukaSDKManager.getUserManager().getUser(rpc.getSend_session_id(), new ReceiptListener<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (TextUtils.isEmpty(user.getUser_extend())) {
                                return;
                            }
                            RoomUserExtendEntity selectedUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                            selectedUser.setSession_id(user.getSession_id());
                            delHandUpUser();
                            if (mHandupUserMap != null && mHandupUserMap.size() > 0) {
                                if (mHandupUserMap.containsKey(selectedUser.getUser_id())) {
                                    mHandupUserMap.remove(selectedUser.getUser_id());
                                    int positionUser = getRoomUserPosition(selectedUser.getUser_id(), selectedUser.getSession_id());
                                    if (positionUser != -1) {
                                        mRoomUsers.get(positionUser).setHansUp(false);
                                        updateUserPop(true);
                                        showHandUpView();
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(Object o) {
                            if (o != null) {
                                BukaPushLogUtil.RPC_Seclect_User(context, courseEntity, o.toString());
                            }
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Marks a listed user as having raised a hand, stamps the current time, stores the list entity
     * in mHandupUserMap and shows the badge on the user's tile. If the user is not listed yet,
     * getRoomUserPosition starts a fetch and returns -1, so this raise is not recorded. The map
     * holds the list entity itself, so flag changes on either are shared.
     */
    private void addHandUpUser(RoomUserExtendEntity userExtendEntity, boolean isStage) {
        int roomUserPosition = getRoomUserPosition(userExtendEntity.getUser_id(), userExtendEntity.getSession_id());
        if (roomUserPosition != -1) {
            mRoomUsers.get(roomUserPosition).setHansUp(true);
            mRoomUsers.get(roomUserPosition).setHandUpAudioStatus(isStage);
            mRoomUsers.get(roomUserPosition).setHansUpTime(System.currentTimeMillis());
            if (mHandupUserMap == null) {
                mHandupUserMap = new ArrayMap<>();
            }
            mHandupUserMap.put(userExtendEntity.getUser_id(), mRoomUsers.get(roomUserPosition));

            if (mUserVideoMap.containsKey(userExtendEntity.getUser_id())) {
                mUserVideoMap.get(userExtendEntity.getUser_id()).showHandUp(true);
            }
            updateUserPop(true);
            showHandUpView();
        }
    }

    /**
     * Clears the raised-hand flag and video badge for every mapped user still in the list, then
     * empties the map and the counter. The pop is refreshed only when the map had entries.
     */
    private void delHandUpUser() {
        if (mHandupUserMap != null && mHandupUserMap.size() > 0) {
            for (RoomUserExtendEntity entity : mHandupUserMap.values()) {
                // Each mapped user is looked up again because they may have left the list since
                // raising a hand.
                int roomUserPosition = getRoomUserPosition(entity.getUser_id(), entity.getSession_id());
                if (roomUserPosition != -1) {
                    mRoomUsers.get(roomUserPosition).setHansUp(false);
                    if (mUserVideoMap.containsKey(entity.getUser_id())) {
                        mUserVideoMap.get(entity.getUser_id()).showHandUp(false);
                    }
                }
            }
            mHandupUserMap.clear();
            updateUserPop(true);
            showHandUpView();
        }
    }

    /**
     * Label example: 2 raised hands with 30 users online shows "2/30". Clients that are not role 1
     * never show it.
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
        // Acts only when the stream's user has a tile: the tile is removed and playback stopped.
        // For the own stream it also stops publishing that aid and vid and shows the off-stage
        // toast.
        StatusExtendEntity statusExtendEntity = mGson.fromJson(status.getStatus_extend(), StatusExtendEntity.class);
        Stream infoEntity = BukaSDKManager.getMediaManager().getStreamByStatus(status);
        if (!TextUtils.isEmpty(statusExtendEntity.getUser_extend())) {
            RoomUserExtendEntity userExtendEntity = mGson.fromJson(compatibleOldVersion(statusExtendEntity.getUser_extend()), RoomUserExtendEntity.class);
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
                Toast.makeText(context, R.string.NiYiBieXiatai, Toast.LENGTH_SHORT).show();

            }
            // Non-role-1 clients reset the user's entry locally; mute is set to 0 here, while RPC
            // 1006's fetch sets it from the room mute.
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
     * Reads the saved language, defaulting to Chinese, and applies it to the resources. onCreate
     * calls it before setContentView, so inflated text uses that locale; an unknown value leaves
     * the locale unchanged.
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
        // updateConfiguration changes this activity's resources in place, which is why it must run
        // before the layout is inflated.
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: context is set before setLanguage reads preferences, the locale before
        // inflation, and TAG before init starts logging.
        super.onCreate(savedInstanceState);
        context = this;
        setLanguage();
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_interaction, null, false));
        TAG = this.getClass().getSimpleName();

        init();
    }

    @Override
    protected void onDestroy() {
        // Releases the web views, receivers, screen listener and timer. Room logout is not done
        // here; it is done by roomBack.
        multipleView.closeAllWebview();
        unRegisterConnection();
        if (screenListener != null) {
            screenListener.unregisterListener();
        }
        if (mDisconnectedTimer != null) {
            mDisconnectedTimer.cancel();
        }
        super.onDestroy();
        // The media player is released after super.onDestroy, and the screen flag and media log
        // are cleared last.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        ConstantUtil.isScreenOn = false;
        BukaPushLogBaseUtil.removeMediaLog();
    }

    private void loading() {
        ivLoading.setVisibility(View.VISIBLE);
        // A rotation around the view's center: 500 ms per turn and 10 repeats, so 11 turns take
        // about 5.5 seconds, just past the 5 second fallback timer.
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

    /**
     * Time of the last click onClick handled, compared against TIME_OUT.
     */
    private long lastTime = 0;
    /**
     * Keeps showDialogCrossScreen from opening a second exit dialog; cleared when the dialog is
     * answered or the student pop is closed.
     */
    private boolean isShowOutDialog = false;

    /**
     * 文件夹监听
     */
    private FolderPopH5.FolderItemClickCallback folderItemClickCallback = new FolderPopH5.FolderItemClickCallback() {
        @Override
        public void clickItem(FolderH5ItemResp folderH5ItemResp) {
            // The work is posted to the UI thread because it adds web views and may open a loading
            // dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Document types get addWebView's parameter and open with a new random id.
                    // Images are inserted into the main whiteboard. Audio and video open as types
                    // 3 and 4 with a random id and are announced to the room by RPC.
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
                            multipleView.getWhiteWebview().loadUrl("javascript:bukaAddImg('" + folderH5ItemResp.getUrl() + "')");
                            break;
                        case "audio":
                            //语音
                            BukaPushLogUtil.Add_Video(context, courseEntity, folderH5ItemResp.getUrl(), folderH5ItemResp.getName());
                            String docIdAu = BukaUtil.randomId();
                            addNewWebviewTeacher(3, folderH5ItemResp.getUrl(), folderH5ItemResp.getName(), docIdAu);
                            RoomUtils.sendRpcVideoAndAudio(context, folderH5ItemResp.getName(), docIdAu, folderH5ItemResp.getUrl(), true, false, 0);
                            // Starting audio or video turns room mute on when it is off; it never
                            // turns it off.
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
                    // The folder pop is closed after any choice, including types not handled
                    // above.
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
            // The fetched users are added to the list, and the pop may load again afterwards.
            BukaSDKManager.getUserManager().getMoreUsers(new ReceiptListener<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    // isLoading is cleared on both outcomes so the pop can ask again; on success
                    // showUsersDialog merges the newly known users into the list.
                    mUserManagerPop.isLoading = false;
                    showUsersDialog();
                }

                @Override
                public void onError(Object error) {
                    mUserManagerPop.isLoading = false;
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
            // Toggles person_mute on the passed row entity in place and sends the whole entity
            // JSON to the server; the server's answer reaches the other clients through
            // onUserChanged.
            PrivilegeEntity privilege = user.getPrivilege();
            if (privilege == null) {
                privilege = new PrivilegeEntity();
            }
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
            // Toggle: 1 becomes 0, any other value becomes 1.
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
            // A user with audio status on, already publishing, gets revoke RPC 1006; otherwise
            // approval RPC 1005. Both are broadcast with the target's session id as body.
            if (user.isAudioStatus()) {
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
            // Applies the current layout type to every tile locally and passes it to
            // RoomUtils.alterVideoLayoutType as both old and new type.
            mLlUsers.setVideoLayoutTypeAll(RoomUtils.mVideoLayoutType);
            RoomUtils.alterVideoLayoutType(context, RoomUtils.mVideoLayoutType, RoomUtils.mVideoLayoutType);
        }

        @Override
        public void allSpeak(RoomUserExtendEntity user) {
            // Requests the opposite of the state stored on this row, which onUserIn and the list
            // merges keep equal to isRoomSpeak.
            setRoomSpeakStatus(!user.isAllSpeakStatus());
        }

        @Override
        public void allMute(RoomUserExtendEntity user) {
            setRoomMuteStatus(!user.isAllMuteStatus());
        }

        @Override
        public void userDialog(RoomUserExtendEntity user) {
            // The operation pop is offered only for users that are not role 1.
            if (user.getRole() != 1) {
                UserOperatePop window = new UserOperatePop(context, user.getUser_nickname());
                window.showAtLocation((View) findViewById(R.id.ll_users), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                window.setOnWindowItemClickListener(new UserOperatePop.OnWindowItemClickListener() {
                    @Override
                    public void onclickAward() {
                        PrivilegeEntity privilege = user.getPrivilege();
                        if (privilege == null) {
                            privilege = new PrivilegeEntity();
                        }
                        // Adds one cup and writes the entity to the server; onUserChanged on each
                        // client then sees the increase and plays the trophy animation.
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
                        mUserManagerPop.disMissPop();
                        showDoubleBtnDialog(getString(R.string.Sure), getString(R.string.QuXiao), getString(R.string.SureJiangGaiXueShengYiChukeTangMa), new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                closeDoubleBtnDialog();
                                if (position == 0) {
                                    // Kick-out is unicast RPC 1015 with an empty body to the
                                    // user's session, which handles it in case 1015 by leaving the
                                    // room.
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
            // Fills the title bar from the focused web view of multipleView and shows it.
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
            // Only "stream" statuses matter. The own stream appearing here is logged as a
            // successful push. Playback starts only when that aid and vid is not already playing,
            // and addStream itself skips the own session.
            LogUtil.e(TAG, "onStatusAdd " + status.getSession_id());
            if (status.getTag().equals("stream")) {
                if (status != null && !TextUtils.isEmpty(status.getStatus_extend())) {
                    LogUtil.e(TAG, "onStatusAdd " + " getStatus_extend:" + status.getStatus_extend());
                    StatusExtendEntity extendEntity = mGson.fromJson(status.getStatus_extend(), StatusExtendEntity.class);
                    LogUtil.e(TAG, "onStatusAdd " + " getUser_extend:" + extendEntity.getUser_extend());
                    RoomUserExtendEntity userExtendEntity = mGson.fromJson(compatibleOldVersion(extendEntity.getUser_extend()), RoomUserExtendEntity.class);
                    if (userExtendEntity.getUser_id().equals(mUserId)) {
                        BukaPushLogUtil.Push_Success(context, courseEntity, extendEntity.getStream_info());
                    }

                    Stream streamInfoEntity = BukaSDKManager.getMediaManager().getStreamByStatus(status);
                    if (!BukaSDKManager.getMediaManager().isPlay(streamInfoEntity.getAid(), streamInfoEntity.getVid())) {
                        addStream(status);
                    }
                }
            }

        }

        @Override
        public void onStatusChanged(Status status, Status status1) {
            // Changes of an existing status are only logged; tiles are added and removed by
            // onStatusAdd and onStatusDelete.
            LogUtil.e(TAG, "onStatusChanged" + status.getSession_id());
        }

        @Override
        public void onStatusDelete(Status status) {
            LogUtil.e(TAG, "onStatusDelete" + status.getSession_id());
            // delStream skips the own session and removes the tile or second stream of any other
            // publisher.
            delStream(status);
        }
    };

    private void initView() {
        // All view lookups happen before any listener is attached, so handlers can use these
        // fields without null checks.
        mLlUsers = (VideoViewRelativeLayout) findViewById(R.id.ll_users);
        multipleView = (MultipleView) findViewById(R.id.multipleView);
        rlMoveWhite = (MoveWhiteRelativeLayout) findViewById(R.id.rl_move_white);
        mRecycler = (RecyclerView) findViewById(R.id.recycler);
        mTvRoomId = (TextView) findViewById(R.id.tv_room_id);
        mCountdownView = (CountdownView) findViewById(R.id.calendar_view);
        mIvMove = (ImageView) findViewById(R.id.iv_move);
        mIvPen = (ImageView) findViewById(R.id.iv_pen);
        mIvSetting = (ImageView) findViewById(R.id.iv_setting);
        mIvHand = (ImageView) findViewById(R.id.iv_hand);
        mIvUsers = (ImageView) findViewById(R.id.iv_users);
        mIvFile = (ImageView) findViewById(R.id.iv_file);
        mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
        mIvMain = (ImageView) findViewById(R.id.iv_main);
        mLlSpeakNum = (LinearLayout) findViewById(R.id.ll_speak_num);
        mTvSpeakNum = (TextView) findViewById(R.id.tv_speak_num);
        ivCup = (ImageView) findViewById(R.id.iv_cup);
        rlParent = (RelativeLayout) findViewById(R.id.rl_parent);
        ivChatClose = (ImageView) findViewById(R.id.iv_chat_close);
        ivChatOpen = (ImageView) findViewById(R.id.iv_chat_open);
        rlChat = (RelativeLayout) findViewById(R.id.rl_chat);
        docTitleView = (DocTitleView) findViewById(R.id.docTitleView);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        tvChat = (TextView) findViewById(R.id.tv_chat);
        //加入抬手按钮点击事件事件
        mIvHand.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //这里写按下去的事件
                        mIvHand.setImageResource(R.drawable.hand_up);

                        Log.i("hwk", "按下");
                        BukaSDKManager.getRpcManager().sendBroadcastRpc(RoomUtils.mySessionId, 1004L, 0, new ReceiptListener<Object>() {
                            @Override
                            public void onSuccess(Object successMessage) {

                            }

                            @Override
                            public void onError(Object errorMessage) {
                                if (errorMessage != null) {
                                    BukaPushLogUtil.RPC_Broadcast(context, courseEntity, errorMessage.toString());
                                }
                            }
                        });

                        break;
                    case MotionEvent.ACTION_UP:
                        //这里写松开的事件
                        mIvHand.setImageResource(R.drawable.hand_down);

                        //松开3秒后发布广播
                        CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                BukaSDKManager.getRpcManager().sendBroadcastRpc(RoomUtils.mySessionId, 1011L, 0, new ReceiptListener<Object>() {
                                    @Override
                                    public void onSuccess(Object successMessage) {

                                    }

                                    @Override
                                    public void onError(Object errorMessage) {
                                        if (errorMessage != null) {
                                            BukaPushLogUtil.RPC_Broadcast(context, courseEntity, errorMessage.toString());
                                        }
                                    }
                                });
                            }
                        };
                        // Each release starts its own timer; a new press within 3 seconds does not
                        // cancel the pending lowering.
                        countDownTimer.start();
                        break;
                }
                return true;
            }
        });

        // Every other button goes through this activity's onClick, which applies the 500 ms repeat
        // guard.
        mIvMove.setOnClickListener(this);
        mIvPen.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        mIvUsers.setOnClickListener(this);
        mIvFile.setOnClickListener(this);
        mIvPhoto.setOnClickListener(this);
        mIvMain.setOnClickListener(this);
        ivChatClose.setOnClickListener(this);
        ivChatOpen.setOnClickListener(this);
        tvChat.setOnClickListener(this);
    }

    private void init() {
        // Views are bound first because the rest of init writes to them.
        initView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        //常亮，不黑屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //获取房间信息
        mLoginRoomBean = (LoginRoomBean) getIntent().getSerializableExtra("room_login_info");
        // Without login info the activity finishes at once and nothing else is set up. Otherwise
        // setup ends with roomAuthorityQuery, whose success calls registerRoom, so the room login
        // always follows the room settings query.
        if (EmptyUtil.isEmpty(mLoginRoomBean)) {
            finish();
        } else {
            mUserId = mLoginRoomBean.getUserId();
            courseEntity = (CourseEntity) getIntent().getParcelableExtra("CourseEntity");
            isKillApp = getIntent().getBooleanExtra("isKillApp", false);
            BukaPushLogBaseUtil.getMediaLog(context, courseEntity);

            // The parent layout gets the size UIUtil computes for this screen and is centered in
            // its container.
            int[] result = UIUtil.getWidthAndHeightToSize(this);
            RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(result[0], result[1]);
            vlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlParent.setLayoutParams(vlp);

            mRecycler.setLayoutManager(new LinearLayoutManager(this));

            mediaPlayer = MediaPlayer.create(this, R.raw.cup);
            mGson = new Gson();
            // mUserVideoMap is created only here, after the login-info check.
            mUserVideoMap = new ArrayMap<>();

            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Communication mode is set on the audio manager before any stream is published or
            // played.
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            mVideoWidth = RoomUtils.getDefaultVideoWidth(context);
            mVideoHeight = RoomUtils.getDefaultVideoHeight(context);
            mRandomDialog = new RandomDialog(context);

            // The static role is set before checkRoomType and the listeners read it.
            RoomUtils.userRole = mLoginRoomBean.getRole();
            if (RoomUtils.userRole == 4) {
                ivChatOpen.setVisibility(View.GONE);
            }
            multipleView.setDocFullListener(docFullListener);


            initWhiteWebView();
            requestPermisson();
            hasCamera();
            checkRoomType();

            registerConnection();
            setScreenListener();

            showLoadingDialog(getString(R.string.IntoKeTangZhong));

            BukaPushLogUtil.User_Join(context, courseEntity);

            roomAuthorityQuery(String.valueOf(mLoginRoomBean.getRoom_id()));
        }
    }

    private void checkRoomStatus() {
        // Only clients that are not role 1 see these prompts. Status 0 or 1 shows the start-class
        // countdown pop; status 3 offers to open a recording screen in another app package by
        // class name.
        if (RoomUtils.userRole != 1) {
            int roomsStatus = mLoginRoomBean.getRoomsStatus();
            long countDownTime = mLoginRoomBean.getCountDownTime();

            if (roomsStatus == 0 || roomsStatus == 1) {
                new StartClassPop(this, countDownTime).showPop(multipleView);
            }
            if (roomsStatus == 3) {
                showDoubleBtnDialog(getString(R.string.kanhuifang), getString(R.string.QuXiao), getString(R.string.kechengyijiesu), new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        closeDoubleBtnDialog();
                        if (position == 0) {
                            Intent intent = new Intent();
                            intent.setClassName("tv.buka.android", "tv.buka.android.ui.home.RecordingManagmentActivity");
                            intent.putExtra("CourseEntity", courseEntity);
                            intent.putExtra("userId", mLoginRoomBean.getUserId());
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }


    private void initWhiteWebView() {
        // The main whiteboard uses id RoomUtils.WIHTE_DOC_ID with room and document ids in its
        // URL. If a view with that URL already exists it is brought to the front instead of added
        // again.
        String url = addSavePen(ConstantUtil.WHITE_BOARD, String.valueOf(mLoginRoomBean.getRoom_id()), RoomUtils.WIHTE_DOC_ID);
        WebviewBean webviewBean = multipleView.judgeWebviewExist(url);
        if (EmptyUtil.isEmpty(webviewBean)) {
            webviewBean = new WebviewBean();
            webviewBean.setName(getString(R.string.BaiBan));
            webviewBean.setUrl(url);
            webviewBean.setType(0);
            webviewBean.setId(RoomUtils.WIHTE_DOC_ID);
            multipleView.addWihte(webviewBean);
        } else {
            multipleView.setFound(url);
        }
    }

    /**
     * 加入新的文档、图片、audio
     */
    private void addNewWebviewTeacher(int type, String mUrl, String docName, String id) {
        // Existence is checked with the raw URL, while a new document is stored with room and
        // document ids appended; media types 3 and 4 keep the raw URL.
        WebviewBean webviewBean = multipleView.judgeWebviewExist(mUrl);
        if (EmptyUtil.isEmpty(webviewBean)) {
            String url = null;
            if (type == 3 || type == 4) {
                url = mUrl;
            } else {
                url = addSavePen(mUrl, String.valueOf(mLoginRoomBean.getRoom_id()), id);
            }
            webviewBean = new WebviewBean();
            webviewBean.setName(docName);
            webviewBean.setUrl(url);
            webviewBean.setType(type);
            webviewBean.setId(id);
            // In full-screen mode the view is added to the full layout and the title bar is
            // refreshed and shown.
            if (RoomUtils.isFull) {
                multipleView.addWebViewForFull(webviewBean);
                docTitleView.setData(docFullListener, MultipleView.foundMultipleWeb, multipleView, false);
                docTitleView.setVisibility(View.VISIBLE);
            } else {
                multipleView.addWebView(webviewBean);
            }
        } else {
            multipleView.setFound(mUrl);
        }
    }

    private void addMoveWhiteWebview(String msg, DocRpcEntity docRpc) {
        // A message carrying the hide flag only shows or hides the movable board; any other
        // message builds a new board with the saved-pen URL form.
        if (BukaUtil.isHasMoveWhiteHide(msg)) {
            rlMoveWhite.hideMoveWhite(BukaUtil.isHideMoveWhite(msg));
        } else {
            MoveWebviewBean webviewBean = new MoveWebviewBean();
            String id = docRpc.getId();
            String url = addSavePen(docRpc.getUrl(), String.valueOf(mLoginRoomBean.getRoom_id()), id);
            webviewBean.setName(docRpc.getDocName());
            webviewBean.setUrl(url);
            webviewBean.setId(id);
            rlMoveWhite.addMoveWhite(webviewBean);
        }
    }


    /**
     * 按收到的文档信息加入新视图，已存在时同步媒体播放或翻页
     */
    private void addNewWebviewStudent(int type, DocRpcEntity docRpc) {
        WebviewBean webviewBean = multipleView.judgeWebviewExist(docRpc.getUrl());
        if (EmptyUtil.isEmpty(webviewBean)) {
            String id = docRpc.getId();
            // Media keeps its URL as sent, as the teacher and the snapshot keep it, so the next
            // play or pause message finds this page.
            String url = type == 3 ? docRpc.getUrl() : addSavePen(docRpc.getUrl(), String.valueOf(mLoginRoomBean.getRoom_id()), id);
            webviewBean = new WebviewBean();
            webviewBean.setName(docRpc.getDocName());
            webviewBean.setUrl(url);
            if (type == 3) {
                boolean audio = docRpc.getMedia().isAudio();
                webviewBean.setType(audio ? 3 : 4);
            } else {
                webviewBean.setType(type);
            }

            webviewBean.setId(id);
            // isFull and isFull2 pick which full-screen container receives the view; neither set
            // means the normal layout.
            if (RoomUtils.isFull) {
                multipleView.addWebViewForFull(webviewBean);
            } else if (RoomUtils.isFull2) {
                multipleView.addWebViewForFull2(webviewBean);
            } else {
                multipleView.addWebView(webviewBean);
            }
        } else {
            // An existing view is driven instead of reopened: media messages control its player,
            // and others jump to the given page and step and then set the page count.
            if (docRpc.getMedia() != null) {
                webviewBean.getMultipleWebview().contralPlayer(docRpc);
            } else {
                WebView webView = multipleView.getWebViewForUrl(docRpc.getUrl());
                if (webView != null) {
                    webView.loadUrl("javascript:bukaJump(" + docRpc.getPage() + "," + docRpc.getStep() + ")");
                    webView.loadUrl("javascript:bukaPageCount(" + docRpc.getCount() + ")");
                }
            }
        }
    }


    private void hasCamera() {
        // The last camera found for each facing wins. Example: back at index 0 and front at 1 give
        // mBackCameraId 0 and mFrontCameraId 1. With no camera at all, video is turned off and
        // audio left on.
        mCameraNum = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (mCameraNum > 0) {
            for (int i = 0; i < mCameraNum; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    //前置摄像头
                    mHasFrontCamera = true;
                    mFrontCameraId = i;
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    //后置摄像头
                    mHasBackCamera = true;
                    mBackCameraId = i;
                }
            }
        }
        if (mCameraNum == 0) {
            isStartVideo = false;
            isStartVoice = true;
        }
    }

    private void registerRoom() {
        // The connect listener is added before the checks, so a drop during login already shows
        // the spinner; each failed check toasts and leaves the room through roomBack.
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
        // Role 1 starts unmuted; other roles start muted when the room mute from
        // roomAuthorityQuery is on.
        if (RoomUtils.userRole == 1) {
            //老师端初次设置个人禁言
            privilegeEntity.setPerson_mute(0);
        } else {
            //房间全体静音时，学生端个人静音
            int privilegeStutts = isRoomMute ? 1 : 0;
            privilegeEntity.setPerson_mute(privilegeStutts);
        }
        // The extend JSON carries the user id, avatar, role, name, privilege, session token,
        // version, OS, device and sdk code 3; other clients parse this in their user listeners.
        RoomUserExtendEntity roomUserExtendEntity = new RoomUserExtendEntity(mUserId,
                (String) SPUtil.get(this, "user_avatar", ""),
                mLoginRoomBean.getRole(), mLoginRoomBean.getName(), mUserId,
                privilegeEntity, BukaSDKManager.getConnectManager().getSession().getSession_token(),
                (String) SPUtil.get(this, "version_code", ""),
                (String) SPUtil.get(this, "os", ""), 3,
                (String) SPUtil.get(this, "device", ""));

        LogUtil.e(TAG, "getUserManager().login" +
                " \n room_id + " + mLoginRoomBean.getRoom_id());
        BukaSDKManager.getUserManager().login(String.valueOf(mLoginRoomBean.getRoom_id()),
                mGson.toJson(roomUserExtendEntity), new ReceiptListener<Room>() {
                    @Override
                    public void onSuccess(Room room) {
                        LogUtil.e(TAG, "BukaSDKManager - login - onSuccess - ");
                        // parseSnapshotData fills static lists in RoomUtils that the timer and
                        // document restore below read.
                        RoomUtils.parseSnapshotData(context, room.getSnapshot_data());
                        //计时器开启
                        final List<SnapshotBean> timeCountAllList = RoomUtils.timeCountList;
                        if (timeCountAllList != null && timeCountAllList.size() != 0) {
                            String message = timeCountAllList.get(0).getMessage();
                            TimeCountBean timeCountBeanReceive = mGson.fromJson(message, TimeCountBean.class);
                            long time = System.currentTimeMillis() / 1000;
                            int current_time = timeCountBeanReceive.getCurrentTime();
                            int rest_time = timeCountBeanReceive.getTime();
                            // Remaining time is the saved time minus seconds elapsed since it was
                            // saved, in milliseconds. Example: 600 s saved 100 s ago gives 500,000
                            // ms; an expired timer gives 0 or less and is not shown.
                            long newtime = (rest_time - (time - current_time)) * 1000;
                            if (newtime > 0) {
                                if (newtime > 60 * 60 * 1000) {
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
                        // The movable board is restored through recoverMoveWhite; other documents
                        // get the saved-pen URL form unless they carry media, then go to
                        // multipleView.recoverDoc.
                        for (SnapshotBigBean snapshotBigBean : listDoc) {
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
                        // Only role 1 shows the document title bar at login, and only when
                        // documents were restored and the room is in full mode.
                        if (RoomUtils.userRole == 1) {
                            if (listDoc != null && listDoc.size() != 0 && RoomUtils.isFull) {
                                docFullListener.docFull();
                            } else {
                                docFullListener.docNoFull();
                            }
                        }
                        // The saved layout type from the snapshot is applied before any tile
                        // exists, and addUserVideo copies it onto each new tile.
                        mLlUsers.setVideoLayoutTypeAll(RoomUtils.mVideoLayoutType);

                        //登录成功后主动获取自己的用户信息
                        BukaSDKManager.getUserManager().getSelfUser(new ReceiptListener<User>() {
                            @Override
                            public void onSuccess(User user) {

                                if (user != null && !TextUtils.isEmpty(user.getSession_id())) {
                                    RoomUtils.mySessionId = user.getSession_id();
                                    mSelfUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()),
                                            RoomUserExtendEntity.class);
                                    mSelfUser.setSession_id(RoomUtils.mySessionId);
                                    mSelfUser.setAllSpeakStatus(isRoomSpeak);
                                    mSelfUser.setAllMuteStatus(isRoomMute);
                                    PrivilegeEntity privilegeEntity = mSelfUser.getPrivilege();
                                    if (privilegeEntity == null) {
                                        privilegeEntity = new PrivilegeEntity();
                                    }
                                    mSelfUser.setPrivilege(privilegeEntity);

                                    //跟服务器同步房间状态
                                    BukaSDKManager.getUserManager().addListener(mUserListener);
                                    BukaSDKManager.getChatManager().addListener(mChatListener);
                                    BukaSDKManager.getRpcManager().addListener(mRpcListener);
                                    BukaSDKManager.getStatusManager().addListener(mStatusListener);
                                    BukaSDKManager.getPkgManager().addListener(mPkgListener);

                                    // Role 1 publishes and subscribes (3); role 4 only subscribes
                                    // (2); others subscribe and also publish when isAutoVideo is
                                    // 2. Non-role-1 clients add themselves to mRoomUsers, which
                                    // also lets onUserIn start appending users.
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
                        Toast.makeText(context, R.string.IntoKeTangShiBai, Toast.LENGTH_SHORT).show();
                        roomBack();
                    }
                });
    }
    //设置扬声器类型
    private void setSpeakerType() {
        // Routes audio to microSpeaker when a wired headset is plugged in and to loudSpeaker
        // otherwise; the headset receiver switches it again later.
        if (mAudioManager.isWiredHeadsetOn() && BukaSDKManager.getMediaManager() != null) {
            //使用有线耳机
            BukaSDKManager.getMediaManager().microSpeaker(this);
        } else {
            BukaSDKManager.getMediaManager().loudSpeaker(this);
        }
    }

    private void publish(final int type) {
        // Type 1 publishes own media, 2 subscribes to every current stream, 3 does both; the
        // loading dialog is closed first in each case.
        closeLoadingDialog();
        setSpeakerType();
        if (type == 1 || type == 3) {//推流
            // The second test reads as (video and not voice) or (not role 1 and room mute), since
            // && binds tighter than ||. It is reached only when the first test failed, so a muted
            // student with camera and mic on still gets hasAudio true here; that audio is stopped
            // after publishing succeeds.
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

            // Always opens the camera found as front-facing by hasCamera; switching later goes
            // through changePublishCamera.
            BukaSDKManager.getMediaManager().startPulish(mFrontCameraId, hasAudio, hasVideo, JSON.toJSONString(statusExtendEntity), new ReceiptListener<Stream>() {
                @Override
                public void onSuccess(Stream stream) {
                    //推流后，音量输出回调
                    BukaPushLogBaseUtil.getMyVolume(stream);
                    LogUtil.e(TAG, "推流成功");
                    isSuccessPublish = true;
                    if (RoomUtils.userRole != 1 && isStartVideoToast) {
                        isStartVideoToast = false;
                        Toast.makeText(context, getString(R.string.NiYiBieShangTai), Toast.LENGTH_SHORT).show();
                    }

                    // The own user is reloaded to build the own tile: an existing tile gets the
                    // new surface, otherwise a tile is created with noVideo equal to the inverse
                    // of isStartVideo.
                    BukaSDKManager.getUserManager().getSelfUser(new ReceiptListener<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (user != null && !TextUtils.isEmpty(user.getUser_extend())) {
                                RoomUtils.mySessionId = user.getSession_id();
                                mSelfUser = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                                mSelfUser.setSession_id(user.getSession_id());
                                if (mUserVideoMap != null && mUserVideoMap.size() > 0 &&
                                        mUserVideoMap.containsKey(mSelfUser.getUser_id())) {
                                    mUserVideoMap.get(mSelfUser.getUser_id()).addSurfaceView(stream.getSvr(), mVideoWidth, mVideoHeight);
                                } else {
                                    addUserVideo(mSelfUser, stream.getSvr(), !isStartVideo, stream.getAid(), stream.getVid());
                                }
                                // Clients that are not role 1 mark themselves as publishing in the
                                // list and in mSelfUser.
                                if (RoomUtils.userRole != 1) {
                                    int position = getRoomUserPosition(mSelfUser.getUser_id(), mSelfUser.getSession_id());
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
                    // through the aid of the stream just published, since the own video view may
                    // only be added later by the self-user lookup above.
                    if (RoomUtils.userRole != 1) {
                        if (isRoomMute) {
                            //全员静音时停止发布自己的音频
                            BukaSDKManager.getMediaManager().stopAudioPublish(stream.getAid());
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

            List<Status> statusList = BukaSDKManager.getStatusManager().getStatusArr("stream");
            if (statusList != null && statusList.size() > 0) {
                LogUtil.e(TAG, "statusList：" + statusList.size());
                // Each status's user is fetched first, and addStream runs only when that user has
                // extend data; addStream skips the own session.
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
        // Role 1 starts with the select icon and others with the menu icon; the room alias is
        // shown as the room id.
        if (RoomUtils.userRole == 1) {
            mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_select));
        } else {
            mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_menu));
        }
        mTvRoomId.setText("ID:" + mLoginRoomBean.getRoom_alias());
    }
    private String addWebView(String url) {
        // In release builds a role-1 client gets a fixed ptv parameter appended, with '&' when a
        // '?' appears after position 0 and with '?' otherwise. Debug builds and other roles get
        // the URL unchanged.
        String callback_url = url;
        if (!BukaRoomSDK.IS_DEBUG) {
            if (RoomUtils.userRole != 1) {
                return callback_url;
            }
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
        // Examples: "a.html" becomes "a.html?room_id=R&document_id=D"; "a.html?x=1" gains
        // "&room_id=R&document_id=D"; a URL holding both keys is returned unchanged. A '?' at
        // index 0 counts as no query, and an empty URL gives null.
        String callback_url = null;
        if (!TextUtils.isEmpty(url)) {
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
        // Clicks within 500 ms of the last handled one only show the too-frequent toast. Menu
        // buttons act, flip isShowMenu, collapse the menu and redraw the icons.
        long currTime = System.currentTimeMillis();
        if (currTime - lastTime > TIME_OUT) {
            lastTime = currTime;

            int id = view.getId();
            if (id == R.id.tv_chat) {
                // Role 1 can always type; others are blocked while the chat ban is on.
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
                // Opening or closing the chat panel clears the new-message icon.
                ivChatOpen.setImageDrawable(getDrawable(R.drawable.room_chat_open));
                openChat();
            } else if (id == R.id.iv_chat_close) {
                ivChatOpen.setImageDrawable(getDrawable(R.drawable.room_chat_open));
                closeChat();
            } else if (id == R.id.iv_move) {
                // Wipe and pen exclude each other. Example: pen on and wipe off gives pen off and
                // wipe on after this click; with pen off, wipe simply flips.
                if (RoomUtils.isOpenPen) {
                    if (!RoomUtils.isOpenWipe) {
                        RoomUtils.isOpenPen = !RoomUtils.isOpenPen;
                    }
                }
                RoomUtils.isOpenWipe = !RoomUtils.isOpenWipe;
                isShowMenu = !isShowMenu;
                closeMenu();
                setMeueType();
                // setWebViewStatus pushes the resulting mode into every drawable web view and the
                // movable board.
                setWebViewStatus();
            } else if (id == R.id.iv_pen) {
                // Mirror of the move button: turning pen on turns wipe off; with pen on, this
                // click just turns pen off.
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
                // The main button only opens or collapses the menu; icons are redrawn before the
                // animation starts.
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

    private void showMenu() {
        // Role 1 gets every tool and no hand button.
        if (RoomUtils.userRole == 1) {
            mIvHand.setVisibility(View.GONE);
            inMenuAnimY(mIvMove);
            inMenuAnimY(mIvPen);
            inMenuAnimX(mIvSetting);
            inMenuAnimX(mIvUsers);
            inMenuAnimX(mIvFile);
            inMenuAnimX(mIvPhoto);
        } else if (RoomUtils.userRole == 4) {
            mIvHand.setVisibility(View.GONE);
            mIvUsers.setVisibility(View.GONE);
            mIvFile.setVisibility(View.GONE);
            mIvPhoto.setVisibility(View.GONE);
            mIvPen.setVisibility(View.GONE);
            mIvMove.setVisibility(View.GONE);
            inMenuAnimX(mIvSetting);
        } else {
            mIvFile.setVisibility(View.GONE);
            inMenuAnimX(mIvSetting);
            inMenuAnimX(mIvHand);
            inMenuAnimX(mIvUsers);
            // Other roles see photo, pen and move only while authorized; the file button is always
            // hidden for them.
            if (RoomUtils.isAuthorization) {
                inMenuAnimX(mIvPhoto);
                inMenuAnimY(mIvPen);
                inMenuAnimY(mIvMove);
            } else {
                mIvPhoto.setVisibility(View.GONE);
            }
        }
    }

    private void closeMenu() {
        // Mirrors showMenu: role 4 collapses only settings, and unauthorized students skip pen,
        // move and photo since those were never shown.
        outMenuAnimX(mIvSetting);
        if (RoomUtils.userRole == 1) {
            outMenuAnimX(mIvUsers);
            outMenuAnimX(mIvFile);
            outMenuAnimX(mIvPhoto);
            outMenuAnimY(mIvPen);
            outMenuAnimY(mIvMove);
        } else if (RoomUtils.userRole != 4) {
            outMenuAnimX(mIvUsers);
            outMenuAnimX(mIvHand);
            if (RoomUtils.isAuthorization) {
                outMenuAnimY(mIvPen);
                outMenuAnimY(mIvMove);
                outMenuAnimX(mIvPhoto);
            }
        }
    }

    private void setMeueType() {
        // Icons follow the pen and wipe state and whether the menu is open. The main icon shows
        // the active tool, or the select or menu variant depending on role 1 or authorization.
        if (isShowMenu) {
            if (!RoomUtils.isOpenPen && !RoomUtils.isOpenWipe) {
                mIvPen.setImageDrawable(getDrawable(R.drawable.room_icon_pen));
                mIvMove.setImageDrawable(getDrawable(R.drawable.room_icon_move));
                if (RoomUtils.userRole == 1 || RoomUtils.isAuthorization) {
                    mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_select_on));
                } else {
                    mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_menu_on));
                }
            } else if (RoomUtils.isOpenPen && !RoomUtils.isOpenWipe) {
                mIvPen.setImageDrawable(getDrawable(R.drawable.room_icon_select));
                mIvMove.setImageDrawable(getDrawable(R.drawable.room_icon_move));
                mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_pen_on));
            } else if (!RoomUtils.isOpenPen && RoomUtils.isOpenWipe) {
                mIvPen.setImageDrawable(getDrawable(R.drawable.room_icon_pen));
                mIvMove.setImageDrawable(getDrawable(R.drawable.room_icon_select));
                mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_move_on));
            }
        } else {
            if (!RoomUtils.isOpenPen && !RoomUtils.isOpenWipe) {
                mIvPen.setImageDrawable(getDrawable(R.drawable.room_icon_pen));
                mIvMove.setImageDrawable(getDrawable(R.drawable.room_icon_move));
                if (RoomUtils.userRole == 1 || RoomUtils.isAuthorization) {
                    mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_select));
                } else {
                    mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_menu));
                }
            } else if (RoomUtils.isOpenPen && !RoomUtils.isOpenWipe) {
                mIvPen.setImageDrawable(getDrawable(R.drawable.room_icon_select));
                mIvMove.setImageDrawable(getDrawable(R.drawable.room_icon_move));
                mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_pen));
            } else if (!RoomUtils.isOpenPen && RoomUtils.isOpenWipe) {
                mIvPen.setImageDrawable(getDrawable(R.drawable.room_icon_pen));
                mIvMove.setImageDrawable(getDrawable(R.drawable.room_icon_select));
                mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_move));
            }
        }
    }

    /**
     * 垂直方向展开动画
     */
    private void inMenuAnimY(View view) {
        // The item starts at the main button's vertical offset and slides to its layout place
        // while growing from 10% to full size in 300 ms. Example: main at y 900 and item at y 700
        // start the item 200 px lower.
        view.setVisibility(View.VISIBLE);
        int[] location1 = new int[2];
        mIvMain.getLocationOnScreen(location1);
        int[] location2 = new int[2];
        view.getLocationOnScreen(location2);
        int Y = location1[1] - location2[1];
        TranslateAnimation translateAnimations = new TranslateAnimation(0, 0, Y, 0);
        ScaleAnimation mScaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                view.getWidth() / 2, view.getHeight() / 2);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(mScaleAnimation);
        animationSet.addAnimation(translateAnimations);
        animationSet.setDuration(300);
        view.startAnimation(animationSet);
        view.startAnimation(animationSet);
    }

    /**
     * 水平方向展开动画
     */
    private void inMenuAnimX(View view) {

        // Horizontal version: the item starts at the main button's x offset and slides and grows
        // into place over 300 ms.
        view.setVisibility(View.VISIBLE);
        int[] location1 = new int[2];
        mIvMain.getLocationOnScreen(location1);
        int[] location2 = new int[2];
        view.getLocationOnScreen(location2);
        int X = location1[0] - location2[0];
        TranslateAnimation translate = new TranslateAnimation(X, 0, 0, 0);
        ScaleAnimation mScaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                view.getWidth() / 2, view.getHeight() / 2);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(mScaleAnimation);
        animationSet.addAnimation(translate);
        animationSet.setDuration(300);
        view.startAnimation(animationSet);
        view.startAnimation(animationSet);
    }

    /**
     * 垂直方向收回动画
     */
    private void outMenuAnimY(View view) {

        // Reverse of inMenuAnimY: the item moves toward the main button while shrinking to 10%.
        int[] location1 = new int[2];
        mIvMain.getLocationOnScreen(location1);
        int[] location2 = new int[2];
        view.getLocationOnScreen(location2);
        int Y = location1[1] - location2[1];
        TranslateAnimation translateAnimations = new TranslateAnimation(0, 0, 0, Y);
        ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f,
                view.getWidth() / 2, view.getHeight() / 2);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(mScaleAnimation);
        animationSet.addAnimation(translateAnimations);
        animationSet.setDuration(300);
        view.startAnimation(animationSet);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden and its animation cleared at the end, so it does not snap
                // back to its layout place.
                view.setVisibility(View.INVISIBLE);
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * 水平方向收回动画
     */
    private void outMenuAnimX(View view) {

        // Horizontal version of the collapse: the item moves to the main button's x offset while
        // shrinking.
        int[] location1 = new int[2];
        mIvMain.getLocationOnScreen(location1);
        int[] location2 = new int[2];
        view.getLocationOnScreen(location2);
        int X = location1[0] - location2[0];
        TranslateAnimation translate = new TranslateAnimation(0, X, 0, 0);
        ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f,
                view.getWidth() / 2, view.getHeight() / 2);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(mScaleAnimation);
        animationSet.addAnimation(translate);
        animationSet.setDuration(300);
        view.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    //根据画笔和擦除状态设置白板模式
    private void setWebViewStatus() {
        // Only role 1 or authorized users change the drawing mode; with both flags off the views
        // go to edit mode.
        if (RoomUtils.userRole == 1 || RoomUtils.isAuthorization) {
            if (RoomUtils.isOpenWipe == false && RoomUtils.isOpenPen == false) {
                openEdit();
            } else if (RoomUtils.isOpenWipe == false && RoomUtils.isOpenPen == true) {
                openPen();
            } else if (RoomUtils.isOpenWipe == true && RoomUtils.isOpenPen == false) {
                openWipe();
            }
        }

    }

    //打开批注
    private void openPen() {
        // Types 0 and 1, the whiteboard and documents, are the drawable ones; media and video
        // types are skipped. The line width is set to 1 after pen mode is entered.
        List<WebviewBean> list = MultipleView.list;
        if (list != null && list.size() != 0) {
            for (WebviewBean bean : list) {
                if (bean.getType() == 0 || bean.getType() == 1) {
                    bean.getMultipleWebview().webView.loadUrl("javascript:bukaPen()");
                    bean.getMultipleWebview().webView.loadUrl("javascript:bukaLineWidth(1)");
                }
            }
        }
        rlMoveWhite.openPen();
    }

    //关闭画笔
    private void closePen() {
        // Leaves drawing mode on every drawable page and on the movable board.
        List<WebviewBean> list = MultipleView.list;
        if (list != null && list.size() != 0) {
            for (WebviewBean bean : list) {
                if (bean.getType() == 0 || bean.getType() == 1) {
                    bean.getMultipleWebview().webView.loadUrl("javascript:bukaClose()");
                }

            }
        }
        rlMoveWhite.closePen();
    }

    //开启擦除
    private void openWipe() {
        // Switches every drawable page and the movable board to wipe mode.
        List<WebviewBean> list = MultipleView.list;
        if (list != null && list.size() != 0) {
            for (WebviewBean bean : list) {
                if (bean.getType() == 0 || bean.getType() == 1) {
                    bean.getMultipleWebview().webView.loadUrl("javascript:bukaWipe()");
                }

            }
        }
        rlMoveWhite.openWipe();
    }

    //开启编辑模式
    private void openEdit() {
        // Edit mode is what setWebViewStatus uses when neither pen nor wipe is on.
        List<WebviewBean> list = MultipleView.list;
        if (list != null && list.size() != 0) {
            for (WebviewBean bean : list) {
                if (bean.getType() == 0 || bean.getType() == 1) {
                    bean.getMultipleWebview().webView.loadUrl("javascript:bukaEdit()");
                }
            }
        }
        rlMoveWhite.openEdit();
    }


    /**
     * 聊天区域展开动画
     */
    private void openChat() {
        // Slides the chat panel in from 300 dp to the left over 500 ms; the icons swap and the
        // panel is marked visible when it ends.
        AnimationSet animationSets = new AnimationSet(true);
        TranslateAnimation translateAnimations = new TranslateAnimation(
                -UIUtil.dip2px(context, 300), 0, 0, 0);
        translateAnimations.setDuration(500);
        animationSets.addAnimation(translateAnimations);
        rlChat.startAnimation(animationSets);
        animationSets.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivChatOpen.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivChatOpen.setVisibility(View.INVISIBLE);
                ivChatClose.setVisibility(View.VISIBLE);
                rlChat.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 聊天区域收起动画
     */
    private void closeChat() {
        // Slides the panel 300 dp to the left over 500 ms; it is kept visible during the slide and
        // hidden at the end.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimations = new TranslateAnimation(0, -UIUtil.dip2px(context, 300), 0, 0);
        translateAnimations.setDuration(500);
        animationSet.addAnimation(translateAnimations);
        rlChat.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rlChat.setVisibility(View.VISIBLE);
                ivChatClose.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivChatOpen.setVisibility(View.VISIBLE);
                ivChatClose.setVisibility(View.INVISIBLE);
                rlChat.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * 切换本地摄像头
     *
     * @param type 类型：true：前置。false:后置
     */
    private void changePublishCamera(boolean type) {
        // Needs the own tile for the video id; returns quietly when this client is not publishing
        // a tile.
        VideoView video = mUserVideoMap.get(mUserId);
        if (null == video) {
            return;
        }
        if (BukaSDKManager.getMediaManager() != null) {
            BukaSDKManager.getMediaManager().switchCamera(video.vid, type ? mFrontCameraId : mBackCameraId);
        }
    }


    //展示输入框
    private void showInputMsgDialog() {

        // The dialog and its send listener are built once; later sends read isSpeak and the role
        // at send time.
        if (mInputDialog == null) {
            mInputDialog = new InputTextDialog(this, R.style.InputDialog, mLoginRoomBean.getRoom_id(), mLoginRoomBean.getRole());
            mInputDialog.setmOnTextSendListener(new InputTextDialog.OnTextSendListener() {
                //发送弹幕
                @Override
                public void onTextSend(String msg, boolean tanmuOpen) {
                    if (TextUtils.isEmpty(msg)) {
                        Toast.makeText(context, R.string.NinHuanMeiYouShuRuNeiRong, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //自己被禁言
                    if (RoomUtils.userRole != 1) {
                        if (isSpeak) {
                            Toast.makeText(context, R.string.NinYiBieJinYan, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    BukaSDKManager.getChatManager().sendBroadcastChat(msg, new ReceiptListener<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                        }

                        @Override
                        public void onError(Object o) {
                            if (o != null) {
                                BukaPushLogUtil.RPC_Chat_Broadcast(context, courseEntity, o.toString());
                            }
                        }
                    });

                }
            });
        }

        // The window is stretched to full width and the keyboard shown each time the dialog opens.
        WindowManager.LayoutParams lp = mInputDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mInputDialog.getWindow().setAttributes(lp);
        mInputDialog.setCancelable(true);
        mInputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        mInputDialog.show();
    }

    /**
     * 设置弹框
     */
    private void showSettingDialog() {

        if (mSettingDialog == null) {
            RoomSettingDialog.CheckedChangeListener mListener = new RoomSettingDialog.CheckedChangeListener() {

                @Override
                public void onCheckedChangeView(View view, boolean isCheck) {
                    int viewId = view.getId();
                    if (viewId == R.id.sb_video) {//开启或关闭视频
                        // Switching video while publishing with audio on stops the whole publish;
                        // on success the own tile is removed and publish(1) starts again with the
                        // new flags.
                        isStartVideo = isCheck;
                        if (isSuccessPublish == true && isStartVoice == true) {
                            VideoView video = mUserVideoMap.get(mUserId);
                            if (null == video) {
                                return;
                            }
                            BukaSDKManager.getMediaManager().stopPulish(video.aid, video.vid, new ReceiptListener<SurfaceViewRenderer>() {
                                @Override
                                public void onSuccess(SurfaceViewRenderer surfaceViewRenderer) {
                                    LogUtil.i("hwk", "stopPulish onSuccess");
                                    if (mUserVideoMap != null && mUserVideoMap.containsKey(mSelfUser.getUser_id())) {
                                        mLlUsers.removeVideo(mUserVideoMap.get(mSelfUser.getUser_id()));
                                        mUserVideoMap.remove(mSelfUser.getUser_id());
                                        publish(1);
                                    }
                                }

                                @Override
                                public void onError(Object o) {
                                    LogUtil.i("hwk", "stopPulish onError");
                                    if (o != null) {
                                        BukaPushLogUtil.RPC_Delete_Media_Status(context, courseEntity, o.toString());
                                    }
                                }
                            });
                        }
                        // Both off is not allowed: the dialog is told to revert and the video flag
                        // is forced back to true.
                        if (isStartVideo == false && isStartVoice == false) {
                            mSettingDialog.setViewType(2);
                            isStartVideo = true;

                        }
                    } else if (viewId == R.id.sb_audio) {
                        isStartVoice = isCheck;
                        // Switching audio while video is on only starts or stops the own audio
                        // stream, keyed by the own tile's aid.
                        if (isSuccessPublish == true && isStartVideo == true) {
                            VideoView video = mUserVideoMap.get(mUserId);
                            if (null == video) {
                                return;
                            }

                            if (isCheck == true) {
                                BukaSDKManager.getMediaManager().startAudioPublish(video.aid);
                            } else {
                                BukaSDKManager.getMediaManager().stopAudioPublish(video.aid);
                            }
                        }

                        // Same rule as for video: turning off the last source is reverted and
                        // audio forced back on.
                        if (isStartVideo == false && isStartVoice == false) {
                            mSettingDialog.setViewType(3);
                            isStartVoice = true;
                        }

                    } else if (viewId == R.id.rb_front) {
                        // Camera switches act only on the checked button, so the unchecking of the
                        // other one does nothing.
                        if (isCheck) {
                            changePublishCamera(true); // 切换前置。
                        }
                    } else if (viewId == R.id.rb_after) {
                        if (isCheck) {
                            changePublishCamera(false); // 切换后置
                        }
                    }
                }

                //结束互动
                @Override
                public void onExitClick() {
                    LogUtil.e(TAG, "Exit Room");
                    showDialogCrossScreen();
                }
            };
            // Built once with the device's camera count and front-camera presence.
            mSettingDialog = new RoomSettingDialog(context, mListener);
            mSettingDialog.setCameraNum(mCameraNum, mHasFrontCamera);
        }
        mSettingDialog.show();
    }

    /**
     * 文档文件弹框
     */
    private void showDocFileDialog() {
        // A new folder pop is built on each open, with the current user and room.
        mFolderPop = new FolderPopH5(this, folderItemClickCallback, mUserId, String.valueOf(mLoginRoomBean.getRoom_id()));
        mFolderPop.showPop(mLlUsers);
    }

    private void showUsersDialog() {
        // Every SDK-known user not yet listed, except role 4, is added with the room flags and a
        // non-null privilege. The first role-1 user is then moved to the top.
        List<User> users = BukaSDKManager.getUserManager().getUserArr();
        RoomUserExtendEntity roomUserBean;
        for (User user : users) {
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
                    mRoomUsers.remove(i);
                    mRoomUsers.add(0, userBean);
                    break;
                }
            }
        }
        if (mUserManagerPop == null) {
            // The pop is built once with mRoomUsers; later calls pass the same list object again
            // with the current count.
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
        // The dialog is shown only while the activity is not finishing.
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
        // Built once with photoCallBack, which uploads the chosen file.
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
        // Sends the file as a multipart "file" part on the io scheduler and handles the reply on
        // the main thread. A body with an error code shows its message when non-zero; any other
        // body is treated as the image URL. The loading dialog is closed after either outcome.
        final File file = new File(filePath);
        MediaType imageType = MediaType.parse("image/*");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody fileBody = RequestBody.create(imageType, file);
        builder.addFormDataPart(
                "file",
                file.getName(),//filename
                fileBody);
        RequestBody requestBody = builder.build();
        showLoadingDialog(getString(R.string.ShangQuanZhong));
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
                        // A reply carrying an error code is parsed as BaseResult; one with
                        // errorcode 0 is neither shown nor inserted.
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
        // Removes the tile from the layout and the map and stops its playback; nothing happens
        // when the user has no tile.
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
                // Every network type change is only logged; it does not change room state.
                BukaPushLogUtil.Network_Listener(context, courseEntity, netType);
            }
        });
        // The receivers registered here must be released in unRegisterConnection, or the
        // activity's receivers leak.
        registerReceiver(mConnectionReceiver, filter);

        mHeadsetPlugReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.HeadsetPlugListener() {
            @Override
            public void onHeadsetPlug(boolean isPlug) {
                // The media manager is checked for null because this receiver may fire outside a
                // room session.
                if (BukaSDKManager.getMediaManager() != null) {
                    if (isPlug) {
                        BukaSDKManager.getMediaManager().microSpeaker(InteractionActivity.this);
                    } else {
                        BukaSDKManager.getMediaManager().loudSpeaker(InteractionActivity.this);
                    }
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Bluetooth headset connection changes go to the same listener as wired plug events.
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        registerReceiver(mHeadsetPlugReceiver, intentFilter);
        // The destroy-app receiver listens for the action that onSessionOff broadcasts.
        registerReceiver(mDestoryAppReceiver, new IntentFilter("action_destory_app"));
    }

    /**
     * 解除绑定
     */
    private void unRegisterConnection() {
        // The destroy-app receiver is unregistered together with the headset receiver because all
        // three are registered in registerConnection.
        if (mConnectionReceiver != null) {
            unregisterReceiver(mConnectionReceiver);
        }
        if (mHeadsetPlugReceiver != null) {
            unregisterReceiver(mHeadsetPlugReceiver);
            unregisterReceiver(mDestoryAppReceiver);
        }
    }


    /**
     * 设置屏幕监听
     */
    private void setScreenListener() {
        //监听屏幕状态
        screenListener = new ScreenListener(context);
        // ConstantUtil.isScreenOn is set true when the screen turns off or on onStop, and false on
        // unlock, onRestart or onDestroy; other code reads that static.
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.e("hwk", "屏幕打开了");
            }

            @Override
            public void onScreenOff() {
                Log.e("hwk", "屏幕关闭了");
                ConstantUtil.isScreenOn = true;
            }

            @Override
            public void onUserPresent() {
                Log.e("hwk", "解锁了");
                ConstantUtil.isScreenOn = false;
            }
        });
    }

    private void addUserVideo(final RoomUserExtendEntity roomUserInfoBean, SurfaceViewRenderer surfaceViewRenderer, boolean noVideo, long aid, long vid) {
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
        // New and reused tiles take the layout type currently in effect.
        userVideo.setVideoLayoutType(mLlUsers.getVideoLayoutType());
        if (surfaceViewRenderer == null) {
            SurfaceViewRenderer surfaceView = new SurfaceViewRenderer(this);
            // Without a given renderer a fresh one is made on the shared EGL context, with
            // aspect-fit scaling and no mirroring.
            surfaceView.init(bkrtc_impl.GetInstance().Egl().getEglBaseContext(), null);
            surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            surfaceView.setMirror(false);
            surfaceView.requestLayout();
            userVideo.addSurfaceView(surfaceView, mVideoWidth, mVideoHeight);
        } else {
            userVideo.addSurfaceView(surfaceViewRenderer, mVideoWidth, mVideoHeight);
        }

        //仅音频时显示无视频状态
        userVideo.showNoVideo(noVideo);

        //获取用户拓展信息，设置背景视频
        final VideoView view = userVideo;
        // The user's latest privilege is fetched to set the tile's video-hide and mute state; a
        // failure there leaves the tile as it is.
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

        // The tile is put in the map even while the activity is finishing, but added to the layout
        // only otherwise.
        mUserVideoMap.put(roomUserInfoBean.getUser_id(), userVideo);
        if (context != null && !isFinishing()) {

            mLlUsers.addVideoView(userVideo);

            //在划线模式下，需要恢复小窗口视频操作
            if (RoomUtils.isRecoverVideo) {
                String videoKey = aid + "_" + vid;
                int videoType = RoomUtils.judgeVideoType(videoKey);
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
        // Plays the stream and shows it in multipleView as type 2 with id RoomUtils.OBS_VIDEO; in
        // either full mode only the full window gets it.
        BukaSDKManager.getMediaManager().startPlay(stream.getAid(), stream.getVid(), new ReceiptListener<SurfaceViewRenderer>() {
            @Override
            public void onSuccess(SurfaceViewRenderer surfaceViewRenderer) {
                WebviewBean webviewBean = new WebviewBean();
                webviewBean.setSurfaceViewRenderer(surfaceViewRenderer);
                webviewBean.setType(2);
                webviewBean.setId(RoomUtils.OBS_VIDEO);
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
        // Stops playback and removes the second stream from multipleView.
        BukaSDKManager.getMediaManager().stopPlay(stream.getAid(), stream.getVid(), null);
        multipleView.removeObsVideo();
    }

    /**
     * 增加流
     *
     * @param statusBean status
     */
    private void addStream(Status statusBean) {
        // Statuses from the own session are skipped, and a status must carry both stream info and
        // user extend. Teacher streams of content type 3 go to the document area. Other streams
        // are played as tiles, and the publisher's entry gets audio on and authorization 0.
        if (TextUtils.isEmpty(RoomUtils.mySessionId))
            return;
        String distSession = statusBean.getSession_id();
        LogUtil.e(TAG, "onStatusAdd:" + statusBean.getSession_id() + " \n extend: " + statusBean.getStatus_extend());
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
                            // Example: hasAudio true and hasVideo false give 1; true and true give
                            // 3.
                            if (streamInfoEntity.isHasAudio() && streamInfoEntity.isHasVideo()) {
                                streamInfo = 3;
                            } else if (!streamInfoEntity.isHasAudio() && streamInfoEntity.isHasVideo()) {
                                streamInfo = 2;
                            } else if (streamInfoEntity.isHasAudio() && !streamInfoEntity.isHasVideo()) {
                                streamInfo = 1;
                            }

                            // noVideo is true only for an audio-only stream, so its tile shows the
                            // no-video state.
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

        // Mirror of addStream for removal. The own session is skipped, and the publisher's entry
        // gets audio off, authorization 0 and mute 1.
        if (TextUtils.isEmpty(RoomUtils.mySessionId))
            return;
        LogUtil.e(TAG, "onStatusDelete" + statusBean.getSession_id() + " \n extend: " + statusBean.getStatus_extend());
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
                removeVideoAndStream(roomUserBean.getUser_id());
                int distPosition = getRoomUserPosition(roomUserBean.getUser_id(), roomUserBean.getSession_id());
                if (distPosition != -1) {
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
        // From API 23 on, every permission not yet granted is requested in one call with request
        // code 100.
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


    public void roomBack() {
        // Leaving and finishing the screen, the path used by kick-out, failed login and the exit
        // dialogs.
        roomBack(true);
    }

    /**
     * @param isFinish true 表示结束界面
     *                 false 表示登出并断开连接
     */
    public void roomBack(boolean isFinish) {
        // Order: delete cache files, stop played and published streams, broadcast RPC 1020, remove
        // the six listeners, clear static room data, log out, then finish or disconnect.
        ConstantUtil.isRemoveConnectListener = false;
        showLoadingDialog(getString(R.string.TuiChuKeTangZhong));
        BukaPushLogUtil.User_Out(this.context,courseEntity);
        // The cutoff is the current time, so every cache file modified before this call is
        // deleted.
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
                // Teacher second streams are stopped and removed from the document area instead of
                // the tile handling.
                if (infoEntity.getContentType() == 3 && userExtendEntity.getRole() == 1) {
                    delTeacherSecondVideo(infoEntity);
                    continue;
                }


                if (mUserVideoMap != null && mUserVideoMap.containsKey(userExtendEntity.getUser_id())) {
                    // The own stream is stopped with stopPublish without ids; other users' tiles
                    // are removed and their playback stopped.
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
            // Without an own video view (not shown yet, or removed by 1006) there is nothing to
            // stop here, and the room is still left below.
            if (null != videoView) {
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


        // Listeners are removed before the static room data is cleared and before logout.
        BukaSDKManager.getRpcManager().removeListener(mRpcListener);
        BukaSDKManager.getStatusManager().removeListener(mStatusListener);
        BukaSDKManager.getUserManager().removeListener(mUserListener);
        BukaSDKManager.getChatManager().removeListener(mChatListener);
        BukaSDKManager.getConnectManager().removeListener(mConnectListener);
        BukaSDKManager.getPkgManager().removeListener(mPkgListener);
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

        closeLoadingDialog();

        // false keeps the screen open but clears the saved login and disconnects, used when
        // another device has logged in.
        if (isFinish) {
            finish();
        } else {
            SPUtil.logout(this.context);
            BukaSDKManager.getConnectManager().disconnect();
        }
    }

    /**
     * 删除指定文件夹下修改时间早于 cutoffTime 的文件
     *
     * @param dir
     * @param cutoffTime
     * @return 删除的文件数量
     */
    private int clearCacheFolder(File dir, long cutoffTime) {
        // Returns how many files and directories were deleted. An exception while scanning stops
        // work on that directory and keeps the count so far.
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    // first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, cutoffTime);
                    }
                    // then delete the files and subdirectories in this dir
                    // only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < cutoffTime) {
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
        // Volume keys change the music stream with the system UI shown. Back opens the exit flow
        // and returns false without calling super; other keys go to the default handling.
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                handled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                handled = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                showDialogCrossScreen();
                handled = false;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * 学生退出时显示评价弹框
     */
    private void showStudentOutroomPop() {
        // Closing the pop clears the exit guard; cancelling or finishing the appraisal leaves the
        // room.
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
        // Roles 1 and 4 get a confirm dialog; other roles get the appraisal pop.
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
        // Matches by user id only; an empty list gives false.
        boolean isContain = false;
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
        // Returns the current index by user id, or -1. When the user is missing it starts a fetch
        // by sessionId that later adds the user with the room flags and the teacher moved first;
        // this call still returns -1.
        boolean containsUser = judgeContainUser(userId);
        int position = -1;
        if (!containsUser) {
            BukaSDKManager.getUserManager().getUser(sessionId, new ReceiptListener<User>() {
                @Override
                public void onSuccess(User user) {
                    RoomUserExtendEntity userExtendEntity = mGson.fromJson(compatibleOldVersion(user.getUser_extend()), RoomUserExtendEntity.class);
                    userExtendEntity.setSession_id(user.getSession_id());
                    userExtendEntity.setAllSpeakStatus(isRoomSpeak);
                    userExtendEntity.setAllMuteStatus(isRoomMute);
                    PrivilegeEntity privilege = userExtendEntity.getPrivilege();
                    if (privilege == null) {
                        privilege = new PrivilegeEntity();
                    }
                    userExtendEntity.setPrivilege(privilege);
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
        // The loop breaks right after removing, so the for-each iterator is not advanced after the
        // list changed.
        if (mRoomUsers == null || mRoomUsers.size() == 0) return;

        for (RoomUserExtendEntity roomUserExtendEntity : mRoomUsers) {
            if (roomUserExtendEntity.getUser_id().equals(entity.getUser_id())) {
                mRoomUsers.remove(roomUserExtendEntity);
                break;
            }
        }
    }

    /**
     * <p>介绍：用户管理弹框显示时更新用户信息 </p>
     * <p>参数：isSort 是否需要排序</p>
     */
    private void updateUserPop(boolean isSort) {
        // Pushes the list to the pop only while it shows; isSort asks the pop to reorder.
        if (mUserManagerPop != null && mUserManagerPop.isShow) {
            mUserManagerPop.updateAdapter(mRoomUsers, isSort);
        }
    }

    /**
     * 设置全员禁言
     */
    private void setRoomSpeakStatus(final boolean roomSpeakStatus) {
        // The server call comes first: the local flags, list rows, chat line and RPC 1016 change
        // only after errorcode 0. An empty reply toasts; other codes show the localized message.
        showLoadingDialog(getString(R.string.QingQiuZhong));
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
                                       BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                                       if (baseResult.getErrorcode() == 0) {
                                           isRoomSpeak = roomSpeakStatus;
                                           isSpeak = isRoomSpeak;
                                           addSystemChat();


                                           for (RoomUserExtendEntity roomUser : mRoomUsers) {
                                               roomUser.setAllSpeakStatus(isRoomSpeak);
                                           }

                                           updateUserPop(false);

                                           RoomSpeakInfo info = new RoomSpeakInfo();
                                           info.setRoom_speak(isRoomSpeak ? 1 : 0);

                                           // Other clients read room_speak from this body in case
                                           // 1016; role 1 clients ignore it.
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

    /**
     * <p>介绍：房间禁言状态修改时在聊天列表中添加系统消息 </p>
     */
    private void addSystemChat() {
        // The text depends on isSpeak, so callers must update it first.
        String speakTip = isSpeak ? getString(R.string.msg01_JinYanZhong) : getString(R.string.msg02_JieChuJinYan);
        Chat sysChat = new Chat();
        sysChat.setSend_session_id("-1"); //系统消息
        sysChat.setMessage(speakTip);
        addChat(sysChat);
    }

    /**
     * <p>介绍：添加聊天消息，聊天适配器不存在时先初始化聊天列表 </p>
     */
    private void addChat(Chat chat) {
        // The first message creates the adapter, and is dropped when the own session id is still
        // unknown. Each added message scrolls the list to its last item.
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
        // Checks the SDK's known users by session id; an unknown sender is fetched, and the
        // message is added only when that fetch succeeds.
        boolean hasUser = false;
        for (User user : BukaSDKManager.getUserManager().getUserArr()) {
            if (user.getSession_id().equals(chat.getSend_session_id())) {
                hasUser = true;
                break;
            }
        }
        if (!hasUser) {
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
        // Only request code 100 with a non-empty result is examined.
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
        // Entry and leave lines are written only for sdk codes 2 to 5 and only on a role-1 client;
        // other codes write nothing.
        switch (sdkCode) {
            case 2:
            case 3:
            case 4:
            case 5:
                if (RoomUtils.userRole == 1) {
                    Chat sysChat = new Chat();
                    sysChat.setSend_session_id("-1"); //系统消息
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

    /**
     * Like setRoomSpeakStatus: on errorcode 0 every row gets the room mute, then RPC 4029 is
     * broadcast. This client's own audio is not changed here.
     */
    private void setRoomMuteStatus(final boolean roomMuteStatus) {
        showLoadingDialog(getString(R.string.QingQiuZhong));
        ABukaApiClient.roomAuthorityManage(Long.valueOf(mLoginRoomBean.getRoom_id()), 0, mUserId, "room_mute", roomMuteStatus ? 1 : 0, mUserId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        closeLoadingDialog();
                    }
                }).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String body) throws Exception {
                if (body == null) {
                    LogUtil.e(TAG, "setRoomSpeakStatus == null");
                    Toast.makeText(context, getString(R.string.JieKouFanHuiNull_ChongShi), Toast.LENGTH_SHORT).show();
                } else {
                    BaseResult baseResult = JSON.parseObject(body, BaseResult.class);
                    if (baseResult.getErrorcode() == 0) {
                        isRoomMute = roomMuteStatus;
                        isMute = isRoomMute;
                        for (RoomUserExtendEntity roomUser : mRoomUsers) {
                            roomUser.setAllMuteStatus(isRoomMute);
                            PrivilegeEntity privilege = roomUser.getPrivilege();
                            if (privilege == null) {
                                privilege = new PrivilegeEntity();
                            }
                            privilege.setPerson_mute(isRoomMute ? 1 : 0);
                            roomUser.setPrivilege(privilege);
                        }
                        updateUserPop(false);

                        JSONObject object = new JSONObject();
                        // Example body: room mute on gives {"room_mute":1}; other clients read it
                        // in case 4029.
                        object.put("room_mute", !isRoomMute ? 0 : 1);
                        BukaSDKManager.getRpcManager().sendBroadcastRpc(object.toString(), 4029L, 0,
                                new ReceiptListener<Object>() {
                                    @Override
                                    public void onSuccess(Object o) {

                                    }

                                    @Override
                                    public void onError(Object o) {
                                        if (o != null) {
                                            BukaPushLogUtil.RPC_Broadcast(context, courseEntity, o.toString());
                                        }
                                    }
                                });
                    } else {
                        showDialog(GetMessageInternationalUtils.getMessage(context, baseResult));
                    }
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                closeLoadingDialog();
                LogUtil.e(TAG, throwable.getLocalizedMessage());
                Toast.makeText(context, getString(R.string.GenGaiKeTangJinYanZhuangTaiShiBai_QinChongShi), Toast.LENGTH_SHORT).show();
                BukaPushLogUtil.roomAuthorityManage(context, throwable, Long.valueOf(mLoginRoomBean.getRoom_id()),
                        0, mUserId, "room_mute", roomMuteStatus ? 1 : 0, mUserId, courseEntity);
            }
        });
    }

    private void roomAuthorityQuery(final String roomId) {
        // Each courseproperty entry is a JSON string that may set room_speak or room_mute. Only
        // after all entries parse does registerRoom run, so login uses these flags. A JSON error
        // leaves the room; a null body or request error only toasts, and login does not start.
        ABukaApiClient.roomAuthorityQuery(Long.valueOf(roomId), mUserId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String body) throws Exception {
                        if (body == null) {
                            LogUtil.e(TAG, "getMyRoomSpeak == null");
                            Toast.makeText(context, getString(R.string.JieKouFanHuiNull_ChongShi), Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                RoomStatusResp roomStatusResp = mGson.fromJson(body, RoomStatusResp.class);
                                List<String> courseproperty = roomStatusResp.getCourseproperty();
                                for (String string : courseproperty) {
                                    JSONObject jsonObject = new JSONObject(string);
                                    if (jsonObject.has("room_speak")) {
                                        String room_speak = jsonObject.getString("room_speak");
                                        if (room_speak.equals("true") || room_speak.equals("false")) {
                                            isRoomSpeak = Boolean.valueOf(room_speak);
                                        } else {
                                            isRoomSpeak = Integer.valueOf(room_speak) == 1;
                                        }
                                        isSpeak = isRoomSpeak;
                                    } else if (jsonObject.has("room_mute")) {
                                        int room_mute = jsonObject.getInt("room_mute");
                                        isRoomMute = (room_mute == 1);
                                        isMute = isRoomMute;
                                    }
                                }
                                registerRoom();
                                checkRoomStatus();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(context, getString(R.string.GetKeTangZhuangTai_JieKouHuanHuiDataYiChang));
                                roomBack();
                                return;
                            }
                        }
                        closeLoadingDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        LogUtil.e(TAG, throwable.getLocalizedMessage());
                        Toast.makeText(context, R.string.GetKeTangZhuangTaiShiBai_QinChongShi, Toast.LENGTH_SHORT).show();
                        BukaPushLogUtil.roomAuthorityQuery(context, throwable, Long.valueOf(roomId),
                                mUserId, courseEntity);
                    }
                });
    }

    private void setCupAnim(final String userId) {
        // Three stages: grow from 0.1 to 1.8 in 350 ms, shrink to 1.0 in 350 ms, then shrink to 0
        // while moving to the user's tile over 1 second. The last stage runs only when the user
        // has a tile.
        final AnimationSet animationSetBig = new AnimationSet(true);
        ScaleAnimation scaleAnimaBig = new ScaleAnimation(0.1f, 1.8f, 0.1f, 1.8f, Animation.ABSOLUTE, ivCup.getWidth()/ 2, Animation.ABSOLUTE, ivCup.getHeight() / 2);
        scaleAnimaBig.setDuration(350);//设置动画持续时间
        animationSetBig.addAnimation(scaleAnimaBig);
        ivCup.startAnimation(animationSetBig);

        final AnimationSet animationSets = new AnimationSet(true);

        animationSetBig.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                ScaleAnimation scaleAnimaSmall = new ScaleAnimation(1.8f, 1.0f, 1.8f, 1.0f, Animation.ABSOLUTE, ivCup.getWidth() / 2, Animation.ABSOLUTE, ivCup.getHeight() / 2);
                scaleAnimaSmall.setDuration(350);
                animationSets.addAnimation(scaleAnimaSmall);
                ivCup.startAnimation(animationSets);
            }
        });

        animationSets.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                AnimationSet animationSets = new AnimationSet(true);
                // The final stage is built when the second one ends, so the tile position is read
                // at that moment.
                ScaleAnimation scaleAnimaSmall2 = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.ABSOLUTE, ivCup.getWidth() / 2, Animation.ABSOLUTE, ivCup.getHeight() / 2);
                scaleAnimaSmall2.setDuration(1000);
                animationSets.addAnimation(scaleAnimaSmall2);
                if (mUserVideoMap.containsKey(userId)) {
                    int[] userXY = getUserXY(userId);

                    TranslateAnimation translateAnimation = new TranslateAnimation(0, userXY[0], 0, userXY[1]);
                    translateAnimation.setDuration(1000);
                    animationSets.addAnimation(translateAnimation);
                    ivCup.startAnimation(animationSets);
                }

            }
        });
    }

    /**
     * Offset from the cup's center to a point 10 px inside the tile's bottom-right corner.
     * Example: tile at (100,200) sized 160x90, cup at (500,300) sized 40x40 give x =
     * 160-10+100-500-20 = -270 and y = 90-10+200-300-20 = -40.
     */
    private int[] getUserXY(String uid) {
        VideoView videoView = null;
        for (VideoView video : mLlUsers.videoViewList) {
            if (video.userId.endsWith(uid)) {
                videoView = video;
                break;
            }
        }
        int[] location = new int[2];

        int[] locationVideoView = new int[2];
        videoView.getLocationOnScreen(locationVideoView);

        int[] locationCup = new int[2];
        ivCup.getLocationOnScreen(locationCup);
        location[0] = (videoView.getWidth() - 10 + locationVideoView[0]) - locationCup[0] - ivCup.getWidth() / 2;
        location[1] = (videoView.getHeight() - 10 + locationVideoView[1]) - locationCup[1] - ivCup.getHeight() / 2;
        return location;
    }

    /**
     * Returns the extend JSON with a default privilege object, serialized by Gson, inserted when
     * the key is missing or its value is empty. Input that does not parse as a JSON object is
     * returned unchanged.
     */
    private String compatibleOldVersion(String userExtend) {
        try {
            JSONObject jsonObject = new JSONObject(userExtend);
            if (jsonObject.has("privilege")) {
                String privilege = jsonObject.getString("privilege");
                if (EmptyUtil.isEmpty(privilege)) {
                    PrivilegeEntity privilegeEntity = new PrivilegeEntity();
                    String s = new Gson().toJson(privilegeEntity, PrivilegeEntity.class);

                    JSONObject object = new JSONObject(s);
                    jsonObject.put("privilege", object);
                }
            } else {
                PrivilegeEntity privilegeEntity = new PrivilegeEntity();
                String s = new Gson().toJson(privilegeEntity, PrivilegeEntity.class);
                JSONObject object = new JSONObject(s);
                jsonObject.put("privilege", object);
            }
            userExtend = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userExtend;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen flag while the activity is not visible; onRestart clears it again.
        ConstantUtil.isScreenOn = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ConstantUtil.isScreenOn = false;
    }
}
