/*
 * Static entry points that set up the room SDK and take a user from a course record into the
 * interactive room. initSDK picks servers by debug mode, starts the underlying SDK, registers
 * loggers, stores device details in shared preferences and loads the error message list into
 * shared static state. connect stores the user's id and nickname in preferences before connecting,
 * and loginRoom later reads that nickname back. jumpNormalRoom and jumpUriRoom both validate the
 * chapter with the server in checkoutRoom. On success, checkoutRoom builds a LoginRoomBean and
 * starts InteractionActivity through loginRoom.
 */
package tv.buka.roomSdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.LoginRoomBean;
import tv.buka.roomSdk.interaction.InteractionActivity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.net.international.SaxBean;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.BukaUtil;
import tv.buka.roomSdk.util.ConstantUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;
import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.BukaSDKVersion;
import tv.buka.sdk.listener.ReceiptListener;

public class BukaRoomSDK {
    /**
     * Set from the isDebug argument of initSDK; it stays false until initSDK runs.
     */
    public static boolean IS_DEBUG;
    /**
     * Filled by initSDK; if loading throws, the exception is only printed and the list keeps its
     * previous value, which is null on the first call.
     */
    public static List<SaxBean> errorList;

    public static void initSDK(String key, boolean isDebug,Context context) {
        IS_DEBUG = isDebug;
        // Debug mode only switches on SDK debugging; otherwise the signalling and media server
        // group URLs are set before init.
        if (IS_DEBUG) {
            BukaSDK.debug(true);
        } else {
            BukaSDK.setSingalServerGroupUrl("https://api.example/signaling/server/select.do");
            BukaSDK.setMediaServerGroupUrl("https://api.example/v1/server/group");
        }
        BukaSDK.init(key, context, BukaSDKVersion.BukaSDKVersion3);
        BukaSDK.start();
        initLogger();
        initBukaMedia(context);
        try {
            BukaRoomSDK.errorList = GetMessageInternationalUtils.getErrorList(context);
        }catch (Exception e){
            e.printStackTrace();
        }
     }

    private static void initLogger() {
        // Two adapters are registered: a pretty logcat format tagged BuKaTv that shows three stack
        // methods, skipping one offset frame, and a CSV disk log with the same tag.
        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .tag("BuKaTv")         // (Optional) Global tag for every log. Default PRETTY_LOGGER
                .methodOffset(1)
                .methodCount(3)
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
        FormatStrategy formatStrategyLog = CsvFormatStrategy.newBuilder()
                .tag("BuKaTv")
                .build();
        Logger.addLogAdapter(new DiskLogAdapter(formatStrategyLog));
    }


    private static void initBukaMedia(Context context) {
        // Stores the version code as a string, the OS as "Android " plus the release, for example
        // "Android 9", and the IMEI under device.
        SPUtil.put(context, "version_code", PackageUtil.getVersionCode(context) + "");
        SPUtil.put(context, "os", "Android " + Build.VERSION.RELEASE);
        SPUtil.put(context, "device", PackageUtil.getIMEI(context));
    }


    public static void connect(final Context context, String userId, String nickName,ReceiptListener listener) {
        // Any existing connection is closed first, so a second call replaces the session instead
        // of stacking connections.
        if (BukaSDKManager.getConnectManager().isConnect()) {
            BukaSDKManager.getConnectManager().disconnect();
        }
        // The nickname saved here is what loginRoom later puts into the room bean.
        SPUtil.put(context, "userId", userId);
        SPUtil.put(context, "nickname", nickName);
        BukaPushLogUtil.Hardware_Info(context);
        BukaSDKManager.getConnectManager().connect(userId, "",listener);
    }


    @Deprecated
    private static void jumpRoom(final Context context, final int role, final int room_id, final String room_alias) {

    }

