package tv.buka.roomSdk.interaction;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.util.List;
import java.util.Map;
import org.webrtc.SurfaceViewRenderer;
import tv.buka.roomSdk.R;
import tv.buka.roomSdk.base.RoomSdkBaseActivity;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.LoginRoomBean;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.util.UIUtil;
import tv.buka.roomSdk.view.multiple.MoveWhiteRelativeLayout;
import tv.buka.roomSdk.view.multiple.MultipleView;
import tv.buka.roomSdk.view.multiple.WebviewBean;
import tv.buka.roomSdk.view.room.FolderPopH5;
import tv.buka.roomSdk.view.room.InputTextDialog;
import tv.buka.roomSdk.view.room.RoomSettingDialog;
import tv.buka.roomSdk.view.room.VideoView;
import tv.buka.roomSdk.view.room.VideoViewRelativeLayout;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.listener.ReceiptListener;

public class InteractionActivity extends RoomSdkBaseActivity implements View.OnClickListener {

    private boolean isShowMenu = false;
    private boolean isSuccessPublish = false;//本地视频是否发布成功

    private Map<String, VideoView> mUserVideoMap;//本地互动容器内所有用户视图
    private MultipleView multipleView;
    private Context context;
    private ImageView ivChatClose;//关闭聊天面板
    private ImageView ivChatOpen;//展开聊天面板
    private ImageView mIvFile;
    private ImageView mIvPhoto;
    private ImageView mIvPen;
    private ImageView mIvMove;
    private ImageView mIvMain;
    private RelativeLayout rlChat;
    private ImageView mIvSetting;
    private ImageView mIvUsers;
    private ImageView mIvHand;
    private VideoViewRelativeLayout mLlUsers;
    private boolean isStartVideo = true;//开关摄像头
    private boolean isStartVoice = true;//开关麦克风
    private boolean isSpeak = false;
    private String mUserId;//自己uid
    private InputTextDialog mInputDialog;//输入框
    private RoomUserExtendEntity mSelfUser;
    private RoomSettingDialog mSettingDialog;
    private CourseEntity courseEntity;
    private LoginRoomBean mLoginRoomBean;
    private int mCameraNum = 0;//相机个数
    private int mFrontCameraId = 0;//前置相机ID
    private int mBackCameraId = 0;//后置相机ID
    private boolean mHasFrontCamera = false;//默认没有前置相机
    private MoveWhiteRelativeLayout rlMoveWhite;
    private FolderPopH5 mFolderPop;

