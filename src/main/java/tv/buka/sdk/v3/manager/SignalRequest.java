package tv.buka.sdk.v3.manager;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Session;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;

/**
 * One signalling HTTP call carrying the session token: onData gets the "data" of a successful answer;
 * a refusal or a failed request goes to the receipt's onError.
 */
abstract class SignalRequest implements NetWorkListener {
    private final ReceiptListener<?> receiptListener;

    SignalRequest(ReceiptListener<?> receiptListener) {
        this.receiptListener = receiptListener;
    }

    /** keysAndValues: name, value, name, value... */
    void post(String url, Object... keysAndValues) {
        Session session = BukaSDKManager.getConnectManager().getSession();
        if (session == null) {
            onError("请先建立连接");
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                obj.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            obj.put("session_token", session.getSession_token());
        } catch (JSONException e) {
            onError(e.getMessage());
            return;
        }
        HttpUtils.startPostAsyncRequest(url, obj.toString(), 1, this);
    }

    abstract void onData(String data);

    void onError(Object error) {
        if (receiptListener != null) {
            receiptListener.onError(error);
        }
    }

    @Override
    public void requestDidSuccess(String res, int tag) {
        if (ResponseUtils.isSuccessStr(res)) {
            onData(ResponseUtils.getDataStr(res));
        } else {
            onError(res);
        }
    }

    @Override
    public void requestDidFailed(int tag) {
        onError("请求失败");
    }

    /** True when a room is logged into; else the receipt (when there is one) gets the error of the manager. */
    static boolean checkLogin(Object manager, ReceiptListener<?> receiptListener) {
        if (BukaSDKManager.getUserManager().isLogin()) {
            return true;
        }
        if (null != receiptListener) {
            receiptListener.onError(manager.getClass().getName() + ":请先登录房间");
        }
        return false;
    }

    /** Answers a call that has no result. */
    static SignalRequest done(final ReceiptListener<Object> receiptListener) {
        return new SignalRequest(receiptListener) {
            @Override
            void onData(String data) {
                if (receiptListener != null) {
                    receiptListener.onSuccess(null);
                }
            }
        };
    }
}