    public static void selectRoomInfo(int type, String idOrAlias, Consumer<String> consumer, Consumer<Throwable> throwableConsumer) {
        //获取房间信息
        if (throwableConsumer != null) {
            // With an error consumer, both outcomes are handled; with a null one, only the value
            // consumer is subscribed, and under RxJava 2 an error then goes to the global error
            // handler.
            ABukaApiClient.searchAlias(type, idOrAlias, "", "")
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(consumer, throwableConsumer);
            return;
        }
        ABukaApiClient.searchAlias(type, idOrAlias, "", "")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);

    }
    public static void jumpNormalRoom(final Context context, CourseEntity entity,String phoneNum,String pwd,String userToken){
        int role;
        // The role comes from comparing the phone number with the course's speaker and then
        // assistant numbers: speaker gives 1, assistant gives 3, anyone else 2. equals is called
        // on the course values, so those getters must not return null.
        if (entity.getSpeaker_user_num().equals(phoneNum)) {
            role = 1;
        } else if (entity.getAssistant_user_num().equals(phoneNum)) {
            role = 3;
        } else {
            role = 2;
        }
        checkoutRoom(context,entity,pwd,userToken, PackageUtil.getIMEI(context),role,"","","");
    }
    public static void jumpUriRoom(final Context context, CourseEntity entity,int role,String login_id, String token){
         // The URI path sends an empty password, user token and device to validation, and uses the
         // chapter id as text for the room id.
         checkoutRoom(context,entity,"","","",role,login_id,token,entity.getCourse_chapter_id()+"");
    }

    private static void checkoutRoom(final Context context, final CourseEntity data,String pwd, String user_token, String user_device, final int role, final String login_id, final String token, final String room_id) {
        ABukaApiClient.chapterValidate(data.getCourse_chapter_encryption(),data.getCourse_chapter_id(), pwd,user_token,user_device).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String body) throws Exception {
                        // A body with an error code is handled as follows: -100 shows the ShouFei
                        // string, 0 enters the room, and any other code shows the localized
                        // message. A body with no error code also counts as success.
                        if (ResponseJudge.isIncludeErrcode(body)) {
                            BaseResult result = JSON.parseObject(body, BaseResult.class);
                            if (result.getErrorcode() == -100){
                                ToastUtils.showToast(context, context.getString(R.string.ShouFei));
                            }else if(result.getErrorcode()== 0){
                                loginRoom(context, data.getAuto_upstage(), role, (int) data.getCourse_chapter_id(), data.getCourse_chapter_alias(), login_id,data);
                            }else{
                               ToastUtils.showToast(context, GetMessageInternationalUtils.getMessage(context, result));
                            }
                        } else {
                            loginRoom(context, data.getAuto_upstage(), role, (int) data.getCourse_chapter_id(), data.getCourse_chapter_alias(), login_id,data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Failures are both logged with the stack trace and shown as a toast with
                        // the exception message.
                        LogUtil.e("courseValidate", "error :" + throwable.getMessage(),throwable);
                        ToastUtils.showToast(context, throwable.getMessage());
                    }
                });
    }
    public static void loginRoom(Context context,int shangtai,int role,int room_id,String room_alias,String login_id,CourseEntity entity) {
        LoginRoomBean roomBean =new LoginRoomBean();
        roomBean.setIsAutoVideo(shangtai);
        roomBean.setRole(role);
        roomBean.setName((String) SPUtil.get(context, "nickname", ""));
        roomBean.setRoom_alias(room_alias);
        roomBean.setRoom_id(room_id);
        roomBean.setUserId(login_id);
        roomBean.setRoomsStatus(BukaUtil.getRoomStatus(entity));
        // The start time is multiplied by 1000 and the current millis subtracted. For example, a
        // start 90 seconds ahead gives 90000, and a chapter already started gives a negative
        // value.
        roomBean.setCountDownTime(entity.getCourse_chapter_start_time()*1000L-System.currentTimeMillis());

        // Sets the shared ConstantUtil flag before InteractionActivity starts.
        ConstantUtil.isRemoveConnectListener=true;
        Intent intent = new Intent(context, InteractionActivity.class);
        intent.putExtra("room_login_info",roomBean);
        intent.putExtra("CourseEntity",entity);
        context.startActivity(intent);
    }
    /**
     * Unlike loginRoom, this takes the nickname as an argument instead of reading preferences,
     * adds isKillApp = true to the intent, and finishes the calling activity after starting the
     * room.
     */
    public static void loginUriRoom(AppCompatActivity context,int shangtai,int role,int room_id,String room_alias,String login_id,String mNickName,CourseEntity entity) {
        LoginRoomBean roomBean =new LoginRoomBean();
        roomBean.setIsAutoVideo(shangtai);
        roomBean.setRole(role);
        roomBean.setName(mNickName);
        roomBean.setRoom_alias(room_alias);
        roomBean.setRoom_id(room_id);
        roomBean.setUserId(login_id);
        roomBean.setRoomsStatus(BukaUtil.getRoomStatus(entity));
        roomBean.setCountDownTime(entity.getCourse_chapter_start_time()*1000L-System.currentTimeMillis());
        ConstantUtil.isRemoveConnectListener=true;
        Intent intent = new Intent(context, InteractionActivity.class);
        intent.putExtra("room_login_info",roomBean);
        intent.putExtra("CourseEntity",entity);
        intent.putExtra("isKillApp",true);
        context.startActivity(intent);
        context.finish();
    }
}
