package tv.buka.roomSdk.interaction;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;
import java.util.Map;
import tv.buka.roomSdk.R;
import tv.buka.roomSdk.base.RoomSdkBaseActivity;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.DocRpcEntity;
import tv.buka.roomSdk.entity.LoginRoomBean;
import tv.buka.roomSdk.pushlog.BukaPushLogBaseUtil;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.BukaUtil;
import tv.buka.roomSdk.util.ConstantUtil;
import tv.buka.roomSdk.util.EmptyUtil;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.util.UIUtil;
import tv.buka.roomSdk.view.StartClassPop;
import tv.buka.roomSdk.view.alertview.OnItemClickListener;
import tv.buka.roomSdk.view.multiple.DocTitleView;
import tv.buka.roomSdk.view.multiple.MoveWebviewBean;
import tv.buka.roomSdk.view.multiple.MoveWhiteRelativeLayout;
import tv.buka.roomSdk.view.multiple.MultipleView;
import tv.buka.roomSdk.view.multiple.WebviewBean;
import tv.buka.roomSdk.view.room.RandomDialog;
import tv.buka.roomSdk.view.room.VideoView;
import tv.buka.roomSdk.view.room.VideoViewRelativeLayout;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.listener.ReceiptListener;

public class InteractionActivity extends RoomSdkBaseActivity implements View.OnClickListener {
    private Context context;
    private Map<String, VideoView> mUserVideoMap;//用户
    private CourseEntity courseEntity;
    private LoginRoomBean mLoginRoomBean;

    /**
     * Both start on; only hasCamera turns video off.
     */
    private boolean isStartVideo = true, isStartVoice = true;
    private int mCameraNum = 0, mFrontCameraId = 0, mBackCameraId = 0;
    private boolean mHasFrontCamera = false, mHasBackCamera = false;
    private String mUserId;

    private VideoViewRelativeLayout mLlUsers;
    private MultipleView multipleView;
    private MoveWhiteRelativeLayout rlMoveWhite;
    private RecyclerView mRecycler;
    private RelativeLayout rlParent;
    private TextView mTvRoomId;
    private LinearLayout mLlSpeakNum;
    private TextView mTvSpeakNum;
    private ImageView mIvMove, mIvPen, mIvSetting, mIvHand, mIvUsers, mIvFile, mIvPhoto, mIvMain, ivCup, ivLoading, ivChatOpen, ivChatClose;

    private RelativeLayout rlChat;
    private TextView tvChat;
    private CountdownView mCountdownView;
    private MediaPlayer mediaPlayer;

    private AudioManager mAudioManager;
    private int mVideoHeight, mVideoWidth;
    private DocTitleView docTitleView;

    private RandomDialog mRandomDialog;

