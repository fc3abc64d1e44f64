/*
 * Stores log records, uploads them, and gathers periodic media statistics during a room session.
 * The upload path reads rows not yet uploaded from the normal or error log tables, sends them in
 * batches of at most ten through LogApiClient, and deletes a batch's rows only when the server
 * answers with code 0. The media path starts with getMediaLog, which marks the session active,
 * starts a one-second timer and registers an engine observer. Bandwidth callbacks and the threads
 * from getMyVolume/getElseVolume fill bandList and volumeMap, and the timer reports and clears
 * them about every 29 seconds. The volume threads run only while ConstantUtil.isInRoom is true, so
 * they must be started after getMediaLog, and removeMediaLog ends the whole session.
 */
package tv.buka.roomSdk.pushlog;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.minerel.bkrtc_impl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.roomSdk.BukaRoomSDK;
import tv.buka.roomSdk.db.LogErroeBean;
import tv.buka.roomSdk.db.LogErrorDao;
import tv.buka.roomSdk.db.LogNormalBean;
import tv.buka.roomSdk.db.LogNormalDao;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.pushlog.bean.BandBean;
import tv.buka.roomSdk.util.ConstantUtil;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.listener.IAveObserverListener;

/**
 * 保存日志
 */

public class BukaPushLogBaseUtil {
    /**
     * True only from a reporting tick until the next tick. Sampler threads check it once per loop
     * to restart their own sample lists.
     */
    private static boolean isResult = false;
    /**
     * Tick counter. It starts at 1 and is incremented on every tick, so it reaches timeResult (30)
     * after 29 ticks, at which point a report is sent and the counter goes back to 1.
     */
    private static int time = 1;
    private static int timeResult = 30;
    // Filled by the sampler threads and the engine's callback while the main thread reports them.
    private static List<String> bandList = new CopyOnWriteArrayList<>();
    /**
     * Keyed by "aid_vid". Each value is a JSON array string holding that stream's samples since
     * its list was last reset.
     */
    private static Map<String, String> volumeMap = new ConcurrentHashMap<>();

    /**
     * Held statically so removeMediaLog can cancel the timer that getMediaLog started.
     */
    private static CountDownTimer countDownTimer;

