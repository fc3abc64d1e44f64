/*
 * Bridges a native signalling library to the SDK's listener managers. The native side calls the
 * two static callbacks, which pack their arguments into small holder objects and post them to a
 * Handler on the main looper. handleMessage then either turns a message packet into a PackageBean
 * and routes it by type to a BukaSDKManager listener, or forwards a connection status change. Most
 * packet types first pass through checkPackageIndex, which compares each packet's last_index with
 * the stored lastIndex to detect lost packets. The native control methods are instance methods,
 * reached through the lazily created singleton from getInstance.
 */
package tv.buka.sdk.jni.signal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.secret.PackageBean;
import tv.buka.sdk.jni.entity.Server;
import tv.buka.sdk.utils.JsonUtils;
import tv.buka.sdk.utils.StringUtils;
import tv.buka.sdk.v3.entity.pkg.BaseWirteBean;
import tv.buka.sdk.v3.entity.pkg.ChatReceiveBean;
import tv.buka.sdk.v3.entity.pkg.NumBean;
import tv.buka.sdk.v3.entity.pkg.PkgReceiveBean;
import tv.buka.sdk.v3.entity.pkg.RpcReceiveBean;
import tv.buka.sdk.v3.entity.pkg.SessionBean;
import tv.buka.sdk.v3.entity.pkg.StatusAddBean;
import tv.buka.sdk.v3.entity.pkg.StatusDeleteBean;
import tv.buka.sdk.v3.entity.pkg.StatusUpdateBean;
import tv.buka.sdk.v3.entity.pkg.UserDisconnectBean;
import tv.buka.sdk.v3.entity.pkg.UserInBean;
import tv.buka.sdk.v3.entity.pkg.UserOutBean;
import tv.buka.sdk.v3.entity.pkg.UserUpdateBean;

public class SignalJNI {

    public static Context context;
    /**
     * The current_index of the most recently checked packet. It is null before the first indexed
     * packet and after cancelLastIndex. Within this class it is written by checkPackageIndex,
     * which runs only on the handler's main-looper thread.
     */
    private static String lastIndex;
    private final static int TAG_MSG = 1;
    private final static int TAG_STATUS = 2;
    /**
     * Moves native callbacks onto the main thread, so every listener below runs there rather than
     * on the calling thread.
     */
    static final Handler handler;

