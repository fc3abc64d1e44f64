package tv.buka.roomSdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.buka.roomSdk.entity.DocRpcEntity;
import tv.buka.roomSdk.entity.MultipleDocMoveBean;
import tv.buka.roomSdk.entity.SnapshotBean;
import tv.buka.roomSdk.entity.SnapshotBigBean;
import tv.buka.roomSdk.entity.video.VideoMoveBean;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * Room-wide static state and the RPCs that carry the room's layout to the other members.
 * <p>
 * Messages (JSON in the rpc message):
 * <ul>
 * <li>4003 documents: {id, url, docName, view (1 add, 2 delete, 3 media), rpcNums (counts every 4003
 * sent), page, step, count, media {audio, play, time}}</li>
 * <li>4031 document handling: {id, action (0 move/size, 1 to the front, 2 full screen, 3 leave full
 * screen), x, y, width, height, pWidth, pHeight (the sender's room area)}</li>
 * <li>4020 video layout: {id ("aid_vid", or "0" for all), type (0 minimize, 1 move/size, 2 maximize,
 * 3 full screen on/off, 4 default size, 5 full screen), x, y, width, height, pWidth, pHeight, valid,
 * zs (JSON list of {id}, the moved tiles from bottom to top), lastLayout (the layout of all)}</li>
 * </ul>
 * A room's snapshot (login) is the JSON list of the rpcs kept for it, each {type, message}, oldest first.
 */
public class RoomUtils {
    public static final String WIHTE_DOC_ID = "whiteboard";
    public static final String WIHTE_MOVE = "move_whiteboard";
    public static final String OBS_VIDEO = "obs_video";

    public static int userRole;
    public static String mySessionId;
    public static boolean isAuthorization;
    public static boolean isOpenPen;
    public static boolean isOpenWipe;
    public static boolean isFull;
    public static boolean isFull2;
    public static boolean isRecoverVideo;
    public static int mVideoLayoutType;
    public static int rpcNums;
    public static List<SnapshotBean> timeCountList = new ArrayList<>();

    private static List<SnapshotBigBean> docList = new ArrayList<>();
    private static Map<String, VideoMoveBean> moveVideoMap = new HashMap<>();
    private static List<String> fullVideoList = new ArrayList<>();
    private static List<String> moveVideoList = new ArrayList<>();
    private static Gson gson = new Gson();

    public static int getDefaultVideoWidth(Context context) {
        return UIUtil.getWidthAndHeightToSize(context)[0] / 7;
    }

    public static int getDefaultVideoHeight(Context context) {
        return getDefaultVideoWidth(context) * 3 / 4;
    }

    /**
     * Rebuilds the room state from the snapshot: the timer, the open documents (in their order),
     * full screen, the layout of all videos and the moved or full-screen tiles.
     */
    public static void parseSnapshotData(Context context, String snapshot) {
        clearSnapshot();
        if (TextUtils.isEmpty(snapshot)) return;
        try {
            JSONArray array = new JSONArray(snapshot);
            for (int i = 0; i < array.length(); i++) {
                JSONObject rpc = array.getJSONObject(i);
                // Only the document and video messages are parsed as JSON: hand, stage, random pick
                // and leaving carry plain text.
                String message = rpc.optString("message");
                switch (rpc.getInt("type")) {
                    case 4011:
                        timeCountList.clear();
                        timeCountList.add(gson.fromJson(rpc.toString(), SnapshotBean.class));
                        break;
                    case 4012:
                        timeCountList.clear();
                        break;
                    case 4003:
                        snapshotDoc(new JSONObject(message));
                        break;
                    case 4031:
                        snapshotDocHandle(new JSONObject(message));
                        break;
                    case 4020:
                        snapshotVideo(new JSONObject(message), message);
                        break;
                }
            }
        } catch (JSONException e) {
            LogUtil.e("RoomUtils", "parseSnapshotData " + e);
        }
        isRecoverVideo = !moveVideoMap.isEmpty() || !fullVideoList.isEmpty();
    }

    private static int findDoc(String id) {
        for (int i = 0; i < docList.size(); i++) {
            if (docList.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    private static void snapshotDoc(JSONObject msg) throws JSONException {
        String id = msg.getString("id");
        int pos = findDoc(id);
        int view = msg.optInt("view");
        rpcNums = msg.optInt("rpcNums", rpcNums);
        if (view == 2) {
            if (pos != -1) docList.remove(pos);
        } else if (pos == -1 && (view == 1 || view == 3)) {
            SnapshotBigBean bean = new SnapshotBigBean();
            bean.setId(id);
            bean.setDocRpcEntity(gson.fromJson(msg.toString(), DocRpcEntity.class));
            docList.add(bean);
        }
    }

    private static void snapshotDocHandle(JSONObject msg) {
        int action = msg.optInt("action");
        if (action == 2 || action == 3) {
            isFull = action == 2;
            return;
        }
        int pos = findDoc(msg.optString("id"));
        if (pos == -1) return;
        SnapshotBigBean bean = docList.remove(pos);
        if (action == 0) {
            bean.setMultipleDocMoveBean(gson.fromJson(msg.toString(), MultipleDocMoveBean.class));
        }
        docList.add(bean);
    }

    private static void snapshotVideo(JSONObject msg, String message) {
        String id = msg.optString("id");
        int type = msg.optInt("type");
        if ("0".equals(id)) {
            if (msg.has("lastLayout")) mVideoLayoutType = msg.optInt("lastLayout");
            if (type == 5 && !TextUtils.isEmpty(msg.optString("zs"))) {
                try {
                    JSONArray zs = new JSONArray(msg.optString("zs"));
                    for (int i = 0; i < zs.length(); i++) {
                        String key = zs.getJSONObject(i).optString("id");
                        if (!fullVideoList.contains(key)) fullVideoList.add(key);
                    }
                } catch (JSONException e) {
                    LogUtil.e("RoomUtils", "snapshot zs " + e);
                }
            }
        } else if (type == 1) {
            moveVideoMap.put(id, gson.fromJson(message, VideoMoveBean.class));
        } else {
            moveVideoMap.remove(id);
            fullVideoList.remove(id);
        }
    }

    public static List<SnapshotBigBean> getDocList() {
        return docList;
    }

    /**
     * @return 1 for a moved tile, 5 for a full-screen one, 0 otherwise
     */
    public static int judgeVideoType(String key) {
        if (fullVideoList.contains(key)) return 5;
        if (moveVideoMap.containsKey(key)) return 1;
        return 0;
    }

    public static VideoMoveBean recoverVideo(String key) {
        return moveVideoMap.get(key);
    }

    /**
     * Moves the key to the top of the moved tiles and returns them.
     */
    public static List<String> getMoveVideoList(String key) {
        moveVideoList.remove(key);
        moveVideoList.add(key);
        return moveVideoList;
    }

    public static List<String> removeMoveVideoList(String key) {
        moveVideoList.remove(key);
        return moveVideoList;
    }

    public static void sendRpcMoveVideo(Context context, long aid, long vid, int l, int t, int w, int h) {
        try {
            int[] size = UIUtil.getWidthAndHeightToSize(context);
            JSONObject msg = new JSONObject();
            msg.put("id", aid + "_" + vid);
            msg.put("type", 1);
            msg.put("x", l);
            msg.put("y", t);
            msg.put("width", w);
            msg.put("height", h);
            msg.put("pWidth", size[0]);
            msg.put("pHeight", size[1]);
            msg.put("valid", true);
            sendRpc(context, msg.toString(), 4020);
        } catch (JSONException e) {
            LogUtil.e("RoomUtils", "sendRpcMoveVideo " + e);
        }
    }

    public static void updateMoveVideoTier(Context context, List<String> list) {
        try {
            JSONArray zs = new JSONArray();
            for (String key : list) {
                zs.put(new JSONObject().put("id", key));
            }
            JSONObject msg = new JSONObject();
            msg.put("id", "0");
            msg.put("type", 1);
            msg.put("zs", zs.toString());
            msg.put("lastLayout", mVideoLayoutType);
            msg.put("valid", true);
            sendRpc(context, msg.toString(), 4020);
        } catch (JSONException e) {
            LogUtil.e("RoomUtils", "updateMoveVideoTier " + e);
        }
    }

    public static void resetVideo(Context context, String key, int layoutType) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("id", key);
            msg.put("type", layoutType);
            msg.put("valid", true);
            sendRpc(context, msg.toString(), 4020);
        } catch (JSONException e) {
            LogUtil.e("RoomUtils", "resetVideo " + e);
        }
    }

    /**
     * Sets the layout of all videos and tells the others.
     */
    public static void alterVideoLayoutType(Context context, int oldType, int newType) {
        mVideoLayoutType = newType;
        try {
            JSONObject msg = new JSONObject();
            msg.put("id", "0");
            msg.put("type", oldType);
            msg.put("lastLayout", newType);
            msg.put("valid", true);
            sendRpc(context, msg.toString(), 4020);
        } catch (JSONException e) {
            LogUtil.e("RoomUtils", "alterVideoLayoutType " + e);
        }
    }

    /**
     * Sends a 4003 document message, numbered with the next rpcNums.
     */
    public static void sendRpcDoc(Context context, JSONObject msg) {
        try {
            msg.put("rpcNums", ++rpcNums);
            sendRpc(context, msg.toString(), 4003);
        } catch (JSONException e) {
            LogUtil.e("RoomUtils", "sendRpcDoc " + e);
        }
    }

    /**
     * Tells the students about an audio or video document and its player state.
     */
    public static void sendRpcVideoAndAudio(Context context, String name, String id, String url, boolean isAudio, boolean isPlay, int time) {
        try {
            JSONObject media = new JSONObject();
            media.put("audio", isAudio);
            media.put("play", isPlay);
            media.put("time", time);
            JSONObject msg = new JSONObject();
            msg.put("id", id);
            msg.put("url", url);
            msg.put("docName", name);
            msg.put("view", 3);
            msg.put("media", media);
            sendRpcDoc(context, msg);
        } catch (JSONException e) {
            LogUtil.e("RoomUtils", "sendRpcVideoAndAudio " + e);
        }
    }

    public static void sendRpcDocDelete(Context context, String id) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("id", id);
            msg.put("view", 2);
            sendRpcDoc(context, msg);
        } catch (JSONException e) {
            LogUtil.e("RoomUtils", "sendRpcDocDelete " + e);
        }
    }

    /**
     * Brings a document to the front for the others.
     */
    public static void sendRpcTierDoc(Context context, String id) {
        sendRpcHandleDoc(context, id, 1);
    }

    /**
     * Sends a 4031 document handling message of this action (see the class comment).
     */
    public static void sendRpcHandleDoc(Context context, String id, int action) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("id", id);
            msg.put("action", action);
            sendRpc(context, msg.toString(), 4031);
        } catch (JSONException e) {
            LogUtil.e("RoomUtils", "sendRpcHandleDoc " + e);
        }
    }

    private static void sendRpc(final Context context, String message, long type) {
        BukaSDKManager.getRpcManager().sendBroadcastRpc(message, type, 0, new ReceiptListener<Object>() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onError(Object o) {
                if (o != null) {
                    BukaPushLogUtil.RPC_Broadcast(context, null, o.toString());
                }
            }
        });
    }

    /**
     * Clears the room state when the room is left, so the next room starts clean.
     */
    public static void destoryStaticData() {
        mySessionId = null;
        isAuthorization = false;
        isOpenPen = false;
        isOpenWipe = false;
        clearSnapshot();
    }

    private static void clearSnapshot() {
        isFull = false;
        isFull2 = false;
        isRecoverVideo = false;
        mVideoLayoutType = 0;
        rpcNums = 0;
        timeCountList.clear();
        docList.clear();
        moveVideoMap.clear();
        fullVideoList.clear();
        moveVideoList.clear();
    }
}
