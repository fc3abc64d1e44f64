/*
 * Keeps two maps of engine streams, the ones this client publishes and the ones it plays, and ties
 * each app-facing Stream and its renderer to the engine's stream handle. A publish is started on
 * the engine before its room status is added, and is undone when adding the status fails. Stopping
 * ends the engine stream and releases the renderer; for a publish it also deletes the status
 * without waiting for the answer. The restart methods open a new engine stream from a map entry
 * and leave its status alone. Lookups by status, by engine handle or by either publish id all read
 * these two maps.
 */
package tv.buka.sdk.v3.manager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minerel.bkrtc_impl;

import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.listener.IAveObserverListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.MediaManagerListener;

/**
 * Publishing and playing on the media engine. A publish gets an audio id and a video id and adds
 * the room status "stream": the app's status extend JSON with "stream_info" added, a JSON string
 * {"aid","vid","content_type","has_audio","has_video"} that getStreamByStatus reads back. Streams
 * are keyed "aid_vid".
 */
public class MediaManager implements MediaManagerListener {
    /**
     * Tag given to StatusManager.add for every publish status.
     */
    private static final String STREAM_TAG = "stream";
    /** Ids of one client; started at random so clients in a room do not clash. */
    private long nextStreamId = (new Random().nextInt(1 << 20) + 1) * 1000L;
    /**
     * Publishes by key(aid, vid); an entry lives from the engine start until a stop or a failed
     * status add.
     */
    private final Map<String, Media> publishes = new ConcurrentHashMap<String, Media>();
    /**
     * Plays by key(playId, streamId); startPlay keeps at most one entry per key.
     */
    private final Map<String, Media> plays = new ConcurrentHashMap<String, Media>();
    /**
     * Stored only so getAveObserver can hand it back; nothing in this class calls it.
     */
    private IAveObserverListener aveObserver;

    /** One stream on the engine, with the status it was published under. */
    private static class Media {
        /**
         * App-facing stream; stop releases its renderer.
         */
        Stream stream;
        /**
         * Handle returned by AveStartPublish or AveStartPlay; every later engine call for this
         * stream uses it, and a restart replaces it.
         */
        int engineId;
        /**
         * Kept so rePulish opens the same camera again; switchCamera updates it.
         */
        int cameraId;
        /**
         * Full status extend JSON including stream_info, sent again by addPublishStatus.
         */
        String statusExtend;
        /**
         * Set once the status add succeeds; it stays null for plays and for publishes whose status
         * was never added, and stopPulish then skips the delete.
         */
        String statusId;
    }

    /**
     * Example: aid 5000 and vid 5001 give "5000_5001". Plays and publishes sit in separate maps,
     * so a play and a publish with the same ids can exist side by side.
     */
    private static String key(long aid, long vid) {
        return aid + "_" + vid;
    }

    /**
     * Every engine call goes through the library's singleton.
     */
    private static bkrtc_impl engine() {
        return bkrtc_impl.GetInstance();
    }

    /**
     * Each stream gets its own renderer on the engine's EGL context; the renderer must be released
     * later, which stop does.
     */
    private static SurfaceViewRenderer newRenderer() {
        SurfaceViewRenderer svr = new SurfaceViewRenderer(BukaSDKManager.getContext());
        svr.init(engine().Egl().getEglBaseContext(), null);
        return svr;
    }

    /**
     * Only passes the id to the engine as a parameter; no stream is touched.
     */
    public void setUserId(String userId) {
        engine().AveSetParam("user_id", userId);
    }

