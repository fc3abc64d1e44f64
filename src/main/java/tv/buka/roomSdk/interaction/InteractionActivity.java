package tv.buka.roomSdk.interaction;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import tv.buka.roomSdk.R;
import tv.buka.roomSdk.base.RoomSdkBaseActivity;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.LoginRoomBean;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.receiver.ConnectionChangeReceiver;
import tv.buka.roomSdk.receiver.HeadsetPlugReceiver;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.ScreenListener;
import tv.buka.roomSdk.view.alertview.OnItemClickListener;
import tv.buka.roomSdk.view.multiple.DocTitleView;
import tv.buka.roomSdk.view.multiple.MoveWhiteRelativeLayout;
import tv.buka.roomSdk.view.multiple.MultipleView;
import tv.buka.roomSdk.view.room.AnswerDialog;
import tv.buka.roomSdk.view.room.FolderPopH5;
import tv.buka.roomSdk.view.room.InputTextDialog;
import tv.buka.roomSdk.view.room.PhotoChoicePop;
import tv.buka.roomSdk.view.room.RandomDialog;
import tv.buka.roomSdk.view.room.RoomSettingDialog;
import tv.buka.roomSdk.view.room.StudentOutroomPop;
import tv.buka.roomSdk.view.room.UserManagerPop;
import tv.buka.roomSdk.view.room.VideoView;
import tv.buka.roomSdk.view.room.VideoViewRelativeLayout;
import tv.buka.sdk.listener.ConnectListener;

/**
 * Interactive room screen. It is its own View.OnClickListener, so views registered with this
 * activity send their clicks to it.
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
    private DocTitleView docTitleView;
    /**
     * 随堂测发起器
     */
    private AnswerDialog mAnswerDialog;
    private CountdownView mCountdownView;
    private RandomDialog mRandomDialog;
    private RoomSettingDialog mSettingDialog;
    private InputTextDialog mInputDialog;
    private RelativeLayout rlParent;
    private VideoViewRelativeLayout mLlUsers;
    private MoveWhiteRelativeLayout rlMoveWhite;
    private MultipleView multipleView;
    private ImageView ivLoading;
    private ImageView ivChatClose;
    private ImageView ivChatOpen;
    private ImageView ivCup;
    private ImageView mIvFile;
    private ImageView mIvHand;
    private ImageView mIvMain;
    private ImageView mIvMove;
    private ImageView mIvPen;
    private ImageView mIvPhoto;
    private ImageView mIvSetting;
    private ImageView mIvUsers;
    private LinearLayout mLlSpeakNum;
    private TextView mTvRoomId;
    private TextView mTvSpeakNum;
    private RelativeLayout rlChat;
    private TextView tvChat;
    private RecyclerView mRecycler;
    private ChatAdapter mChatAdapter;
    /**
     * 视频音频显示相关
     */
    private Map<String, VideoView> mUserVideoMap;
    /**
     * 用户相关配置
     */
    private List<RoomUserExtendEntity> mRoomUsers = new LinkedList<>();
    private Map<String, RoomUserExtendEntity> mHandupUserMap;

    private RoomUserExtendEntity mSelfUser;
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
    private boolean isShowMenu = false;
    private static final int TIME_OUT = 500;
    private boolean isSuccessPublish = false;
    private boolean isStartVideo = true;
    private boolean isStartVoice = true;
    private boolean hasVideo = true;
    private boolean hasAudio = true;
    private boolean isSpeak = false;
    private boolean isMute = false;
    private boolean isRoomSpeak = false;
    private boolean isRoomMute = false;
    private int mRoomNum = 0;
    private int mCameraNum = 0;
    private int mFrontCameraId = 0;
    private int mBackCameraId = 0;
    private boolean mHasFrontCamera = false;
    private boolean mHasBackCamera = false;
    private boolean isStartVideoToast = false;
    private int mVideoWidth;
    private int mVideoHeight;
    private MediaPlayer mediaPlayer;
    private ScreenListener screenListener;

    /**
     * 无交互连接信息失败提示
     */
    private CountDownTimer mDisconnectedTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        // Runs 5000 ms after start(). onTick is empty, so the 1000 ms interval has no visible
        // effect and only this final step matters.
        @Override
        public void onFinish() {
            // The animation is detached before hiding, because a view that still has an animation
            // attached can keep drawing after it is set to GONE.
            ivLoading.setAnimation(null);
            ivLoading.setVisibility(View.GONE);
            showLoadingDialog(getString(R.string.connection_reconnect));
        }
    };
    /**
     * 连接监听信息
     */
    private ConnectListener mConnectListener = new ConnectListener() {
        @Override
        public void onSessionDisconnected() {
            LogUtil.e(TAG, "ConnectListener - onSessionDisconnected - ");
            loading();
            // Started after loading(), so the connection gets five seconds before the spinner is
            // hidden and the reconnect dialog takes its place.
            mDisconnectedTimer.start();
        }

        @Override
        public void onSessionConnected() {
            LogUtil.e(TAG, "ConnectListener - onSessionConnected - ");
        }

        @Override
        public void onSessionOff() {
            LogUtil.e(TAG, "ConnectListener - onSessionOff - ");
            // The room is left with false before the dialog appears. The dialog's button then only
            // closes it and broadcasts the action below.
            roomBack(false);
            // This dialog has a single click handler, so every item position takes the same path.
            showDialogListener(getString(R.string.other_login), new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    closeDialog();
                    // The action string must match the receiving filter exactly, so its spelling
                    // stays as written.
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
}
