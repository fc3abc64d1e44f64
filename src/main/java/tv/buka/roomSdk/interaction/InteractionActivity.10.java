package tv.buka.roomSdk.interaction;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import tv.buka.roomSdk.R;
import tv.buka.roomSdk.base.RoomSdkBaseActivity;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.LoginRoomBean;
import tv.buka.roomSdk.entity.PrivilegeEntity;
import tv.buka.roomSdk.entity.RoomStatusResp;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.ConstantUtil;
import tv.buka.roomSdk.util.EmptyUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.ToastUtils;
import tv.buka.roomSdk.view.room.VideoView;
import tv.buka.roomSdk.view.room.VideoViewRelativeLayout;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.listener.ReceiptListener;

public class InteractionActivity extends RoomSdkBaseActivity implements View.OnClickListener {

    private List<RoomUserExtendEntity> mRoomUsers = new LinkedList<>();

    private Context context;
    private CourseEntity courseEntity;

    private Map<String, VideoView> mUserVideoMap;
    private String mUserId;

    private boolean isSpeak = false;
    private boolean isMute = false;
    private boolean isRoomSpeak = false;
    private boolean isRoomMute = false;

    private LoginRoomBean mLoginRoomBean;

    private VideoViewRelativeLayout mLlUsers;
    private ImageView ivCup;

    /**
     * Sets or clears the room-wide mute and mirrors it locally and to other clients.
     */
    private void setRoomMuteStatus(final boolean isRoomMutess) {
        showLoadingDialog(getString(R.string.QingQiuZhong));
        ABukaApiClient.roomAuthorityManage(Long.valueOf(mLoginRoomBean.getRoom_id()), 0, mUserId, "room_mute", isRoomMutess ? 1 : 0, mUserId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Closes the dialog on both success and error paths.
                        closeLoadingDialog();
                    }
                }).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String body) throws Exception {
                if (body == null) {
                    LogUtil.e(TAG, "setRoomSpeakStatus == null");
                    Toast.makeText(context, getString(R.string.JieKouFanHuiNull_ChongShi), Toast.LENGTH_SHORT).show();
                } else {
                    BaseResult baseResult = new BaseResult();
                    if (baseResult.getErrorcode() == 0) {
                        // On success, the room flag, this user's own flag and every listed user's
                        // person_mute are all set to the same value.
                        isRoomMute = isRoomMutess;
                        isMute = isRoomMute;
                        for (RoomUserExtendEntity roomUser : mRoomUsers) {
                            roomUser.setAllMuteStatus(isRoomMute);
                            PrivilegeEntity privilege = roomUser.getPrivilege();
                            // Users without privilege data get a default entity so the mute value
                            // can still be stored.
                            if (privilege == null) {
                                privilege = new PrivilegeEntity();
                            }
                            privilege.setPerson_mute(isRoomMute ? 1 : 0);
                            roomUser.setPrivilege(privilege);
                        }
                        updateUserPop(false);

                        JSONObject object = new JSONObject();
                        // Other clients receive room_mute as 1 or 0, not as a boolean. Only
                        // broadcast failures are acted on.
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
                        0, mUserId, "room_mute", isRoomMutess ? 1 : 0, mUserId, courseEntity);
            }
        });
    }

    private void roomAuthorityQuery(final String roomId) {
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
                                // Each entry is a separate JSON string. Later entries overwrite
                                // flags set by earlier ones. An entry holding both keys only has
                                // room_speak read.
                                for (String string : courseproperty) {
                                    JSONObject jsonObject = new JSONObject(string);
                                    if (jsonObject.has("room_speak")) {
                                        String room_speak_ss = jsonObject.getString("room_speak");
                                        // room_speak may arrive as "true"/"false" or as a number
                                        // string where 1 means on.
                                        if (room_speak_ss.equals("true") || room_speak_ss.equals("false")) {
                                            isRoomSpeak = Boolean.valueOf(room_speak_ss);
                                        } else {
                                            isRoomSpeak = Integer.valueOf(room_speak_ss) == 1;
                                        }
                                        isSpeak = isRoomSpeak;
                                    } else if (jsonObject.has("room_mute")) {
                                        int room_mute = jsonObject.getInt("room_mute");
                                        isRoomMute = (room_mute == 1);
                                        isMute = isRoomMute;
                                    }
                                }
                                // These run only after the speak and mute flags are set, so they
                                // see the server state.
                                registerRoom();
                                checkRoomStatus();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(context, getString(R.string.GetKeTangZhuangTai_JieKouHuanHuiDataYiChang));
                                // On malformed data the room is left and the method returns before
                                // closeLoadingDialog below.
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
        final AnimationSet animationSetBig = new AnimationSet(true);
        // First of three chained stages: grow from 0.1x to 1.8x in 350 ms. Pivots are absolute
        // pixels at the cup's centre, so the width and height must already be laid out when this
        // runs.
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
                // Second stage, started only when the first ends: settle from 1.8x back to normal
                // size in another 350 ms.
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
                // This local shadows the outer animationSets. The final stage shrinks the cup to
                // nothing while it moves toward the user's video tile, both over 1000 ms.
                AnimationSet animationSets = new AnimationSet(true);
                ScaleAnimation scaleAnimaSmall2 = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.ABSOLUTE, ivCup.getWidth() / 2, Animation.ABSOLUTE, ivCup.getHeight() / 2);
                scaleAnimaSmall2.setDuration(1000);
                animationSets.addAnimation(scaleAnimaSmall2);
                // If the user has no entry in mUserVideoMap, the final stage never starts and the
                // cup stays at normal size.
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
     * Returns the translation offset that puts the cup's centre 10 px inside the bottom-right
     * corner of the first video view whose userId ends with uid.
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
        // Example: view at x=100 and 200 wide, cup at x=500 and 60 wide, gives (200 - 10 + 100) -
        // 500 - 30 = -240.
        location[0] = (videoView.getWidth() - 10 + locationVideoView[0]) - locationCup[0] - ivCup.getWidth() / 2;
        location[1] = (videoView.getHeight() - 10 + locationVideoView[1]) - locationCup[1] - ivCup.getHeight() / 2;
        return location;
    }

    /**
     * Fills in a default privilege object when the key is missing or its value is empty. Any other
     * existing value is kept.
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
        // The global flag is true while this activity is stopped and is set back to false when it
        // restarts.
        ConstantUtil.isScreenOn = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ConstantUtil.isScreenOn = false;
    }
}