    @Override
    public void startPulish(int cameraId, boolean isEnableAudio, boolean isEnableVideo, String statusExtend,
                            final ReceiptListener<Stream> receiptListener) {
        // Checked before any id is taken, so a refused publish uses up no ids and starts nothing
        // on the engine.
        if (!BukaSDKManager.getUserManager().isLogin()) {
            receiptListener.onError(getClass().getName() + ":请先登录房间");
            return;
        }
        final Media media = new Media();
        media.stream = new Stream();
        // Each publish takes two consecutive ids: with nextStreamId at 5000 the aid is 5000 and
        // the vid 5001, and the next publish starts at 5002.
        media.stream.setAid(nextStreamId++);
        media.stream.setVid(nextStreamId++);
        media.stream.setContentType(1);
        media.stream.setHasAudio(isEnableAudio);
        media.stream.setHasVideo(isEnableVideo);
        media.cameraId = cameraId;
        // The engine stream starts before the status exists; if the status add fails, the onError
        // below stops it again.
        media.engineId = engine().AveStartPublish(cameraId, isEnableAudio, isEnableVideo);
        media.stream.setSvr(newRenderer());
        // A null or empty extend starts a new object; other text is parsed as a JSON object, and
        // its keys stay beside stream_info.
        JSONObject extend = statusExtend == null || statusExtend.isEmpty() ? new JSONObject() : JSON.parseObject(statusExtend);
        JSONObject info = new JSONObject();
        info.put("aid", media.stream.getAid());
        info.put("vid", media.stream.getVid());
        info.put("content_type", media.stream.getContentType());
        info.put("has_audio", isEnableAudio);
        info.put("has_video", isEnableVideo);
        // stream_info is stored as a JSON string, not as a nested object, so a reader must parse
        // it a second time, as getStreamByStatus does.
        extend.put("stream_info", info.toJSONString());
        media.statusExtend = extend.toJSONString();
        // Put in the map before the status request, so isPublish and the lookups see the publish
        // while the request is still pending.
        publishes.put(key(media.stream.getAid(), media.stream.getVid()), media);
        addStatus(media, new ReceiptListener<String>() {
            @Override
            public void onSuccess(String statusId) {
                receiptListener.onSuccess(media.stream);
            }

            @Override
            public void onError(Object error) {
                // Undoes the publish before reporting: the entry is dropped, then stop ends the
                // engine stream and releases the renderer.
                publishes.remove(key(media.stream.getAid(), media.stream.getVid()));
                stop(media);
                receiptListener.onError(error);
            }
        });
    }

    /**
     * Adds the publish's status through StatusManager and records the new status id on the Media
     * before passing it on; errors are passed on unchanged.
     */
    private void addStatus(final Media media, final ReceiptListener<String> receiptListener) {
        ((StatusManager) BukaSDKManager.getStatusManager()).add(STREAM_TAG, media.statusExtend, new ReceiptListener<Status>() {
            @Override
            public void onSuccess(Status status) {
                media.statusId = status.getStatus_id();
                receiptListener.onSuccess(media.statusId);
            }

            @Override
            public void onError(Object error) {
                receiptListener.onError(error);
            }
        });
    }

    @Override
    public void startPulish(String streamName, ReceiptListener<Stream> receiptListener) {
        // Sets the engine's stream name, then publishes camera 0 with audio and video and no app
        // extend.
        engine().AveSetParam("stream_name", streamName);
        startPulish(0, true, true, null, receiptListener);
    }

    @Override
    public void startPulish(int width, int height, int frameRate, boolean isEnableAudio, boolean isEnableVideo, String stream_id,
                            int bitRate, int minBitrate, int maxBitrate, int maxKeyFrameInterval, ReceiptListener<Stream> receiptListener) {
        // Example: width 640, height 480, frameRate 15, bitRate 500, minBitrate 300, maxBitrate
        // 800 and key interval 2 give "640x480@15 300<500<800 key:2".
        engine().AveSetParam("video", width + "x" + height + "@" + frameRate + " " + minBitrate + "<" + bitRate + "<" + maxBitrate
                + " key:" + maxKeyFrameInterval);
        // stream_id becomes the status extend, so it has to be null, empty or the text of a JSON
        // object.
        startPulish(0, isEnableAudio, isEnableVideo, stream_id, receiptListener);
    }

    /** Adds the "stream" status of a running publish again (after a reconnect); the result is the status id. */
    @Override
    public void addPublishStatus(long publishId, long streamId, ReceiptListener<String> receiptListener) {
        // Reuses the stored extend, so the new status carries the same stream_info; on success
        // addStatus overwrites statusId.
        Media media = publishes.get(key(publishId, streamId));
        if (media == null) {
            receiptListener.onError(getClass().getName() + ":没有该推流");
            return;
        }
        addStatus(media, receiptListener);
    }

    @Override
    public void stopPulish(long publishId, long streamId, ReceiptListener<SurfaceViewRenderer> receiptListener) {
        // Removed first, so a second stop for the same ids gets the not-found error.
        Media media = publishes.remove(key(publishId, streamId));
        if (media == null) {
            if (receiptListener != null) {
                receiptListener.onError(getClass().getName() + ":没有该推流");
            }
            return;
        }
        stop(media);
        // The delete is skipped when there is no status id or no room login; a failed delete is
        // only logged, and the receipt below does not wait for it.
        if (media.statusId != null && BukaSDKManager.getUserManager().isLogin()) {
            ((StatusManager) BukaSDKManager.getStatusManager()).delete(media.statusId, new ReceiptListener<Object>() {
                @Override
                public void onSuccess(Object o) {
                }

                @Override
                public void onError(Object error) {
                    BukaSDK.errorLog("MediaManager:删除推流状态失败 " + error);
                }
            });
        }
        if (receiptListener != null) {
            // Returns the renderer, which stop has already released.
            receiptListener.onSuccess(media.stream.getSvr());
        }
    }