    static {
        // Loaded during class initialisation so the library is present before any native method
        // can run; if loading fails, initialising this class fails.
        System.loadLibrary("bukasdksignal");
        // BukaSDKManager.getContext() must already return a non-null context when this class is
        // first initialised; otherwise the static initialiser throws.
        handler = new Handler(BukaSDKManager.getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message and status paths are separate checks on msg.obj, and any other payload
                // is ignored.
                if (msg.obj instanceof MsgCallBack) {
                    MsgCallBack callBack = (MsgCallBack) msg.obj;
                    PackageBean bean = new PackageBean(callBack.getTlv());
                    Log.e(TAG, "收到消息:服务ID:" + callBack.getServiceType() + ",包长度:" + callBack.getSize() + ",状态:" + callBack.getStatus() + ",消息号:" + (int) bean.getType() + "::content长度:" + bean.getLength() + "::content内容:" + bean.getContent());
                    // dispatch by packet type
                    switch (bean.getType()) {
                        // Every case except 'b', 'r' and 96 runs the sequence check before
                        // notifying its listener, so lastIndex advances even if the listener then
                        // throws. 'b' and 'r' neither advance lastIndex nor trigger loss
                        // detection. Any type not listed does nothing at all.
                        case 'R':
                            checkPackageIndex(bean.getContent());
                            BukaSDKManager.getSecretConnectManager().onSecretConnectSuccess(JsonUtils.getBean(bean.getContent(), SessionBean.class));
                            break;
                        case 'i':
                            checkPackageIndex(bean.getContent());
                            BukaSDKManager.getSecretStatusManagerListener().onSecretStatusAdd(JsonUtils.getBean(bean.getContent(), StatusAddBean.class));
                            break;
                        case 'q':
                            checkPackageIndex(bean.getContent());
                            BukaSDKManager.getSecretStatusManagerListener().onSecretStatusChanged(JsonUtils.getBean(bean.getContent(), StatusUpdateBean.class));
                            break;
                        case 'p':
                            checkPackageIndex(bean.getContent());
                            BukaSDKManager.getSecretStatusManagerListener().onSecretStatusDelete(JsonUtils.getBean(bean.getContent(), StatusDeleteBean.class));
                            break;
                        case 'd':
                            checkPackageIndex(bean.getContent());
                            BukaSDKManager.getSecretUserManagerListener().onSecretUserChanged(JsonUtils.getBean(bean.getContent(), UserUpdateBean.class));
                            break;
                        case 'a':
                            checkPackageIndex(bean.getContent());
                            BukaSDKManager.getSecretUserManagerListener().onSecretUserIn(JsonUtils.getBean(bean.getContent(), UserInBean.class));
                            break;
                        case 'b':
                            // The session-off notice uses no parsed content.
                            BukaSDKManager.getSecretConnectManager().onSecretSessionOff();
                            break;
                        case 'e':
                            checkPackageIndex(bean.getContent());
                            BukaSDKManager.getSecretUserManagerListener().onSecretUserOut(JsonUtils.getBean(bean.getContent(), UserOutBean.class));
                            break;
                        case 'c':
                            checkPackageIndex(bean.getContent());
                            BukaSDKManager.getSecretUserManagerListener().onSecretUserNumChanged(JsonUtils.getBean(bean.getContent(), NumBean.class));
                            break;
                        case 'f':
                            checkPackageIndex(bean.getContent());
                            BukaSDKManager.getSecretChatManagerListener().onSecretChatReceive(JsonUtils.getBean(bean.getContent(), ChatReceiveBean.class));
                            break;
                        case 'r':
                            BukaSDKManager.getSecretPkgManagerListener().onSecretPkgReceive(JsonUtils.getBean(bean.getContent(), PkgReceiveBean.class));
                            break;
                        case 'h':
                            checkPackageIndex(bean.getContent());
                            BukaSDKManager.getSecretRpcManagerListener().onSecretRpcReceive(JsonUtils.getBean(bean.getContent(), RpcReceiveBean.class));
                            break;
                        // Type 96 only updates sequence tracking and notifies no listener.
                        // canNull=true lets it set lastIndex without the empty-index log when no
                        // index is stored yet.
                        case 96:
                            checkPackageIndex(bean.getContent(), true);
                            break;
                        case 'g':
                            checkPackageIndex(bean.getContent());
                            BukaSDKManager.getSecretUserManagerListener().onSecretUserDisconnect(JsonUtils.getBean(bean.getContent(), UserDisconnectBean.class));
                            break;
                    }
                }
                // The service type is logged but not passed on; only status, ip and port reach the
                // connect manager.
                if (msg.obj instanceof StatusCallBack) {
                    StatusCallBack statusCallBack = (StatusCallBack) msg.obj;
                    Log.d(TAG, "StatusCallBack:" + statusCallBack.getServiceType() + "," + statusCallBack.getStatus() + "," + statusCallBack.getIp() + "," + statusCallBack.getPort());
                    BukaSDKManager.getSecretConnectManager().onSecretConnectStatusChanged(statusCallBack.getStatus(), statusCallBack.getIp(), statusCallBack.getPort());
                }
            }
        };
    }

    private final static String TAG = "SignaJNI";
    private final static String TAG_CALLBACK_SERVER_TYPE = "type";
    private final static String TAG_CALLBACK_SIZE = "size";
    private final static String TAG_CALLBACK_STATUS = "status";
    private final static String TAG_CALLBACK_MSG = "msg";

    /**
     * Instance natives: call them on getInstance(). Their int return codes are passed back
     * unchanged.
     */
    public native int SetServerList(ArrayList<Server> serverList, int iServiceType);

    public native int CreateService(int iServiceType);

    public native int StartService();

    public native int SetMaxMagBufSize(int iSize);

    public native int SetKeepAliveTime(int iKeepAliveTime);

    public native int SetConnectOverTime(int iConnectOverTime);

    public native int SendMsg(byte[] pMsg, int nSize, int nServiceType);

    public native int StopService();

    public native int CloseService(int iServiceType);

    /**
     * Uses the holder idiom: JVM class initialisation creates INSTANCE once, on the first call,
     * without explicit locking.
     */
    public static final SignalJNI getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final SignalJNI INSTANCE = new SignalJNI();
    }

    /**
     * After a reset, the next packet checked with canNull=false only logs that the index should
     * not be empty, without reporting loss. Its current_index then becomes the new baseline.
     */
    public static void cancelLastIndex() {
        lastIndex = null;
    }

    private static void checkPackageIndex(String content) {
        checkPackageIndex(content, false);
    }

    /**
     * A worked case: lastIndex "5" and a packet with last_index "5" and current_index "6" logs
     * normal and stores "6". If the packet's last_index is "7" instead, onSecretPackageLost fires
     * and "6" is still stored, so checking resumes from the new packet. A null bean or a blank
     * index leaves lastIndex untouched. A null lastIndex is stored over silently when canNull is
     * true, and with a log otherwise.
     */
    private static void checkPackageIndex(String content, boolean canNull) {
        BaseWirteBean bean = JsonUtils.getBean(content, BaseWirteBean.class);
        if (bean != null && StringUtils.isNotBlank(bean.getLast_index()) && StringUtils.isNotBlank(bean.getCurrent_index())) {
            if (lastIndex != null || canNull) {
                if (lastIndex != null) {
                    if (lastIndex.equals(bean.getLast_index())) {
                        Log.e(TAG, "包校验：正常");
                    } else {
                        BukaSDKManager.getSecretConnectManager().onSecretPackageLost();
                        Log.e(TAG, "包校验：上次包ID:" + lastIndex + "，应该是：" + bean.getLast_index() + "，本次包ID：" + bean.getCurrent_index());
                    }
                }
            } else {
                Log.e(TAG, "包校验：包序不应为空");
            }
            lastIndex = bean.getCurrent_index();
        }
    }

    /**
     * Has no Java caller here, hence the suppression. It only packages its arguments and posts
     * them, so it returns at once on the calling thread. The pMsg reference is stored as given,
     * and nSize is only logged, not used to trim the array.
     */
    @SuppressWarnings("unused")
    public static void SignalMsgCallBack(int nServiceType, byte[] pMsg, int nSize, int nStatus) {
        MsgCallBack callBack = new MsgCallBack();
        callBack.setServiceType(nServiceType);
        callBack.setTlv(pMsg);
        callBack.setSize(nSize);
        callBack.setStatus(nStatus);
        Message msg = new Message();
        msg.obj = callBack;
        handler.sendMessage(msg);
    }

    /**
     * Carries one message callback's arguments from the calling thread to handleMessage; each
     * instance is built once per callback and only read afterwards.
     */
    static class MsgCallBack {
        private int serviceType;
        private int size;
        private int status;
        /**
         * Raw packet bytes, which handleMessage passes to the PackageBean constructor.
         */
        private byte[] tlv;

        public int getServiceType() {
            return serviceType;
        }

        public void setServiceType(int serviceType) {
            this.serviceType = serviceType;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public byte[] getTlv() {
            return tlv;
        }

        public void setTlv(byte[] tlv) {
            this.tlv = tlv;
        }
    }

    /**
     * Mirrors SignalMsgCallBack for connection status: it records service type, status, ip and
     * port, then posts them for main-thread delivery to onSecretConnectStatusChanged.
     */
    @SuppressWarnings("unused")
    public static void SignalStatusCallBack(int nServiceType, int Status, String ip, int port) {
        Log.e("signal_dev", "SignalStatusCallBack");
        StatusCallBack callBack = new StatusCallBack();
        callBack.setServiceType(nServiceType);
        callBack.setIp(ip);
        callBack.setPort(port);
        callBack.setStatus(Status);
        Message msg = new Message();
        msg.obj = callBack;
        handler.sendMessage(msg);
    }

    /**
     * Carries one status callback's arguments to handleMessage, where the service type is only
     * logged.
     */
    static class StatusCallBack {
        private String ip; //服务器ip
        private int port;
        private int serviceType;
        private int status;

        public int getServiceType() {
            return serviceType;
        }

        public void setServiceType(int serviceType) {
            this.serviceType = serviceType;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }
    }
}