    /**
     * Sends the pending rows of the normal table in batches of ten, one request per batch. With 23
     * rows, the remainder is 3 and the quotient is 2, so three batches go out: rows 0–9, 10–19 and
     * 20–22. Each batch is an independent request, so one failing does not stop the others.
     */
    public static void checkUploadLogNormal(final Context context) {
        LogNormalDao logNormalDao = new LogNormalDao(context);
        List<LogNormalBean> logNormalBeans = logNormalDao.queryAllNoUpload();

        if (null == logNormalBeans || logNormalBeans.size() == 0) {
            return;
        }

        // With 20 rows the remainder is 0, so the first branch sends exactly 2 full batches and
        // the remainder branch is not needed.
        int yushu = logNormalBeans.size() % 10;
        int zhengshu = logNormalBeans.size() / 10;

        JSONArray jsonArray;
        if (yushu == 0) {//日志条数是10的倍数
            for (int j = 0; j < zhengshu; j++) {//上传次数
                jsonArray = new JSONArray();

                for (int k = j * 10; k < (j + 1) * 10; k++) {//单次上传条数
                    String log = logNormalBeans.get(k).getLog();
                    try {
                        // A row whose text is not valid JSON is skipped from the batch, but the
                        // rest of the batch is still sent.
                        JSONObject normalJson = new JSONObject(log);
                        jsonArray.put(normalJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                normalLog(context, jsonArray);
            }
        } else {
            for (int j = 0; j < zhengshu + 1; j++) {//上传次数
                jsonArray = new JSONArray();

                int count;
                // Only the final pass (j equals the quotient) stops short, at j*10 plus the
                // remainder.
                if (j == zhengshu) {
                    count = j * 10 + yushu;
                } else {
                    count = (j + 1) * 10;
                }

                for (int k = j * 10; k < count; k++) {//单次上传条数
                    String log = logNormalBeans.get(k).getLog();
                    try {
                        JSONObject logJson = new JSONObject(log);
                        jsonArray.put(logJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                normalLog(context, jsonArray);
            }
        }
    }

    private static void normalLog(final Context context, final JSONArray jsonArray) {
        // While IS_DEBUG is true nothing is sent, and the rows stay in the table to be found again
        // by later checks.
        if (!BukaRoomSDK.IS_DEBUG) {
            // The request runs on the io scheduler and its result is handled on the main thread.
            LogApiClient.pushdata(jsonArray)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(new Action() {
                        @Override
                        public void run() throws Exception {

                        }
                    })
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(@NonNull String body) throws Exception {
                            Log.e("上报日志信息", body);
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {//成功
                                LogNormalDao logNormalDao = new LogNormalDao(context);
                                // Only code 0 removes the rows. Any other code leaves them
                                // pending, so the next check uploads them again.
                                logNormalDao.deleteMoreLog(jsonArray);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            // A failed request is only logged, and the batch's rows stay pending.
                            Log.e("pushdataNormal", "pushdataNormal error :" + throwable.getMessage(), throwable);
                        }
                    });
        }
    }

    /**
     * Batches the error table exactly as checkUploadLogNormal does, with the same ten-row split,
     * and hands each batch to errorLog.
     */
    public static void checkUploadLogError(final Context context) {
        LogErrorDao logErrorDao = new LogErrorDao(context);
        List<LogErroeBean> logErroeBeanList = logErrorDao.queryAllNoUpload();

        if (null == logErroeBeanList || logErroeBeanList.size() == 0) {
            return;
        }

        int yushu = logErroeBeanList.size() % 10;
        int zhengshu = logErroeBeanList.size() / 10;

        JSONArray jsonArray;
        if (yushu == 0) {//日志条数是10的倍数
            for (int j = 0; j < zhengshu; j++) {//上传次数
                jsonArray = new JSONArray();

                for (int k = j * 10; k < (j + 1) * 10; k++) {//单次上传条数
                    String log = logErroeBeanList.get(k).getLog();
                    try {
                        JSONObject logJson = new JSONObject(log);
                        jsonArray.put(logJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                errorLog(context, jsonArray);
            }
        } else {
            for (int j = 0; j < zhengshu + 1; j++) {//上传次数
                jsonArray = new JSONArray();

                int count;
                if (j == zhengshu) {
                    count = j * 10 + yushu;
                } else {
                    count = (j + 1) * 10;
                }

                for (int k = j * 10; k < count; k++) {//单次上传条数
                    String log = logErroeBeanList.get(k).getLog();
                    try {
                        JSONObject logJson = new JSONObject(log);
                        jsonArray.put(logJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                errorLog(context, jsonArray);
            }
        }
    }

    /**
     * Unlike normalLog, this sends even when IS_DEBUG is true.
     */
    private static void errorLog(final Context context, final JSONArray jsonArray) {
        LogApiClient.pushdata(jsonArray)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String body) throws Exception {
                        Log.e("上报日志信息", body);
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {//成功
                            LogErrorDao logErrorDao = new LogErrorDao(context);
                            logErrorDao.deleteMoreLog(jsonArray);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.e("pushdataNormal", "pushdataNormal error :" + throwable.getMessage(), throwable);
                    }
                });

    }


    /**
     * Builds one flat log record from the given fields. The time parameter here is a string and
     * hides the static int counter of the same name. org.json drops a key whose value is null, so
     * a null string argument leaves that field out of the record.
     */
    public static JSONObject getJsonObject(int type, int level, String time, String sdk, String user_id, String user_name,
                                           String room_id, String room_name, String msg, String uuid, int role,
                                           String namespace, String versionNum, String sdkVersion) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("level", level);
            jsonObject.put("time", time);
            jsonObject.put("sdk", sdk);
            jsonObject.put("user_id", user_id);
            jsonObject.put("user_name", user_name);
            jsonObject.put("room_id", room_id);
            jsonObject.put("room_name", room_name);
            jsonObject.put("msg", msg);
            jsonObject.put("uuid", uuid);
            jsonObject.put("role", role);
            jsonObject.put("namespace", namespace);
            jsonObject.put("versionNum", versionNum);
            jsonObject.put("sdkVersion", sdkVersion);
            Log.d("hwks", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Sets isInRoom before anything else, so volume threads started after this call keep looping.
     */
    public static void getMediaLog(final Context context, final CourseEntity courseEntity) {
        ConstantUtil.isInRoom = true;

        // Ticks once per second for at most 24 hours. onFinish does nothing, so reporting stops
        // after a day unless getMediaLog is called again.
        countDownTimer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // Cleared on every tick, so the flag stays up for just one tick after a report.
                isResult = false;
                time++;
                // On the 29th tick after a reset, time goes from 29 to 30. The branch then sends a
                // Media_Status record and restarts the count.
                if (time == timeResult) {
                    time = 1;
                    isResult = true;

                    try {
                        JSONObject mediaStatusJson = new JSONObject();
                        // band and volume are stored as JSON strings inside the JSON object, so a
                        // receiver has to decode them a second time.
                        mediaStatusJson.put("band", JSON.toJSONString(bandList));
                        mediaStatusJson.put("volume", JSON.toJSONString(volumeMap));
                        BukaPushLogUtil.Media_Status(context, courseEntity, mediaStatusJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //清除数据，下次重新缓存
                    bandList.clear();
                    volumeMap.clear();
                }
            }

            @Override
            public void onFinish() {

            }
        };

        countDownTimer.start();

        // Replaces any earlier observer. removeMediaLog clears it again by passing null.
        BukaSDKManager.getMediaManager().setAveObserver(new IAveObserverListener() {
            @Override
            public void OutAveRemotePcm(int i, int i1) {
            }

            @Override
            public void OnAvePlayDisconnetEvent(int type, long lastReceiveTime, long lastSend) {
            }

            @Override
            public void OutAveStreamBandwidth(long bandwidth_Rxkbit, long bandwidth_Txkbit) {
            }

            @Override
            public void OnAvePublishDisconnetEvent(int event, long lastSendTime, long lastSendBytes) {
            }

            @Override
            public void OutAveLocalPcm(int i, int i1) {

            }

            @Override
            public void OutAveRemoteYuv(byte[] bytes, int i, int i1, int i2, int i3) {
            }

            @Override
            public void OutAveLocalYuv(byte[] bytes, int i, int i1, int i2, int i3) {
            }

            @Override
            public void OnRemoteVolumeLevel(int streamId, int volumeLevel) {//远端流音量大小

                BukaSDKManager.getMediaManager().getStreamByStreamId(streamId);

            }

            @Override
            public void OutAveAlarmLog(int AlarmType, int code, String content, int len) {
                Log.d("IAveObserverListener", "媒体错误:" + AlarmType + "*" + code + "*" + content + "*" + len);

                // A negative AlarmType is reported as an error log and any other value as a normal
                // log. Both forward the engine's code and content together with the course chapter
                // id, alias and role.
                if (AlarmType < 0) {
                    BukaPushLogUtil.pushdataError(context, code, String.valueOf(courseEntity.getCourse_chapter_id()),
                            courseEntity.getCourse_chapter_alias(), content, courseEntity.getRole());
                } else {
                    BukaPushLogUtil.pushdataNormal(context, code, String.valueOf(courseEntity.getCourse_chapter_id()),
                            courseEntity.getCourse_chapter_alias(), content, courseEntity.getRole());
                }
            }


            @Override
            public void OnRtcpStatus(int streamId, int lostRate, int bandWidth, int timeStamp, boolean isAudio) {

            }

            @Override
            public void OutAveBandwidth(long send, long recv) {
                Log.d("IAveObserverListener", "输入输入带宽：" + send + "*" + recv);

                // Each callback appends one entry, so bandList holds every bandwidth sample since
                // the last report.
                BandBean bandBean = new BandBean(send, recv);
                bandList.add(JSON.toJSONString(bandBean));
            }
        });

    }

    /**
     * Samples the local input level once per second on its own thread and publishes the growing
     * list under this stream's key.
     */
    public static void getMyVolume(final Stream stream) {
        final List<Integer> list = new ArrayList<>();
        // A second call for the same stream starts another thread that writes to this same key.
        final String key = stream.getAid() + "_" + stream.getVid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (ConstantUtil.isInRoom) {
                    if (isResult) {
                        list.clear();
                    }
                    int volumeLevel = bkrtc_impl.GetInstance().AveGetSpeechInputLevel();
                    list.add(volumeLevel);
                    // The whole list is serialized each time, so after samples 3, 5 and 7 the
                    // entry reads "[3,5,7]".
                    volumeMap.put(key, JSON.toJSONString(list));
                    Log.d("IAveObserverListener", "自已的流声音大小:aid_vid=" + stream.getAid() + "_" + stream.getVid() + ":" + volumeLevel);
                    try {
                        // isInRoom is checked again only after this sleep. An interrupt is just
                        // logged and the loop carries on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Same loop as getMyVolume, but for a remote stream. Each pass first looks up the engine
     * stream id for aid/vid, then reads that stream's output level.
     */
    public static void getElseVolume(final Stream stream) {
        final List<Integer> list = new ArrayList<>();
        final String key = stream.getAid() + "_" + stream.getVid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (ConstantUtil.isInRoom) {
                    if (isResult) {
                        list.clear();
                    }
                    int streamIdItem = BukaSDKManager.getMediaManager().getSpeechOutputLevel(stream.getAid(), stream.getVid(), null);
                    int volumeLevel = bkrtc_impl.GetInstance().AveGetSpeechOutputLevel(streamIdItem);
                    list.add(volumeLevel);
                    volumeMap.put(key, JSON.toJSONString(list));

                    Log.d("IAveObserverListener", "流声音大小:aid_vid=" + stream.getAid() + "_" + stream.getVid() + ":" + volumeLevel);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Setting isInRoom to false ends the sampler loops after their current sleep. time, bandList
     * and volumeMap are reset, so the next session's first report starts afresh.
     */
    public static void removeMediaLog() {
        // Detaching the observer first keeps bandwidth and alarm callbacks from adding new samples
        // once the state below is reset.
        BukaSDKManager.getMediaManager().setAveObserver(null);
        ConstantUtil.isInRoom = false;

        // The null check lets this run safely before any getMediaLog call, or a second time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        time = 1;
        bandList.clear();
        volumeMap.clear();
    }
}