    @Override
    public void stopPublish(ReceiptListener<SurfaceViewRenderer> receiptListener) {
        // Loops over a copy because stopPulish removes from the map; the same receipt gets one
        // answer per publish, and none when nothing is published.
        for (Media media : new ArrayList<Media>(publishes.values())) {
            stopPulish(media.stream.getAid(), media.stream.getVid(), receiptListener);
        }
    }

    /**
     * Used by both publish and play teardown: ends the engine stream, then releases the renderer;
     * the caller must remove the map entry.
     */
    private static void stop(Media media) {
        engine().AveStopStream(media.engineId);
        media.stream.getSvr().release();
    }

    /** Starts the publish again on the engine after a media disconnect. */
    public void rePulish(long audioId, long videoId) {
        Media media = publishes.get(key(audioId, videoId));
        if (media != null) {
            // Stops the old handle, then starts again with the stored camera and track flags; ids,
            // renderer and status id stay as they were.
            engine().AveStopStream(media.engineId);
            media.engineId = engine().AveStartPublish(media.cameraId, media.stream.isHasAudio(), media.stream.isHasVideo());
        }
    }

    @Override
    public void startPlay(long playId, long streamId, ReceiptListener<SurfaceViewRenderer> receiptListener) {
        String key = key(playId, streamId);
        // Playing the same ids again reuses the entry and its renderer, and the engine is started
        // only once.
        Media media = plays.get(key);
        if (media == null) {
            media = new Media();
            media.stream = new Stream();
            media.stream.setAid(playId);
            media.stream.setVid(streamId);
            media.stream.setSvr(newRenderer());
            media.engineId = engine().AveStartPlay(playId, streamId);
            plays.put(key, media);
        }
        if (receiptListener != null) {
            receiptListener.onSuccess(media.stream.getSvr());
        }
    }

    @Override
    public void startPlay(Long playId, Long streamId, boolean islive, boolean isspeek, ReceiptListener<SurfaceViewRenderer> receiptListener) {
        // islive and isspeek play no part; a null Long would throw here when it is unboxed.
        startPlay((long) playId, (long) streamId, receiptListener);
    }

    @Override
    public void stopPlay(long playId, long streamId, ReceiptListener<SurfaceViewRenderer> receiptListener) {
        // Removed first, so stopping twice gives the not-found error the second time.
        Media media = plays.remove(key(playId, streamId));
        if (media == null) {
            if (receiptListener != null) {
                receiptListener.onError(getClass().getName() + ":没有该播放");
            }
            return;
        }
        stop(media);
        if (receiptListener != null) {
            receiptListener.onSuccess(media.stream.getSvr());
        }
    }

    /** Plays the stream again on the engine after a media disconnect. */
    public void rePlay(long audioId, long videoId) {
        // Restarts with the same ids; the map entry and its renderer stay.
        Media media = plays.get(key(audioId, videoId));
        if (media != null) {
            engine().AveStopStream(media.engineId);
            media.engineId = engine().AveStartPlay(audioId, videoId);
        }
    }

    @Override
    public boolean isPlay() {
        return !plays.isEmpty();
    }

    @Override
    public boolean isPlay(long playId, long streamId) {
        return plays.containsKey(key(playId, streamId));
    }

    @Override
    public boolean isPublish() {
        return !publishes.isEmpty();
    }

    @Override
    public boolean isPublish(long publishId, long streamId) {
        return publishes.containsKey(key(publishId, streamId));
    }

    /** The stream a "stream" status describes, with its renderer when it is played or published here; null without stream_info. */
    @Override
    public Stream getStreamByStatus(Status status) {
        // Example: an extend whose stream_info is the string {"aid":5000,"vid":5001,...} gives a
        // Stream with aid 5000 and vid 5001.
        JSONObject extend = JSON.parseObject(status.getStatus_extend());
        String streamInfo = extend == null ? null : extend.getString("stream_info");
        if (streamInfo == null || streamInfo.isEmpty()) {
            return null;
        }
        JSONObject info = JSON.parseObject(streamInfo);
        Stream stream = new Stream();
        // Missing fields read as 0 or false instead of failing.
        stream.setAid(info.getLongValue("aid"));
        stream.setVid(info.getLongValue("vid"));
        stream.setContentType(info.getIntValue("content_type"));
        stream.setHasAudio(info.getBooleanValue("has_audio"));
        stream.setHasVideo(info.getBooleanValue("has_video"));
        // A stream played here is found before one published here with the same ids; when neither
        // exists, the stream has no renderer.
        Media media = find(stream.getAid(), stream.getVid());
        if (media != null) {
            stream.setSvr(media.stream.getSvr());
        }
        return stream;
    }