    private void initView() {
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
                        // Pressing sends broadcast 1004 at once; failures are logged only when the
                        // SDK passes a non-null error message.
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
                        countDownTimer.start();
                        break;
                }
                // Returning true consumes the whole gesture, so ACTION_UP is delivered here and
                // the release broadcast is sent.
                return true;
            }
        });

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
        initView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        //常亮，不黑屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //获取房间信息
        mLoginRoomBean = (LoginRoomBean) getIntent().getSerializableExtra("room_login_info");
        // With no login info the activity finishes and none of the setup below runs.
        if (EmptyUtil.isEmpty(mLoginRoomBean)) {
            finish();
        } else {
            mUserId = mLoginRoomBean.getUserId();
            courseEntity = (CourseEntity) getIntent().getParcelableExtra("CourseEntity");
            // The context field must already be assigned, since the logger here and
            // getSystemService below both use it.
            BukaPushLogBaseUtil.getMediaLog(context, courseEntity);

            // result[0] is used as the width and result[1] as the height, and the layout is
            // centred in its parent.
            int[] result = UIUtil.getWidthAndHeightToSize(this);
            RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(result[0], result[1]);
            vlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlParent.setLayoutParams(vlp);

            mRecycler.setLayoutManager(new LinearLayoutManager(this));

            // MediaPlayer.create returns null when the player cannot be created.
            mediaPlayer = MediaPlayer.create(this, R.raw.cup);
            mGson = new Gson();
            mUserVideoMap = new ArrayMap<>();

            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // This mode changes the device audio routing, not just this activity.
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            mVideoWidth = RoomUtils.getDefaultVideoWidth(context);
            mVideoHeight = RoomUtils.getDefaultVideoHeight(context);
            mRandomDialog = new RandomDialog(context);

            // userRole is static in RoomUtils, so it must be set here before checkRoomStatus and
            // other room code read it.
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
        if (RoomUtils.userRole != 1) {
            int roomsStatus = mLoginRoomBean.getRoomsStatus();
            long countDownTime = mLoginRoomBean.getCountDownTime();

            // Role 1 never sees these prompts. Status 0 or 1 shows the start pop with the
            // countdown, status 3 offers the two-button dialog, and any other status shows
            // nothing.
            if (roomsStatus == 0 || roomsStatus == 1) {
                new StartClassPop(this, countDownTime).showPop(multipleView);
            }
            if (roomsStatus == 3) {
                showDoubleBtnDialog(getString(R.string.kanhuifang), getString(R.string.QuXiao), getString(R.string.kechengyijiesu), new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        closeDoubleBtnDialog();
                        // Only position 0 opens the other screen; any other choice just closes the
                        // dialog.
                        if (position == 0) {
                            Intent intent = new Intent();
                            // The target is resolved by package and class name, so that app must
                            // be installed for the launch to work.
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
        String url = addSavePen(ConstantUtil.WHITE_BOARD, String.valueOf(mLoginRoomBean.getRoom_id()), RoomUtils.WIHTE_DOC_ID);
        // The whiteboard is looked up by its URL, so setFound is called instead of adding a second
        // view with the same address.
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
        WebviewBean webviewBean = multipleView.judgeWebviewExist(mUrl);
        if (EmptyUtil.isEmpty(webviewBean)) {
            String url = null;
            // Types 3 and 4 keep their URL unchanged; every other type goes through addSavePen
            // with the room id and document id.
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
            // In the first full mode the title bar is rebuilt and shown as well, so it lists the
            // new view.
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
        // When the message carries the hide flag, only the visibility changes and docRpc is not
        // read.
        if (BukaUtil.isHasMoveWhiteHide(msg)) {
            rlMoveWhite.hideMoveWhite(BukaUtil.isHideMoveWhite(msg));
        } else {
            // Every other call adds a new movable view without looking for one with the same URL.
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
            String url = addSavePen(docRpc.getUrl(), String.valueOf(mLoginRoomBean.getRoom_id()), id);
            webviewBean = new WebviewBean();
            webviewBean.setName(docRpc.getDocName());
            webviewBean.setUrl(url);
            // Incoming type 3 is split by the media flag: audio stays 3 and anything else becomes
            // 4. This branch therefore needs getMedia() to be non-null.
            if (type == 3) {
                boolean audio = docRpc.getMedia().isAudio();
                webviewBean.setType(audio ? 3 : 4);
            } else {
                webviewBean.setType(type);
            }

            webviewBean.setId(id);
            // isFull is checked before isFull2, so if both are set the view is added through the
            // first full mode.
            if (RoomUtils.isFull) {
                multipleView.addWebViewForFull(webviewBean);
            } else if (RoomUtils.isFull2) {
                multipleView.addWebViewForFull2(webviewBean);
            } else {
                multipleView.addWebView(webviewBean);
            }
        } else {
            // A view that already exists is never added again; a message carrying media drives its
            // player, and any other message turns its page.
            if (docRpc.getMedia() != null) {
                webviewBean.getMultipleWebview().contralPlayer(docRpc);
            } else {
                WebView webView = multipleView.getWebViewForUrl(docRpc.getUrl());
                if (webView != null) {
                    // With page 2, step 0 and count 10 this loads "javascript:bukaJump(2,0)" and
                    // then "javascript:bukaPageCount(10)". Nothing happens if no WebView matches
                    // the URL.
                    webView.loadUrl("javascript:bukaJump(" + docRpc.getPage() + "," + docRpc.getStep() + ")");
                    webView.loadUrl("javascript:bukaPageCount(" + docRpc.getCount() + ")");
                }
            }
        }
    }


    private void hasCamera() {
        mCameraNum = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (mCameraNum > 0) {
            // The same CameraInfo is refilled for each index. If several cameras face the same
            // way, the last index found is the one kept.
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
        // Without any camera, video is turned off and voice stays on.
        if (mCameraNum == 0) {
            isStartVideo = false;
            isStartVoice = true;
        }
    }

}
