/*
 * Stand-in for the bkrtc media engine (not the real engine): it keeps the streams it publishes and
 * plays under engine stream ids, with their track switches and parameters, and the shared drawing
 * context. It captures, sends and draws nothing, so every speech level is 0.
 */
package com.minerel;

import org.webrtc.EglBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class bkrtc_impl {
    private static final bkrtc_impl instance = new bkrtc_impl();
    private final EglBase egl = EglBase.create();
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** engine stream id -> {audio on, video on} */
    private final Map<Integer, boolean[]> streams = new ConcurrentHashMap<Integer, boolean[]>();
    private final Map<String, String> params = new ConcurrentHashMap<String, String>();

    public static bkrtc_impl GetInstance() {
        return instance;
    }

    public EglBase Egl() {
        return egl;
    }

    /** Starts capturing and sending; returns the engine stream id. */
    public int AveStartPublish(int cameraId, boolean audio, boolean video) {
        int id = nextId.getAndIncrement();
        streams.put(id, new boolean[]{audio, video});
        params.put("camera." + id, String.valueOf(cameraId));
        return id;
    }

    /** Starts receiving the stream with these ids; returns the engine stream id. */
    public int AveStartPlay(long audioId, long videoId) {
        int id = nextId.getAndIncrement();
        streams.put(id, new boolean[]{true, true});
        return id;
    }

    public void AveStopStream(int id) {
        streams.remove(id);
        params.remove("camera." + id);
    }

    /** false for an unknown stream. */
    public boolean AveEnableTrack(int id, boolean video, boolean enable) {
        boolean[] tracks = streams.get(id);
        if (tracks == null) {
            return false;
        }
        tracks[video ? 1 : 0] = enable;
        return true;
    }

    public void AveSwitchCamera(int id, int cameraId) {
        if (streams.containsKey(id)) {
            params.put("camera." + id, String.valueOf(cameraId));
        }
    }

    public void AveSetParam(String name, String value) {
        params.put(name, value);
    }

    public int AveGetSpeechInputLevel() {
        return 0;
    }

    /** -1 for an unknown stream. */
    public int AveGetSpeechOutputLevel(int id) {
        return streams.containsKey(id) ? 0 : -1;
    }
}