    private Media find(long aid, long vid) {
        Media media = plays.get(key(aid, vid));
        return media != null ? media : publishes.get(key(aid, vid));
    }

    @Override
    public Stream getStreamByStreamId(int streamId) {
        // Looks through plays first, then publishes, and compares engine handles, not aid or vid.
        for (Map<String, Media> map : Arrays.asList(plays, publishes)) {
            for (Media media : map.values()) {
                if (media.engineId == streamId) {
                    return media.stream;
                }
            }
        }
        return null;
    }

    /** The engine stream id of a played stream (-1 when it is not played), for the engine's level query. */
    @Override
    public int getSpeechOutputLevel(long playId, long streamId, ReceiptListener<Object> receiptListener) {
        // Only plays count; a publish with these ids also gives -1.
        Media media = plays.get(key(playId, streamId));
        int id = media == null ? -1 : media.engineId;
        if (receiptListener != null) {
            receiptListener.onSuccess(id);
        }
        return id;
    }

    @Override
    public int GetSpeechInputLevel() {
        return engine().AveGetSpeechInputLevel();
    }

    @Override
    public int GetSpeechInputLevel(long publishId) {
        // publishId plays no part; every publish gets the same engine input level.
        return engine().AveGetSpeechInputLevel();
    }

    private Media publishWithId(long id) {
        for (Media media : publishes.values()) {
            // Matches either id of a publish; the first match in the map's iteration order is
            // returned.
            if (media.stream.getAid() == id || media.stream.getVid() == id) {
                return media;
            }
        }
        return null;
    }

    @Override
    public boolean startAudioPublish(long publishId) {
        Media media = publishWithId(publishId);
        // The engine call takes the handle, whether the track is video, and whether it is enabled;
        // the result is false when the id matches no publish.
        return media != null && engine().AveEnableTrack(media.engineId, false, true);
    }

    @Override
    public boolean stopAudioPublish(long publishId) {
        Media media = publishWithId(publishId);
        return media != null && engine().AveEnableTrack(media.engineId, false, false);
    }

    @Override
    public boolean startVideoPublish(long publishId) {
        Media media = publishWithId(publishId);
        return media != null && engine().AveEnableTrack(media.engineId, true, true);
    }

    @Override
    public boolean stopVideoPublish(long publishId) {
        Media media = publishWithId(publishId);
        return media != null && engine().AveEnableTrack(media.engineId, true, false);
    }

    /** id is the audio or the video id of the publish. */
    @Override
    public void switchCamera(long publishId, int cameraId) {
        Media media = publishWithId(publishId);
        if (media != null) {
            // Stored so a later rePulish opens this camera.
            media.cameraId = cameraId;
            engine().AveSwitchCamera(media.engineId, cameraId);
        }
    }

    @Override
    public void setInputMute(Stream stream, boolean mute) {
        // Looks only among plays, so only the audio track of a played stream is switched; a
        // publish with the same ids is left alone.
        Media media = plays.get(key(stream.getAid(), stream.getVid()));
        if (media != null) {
            engine().AveEnableTrack(media.engineId, false, !mute);
        }
    }

    /** Names an engine stream; the result is its audio and video ids. */
    @Override
    public void markId(int id, String name, ReceiptListener<List<Long>> receiptListener) {
        // id is an engine handle, searched for in plays and publishes.
        Stream stream = getStreamByStreamId(id);
        if (stream == null) {
            receiptListener.onError(getClass().getName() + ":没有该流");
            return;
        }
        // The engine key is "name." followed by the handle: handle 3 gives "name.3".
        engine().AveSetParam("name." + id, name);
        receiptListener.onSuccess(Arrays.asList(stream.getAid(), stream.getVid()));
    }

    @Override
    public void loudSpeaker(Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Both speaker methods first set communication mode and then only switch the speakerphone
        // on or off.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    @Override
    public void microSpeaker(Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    @Override
    public void setMicVolume(int level) {
        // The level goes to the engine as text; the speaker volume, by contrast, is set on the
        // system voice-call stream.
        engine().AveSetParam("mic_volume", String.valueOf(level));
    }

    @Override
    public void setSpeakerVolume(int level) {
        AudioManager audioManager = (AudioManager) BukaSDKManager.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Passing 0 as flags sets the voice-call volume without showing the system volume UI;
        // level must fit that stream's range.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, level, 0);
    }

    @Override
    public void setUserName(String userName) {
        engine().AveSetParam("user_name", userName);
    }

    @Override
    public void setRoomName(String roomName) {
        engine().AveSetParam("room_name", roomName);
    }

    @Override
    public void setAveObserver(IAveObserverListener iAveObserverListener) {
        aveObserver = iAveObserverListener;
    }

    @Override
    public IAveObserverListener getAveObserver() {
        return aveObserver;
    }
}