    /**
     * Which menu items expand depends on RoomUtils.userRole and isAuthorization. Role 4 gets only
     * settings, and its other items are set GONE. Roles other than 1 and 4 get pen, move and photo
     * only when authorized.
     */
    private void showMenu() {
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
            if (RoomUtils.isAuthorization) {
                inMenuAnimX(mIvPhoto);
                inMenuAnimY(mIvPen);
                inMenuAnimY(mIvMove);
            } else {
                mIvPhoto.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Follows the same role branches as showMenu. Settings collapses for every role, and role 4
     * had nothing else expanded.
     */
    private void closeMenu() {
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

    /**
     * The active tool's icon is shown on mIvMain, and its own slot shows the select icon. When pen
     * and wipe are both set, no branch matches and the icons stay as they were.
     */
    private void setMeueType() {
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
        // This must come first, because an item left INVISIBLE by outMenuAnim* would otherwise
        // animate without being drawn.
        view.setVisibility(View.VISIBLE);
        int[] location1 = new int[2];
        mIvMain.getLocationOnScreen(location1);
        int[] location2 = new int[2];
        view.getLocationOnScreen(location2);
        int Y = location1[1] - location2[1];
        TranslateAnimation translateAnimations = new TranslateAnimation(0, 0, Y, 0);
        ScaleAnimation mScaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                view.getWidth() / 2, view.getHeight() / 2);
        // With false, each child keeps its own interpolator. The 300 ms set on the AnimationSet
        // applies to both scale and translate.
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

        // Reverse of inMenuAnimY. The item shrinks from full size to 10% while moving by Y, from
        // its slot onto mIvMain, over 300 ms. It is hidden only when the animation ends.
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

        // The listener is attached after startAnimation. This still works because the animation
        // only starts running on the next drawn frame.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the item's slot in the layout, so the next
                // inMenuAnim call can still read its on-screen position. Hiding it also stops it
                // from snapping back to full size at its slot, since no fill-after is set.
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
        // Only role 1 or authorized users change the whiteboard mode. The pen and wipe flags pick
        // edit, pen or wipe, and if both are set nothing is sent.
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
        // MultipleView.list is static and shared. Only beans of type 0 or 1 receive the script
        // calls, and other types are skipped.
        List<WebviewBean> list = MultipleView.list;
        if (list != null && list.size() != 0) {
            for (WebviewBean bean : list) {
                if (bean.getType() == 0 || bean.getType() == 1) {
                    bean.getMultipleWebview().webView.loadUrl("javascript:bukaPen()");
                    // The line width is sent after bukaPen on every open, so each web view starts
                    // at width 1.
                    bean.getMultipleWebview().webView.loadUrl("javascript:bukaLineWidth(1)");
                }
            }
        }
        // The native overlay is switched after the web views, so both show the same mode.
        rlMoveWhite.openPen();
    }

    //关闭画笔
    private void closePen() {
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
        // rlChat slides in from 300 dp to the left. dip2px converts this to pixels so the distance
        // has the same physical size on any screen density. The open and close buttons swap at the
        // start and end of the 500 ms slide.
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
        // rlChat is kept visible while it slides out and is hidden only at the end. Otherwise the
        // panel would vanish before the slide is seen.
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
        // Switching needs the user's own VideoView under mUserId, so this does nothing until the
        // user's own video is in the map. Both camera ids default to 0.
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

        // The dialog and its send listener are created once and reused. mLoginRoomBean must be set
        // before the first call.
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
                            // A send error is pushed to the log only when the error object is
                            // non-null.
                            if (o != null) {
                                BukaPushLogUtil.RPC_Chat_Broadcast(context, courseEntity, o.toString());
                            }
                        }
                    });

                }
            });
        }

        // Window settings are reapplied on every show: full width, with the soft keyboard opened.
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

        // The settings dialog is built once. The camera count is passed only at that point, so
        // mCameraNum and mHasFrontCamera must be known before the first show.
        if (mSettingDialog == null) {
            RoomSettingDialog.CheckedChangeListener mListener = new RoomSettingDialog.CheckedChangeListener() {

                @Override
                public void onCheckedChangeView(View view, boolean isCheck) {
                    int viewId = view.getId();
                    if (viewId == R.id.sb_video) {//开启或关闭视频
                        isStartVideo = isCheck;
                        // Toggling video while published with audio on stops the whole publish. On
                        // success the user's own view is removed and publish(1) runs again.
                        if (isSuccessPublish == true && isStartVoice == true) {
                            VideoView video = mUserVideoMap.get(mUserId);
                            if (null == video) {
                                return;
                            }
                            BukaSDKManager.getMediaManager().stopPulish(video.aid, video.vid, new ReceiptListener<SurfaceViewRenderer>() {
                                @Override
                                public void onSuccess(SurfaceViewRenderer surfaceViewRenderer) {
                                    LogUtil.i("hwk", "stopPulish onSuccess");
                                    // Removal and republish happen only if the user's own entry is
                                    // still in the map when the stop succeeds.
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
                        // Video and audio may not both be off. The dialog is reset with type 2 and
                        // video is forced back on.
                        if (isStartVideo == false && isStartVoice == false) {
                            mSettingDialog.setViewType(2);
                            isStartVideo = true;

                        }
                    } else if (viewId == R.id.sb_audio) {
                        isStartVoice = isCheck;
                        // Audio is toggled in place on video.aid, without republishing, only when
                        // the publish succeeded and video is on.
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

                        // Same rule as for video: with both off, the dialog gets type 3 and audio
                        // is forced back on.
                        if (isStartVideo == false && isStartVoice == false) {
                            mSettingDialog.setViewType(3);
                            isStartVoice = true;
                        }

                    } else if (viewId == R.id.rb_front) {
                        // Only the newly checked button acts, so the camera is switched once per
                        // selection.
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
            mSettingDialog = new RoomSettingDialog(context, mListener);
            mSettingDialog.setCameraNum(mCameraNum, mHasFrontCamera);
        }
        mSettingDialog.show();
    }

    /**
     * 文档文件弹框
     */
    private void showDocFileDialog() {
        // A new popup is built on every call and anchored to mLlUsers. The room id is passed as a
        // string.
        mFolderPop = new FolderPopH5(this, folderItemClickCallback, mUserId, String.valueOf(mLoginRoomBean.getRoom_id()));
        mFolderPop.showPop(mLlUsers);
    }
}
