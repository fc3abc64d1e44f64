/*
 * Sends and receives data packages for the signalling session. A received package is converted,
 * stored with addPkg and passed to the base class's onPkgReceive. Broadcasts need a logged-in
 * user, unicasts only a live connection. Each can go as an HTTP POST carrying the session token
 * and reporting through the optional ReceiptListener, or as a package of type 'U' or 'V' written
 * to SignalJNI service 1, where the listener hears only the precondition error.
 */
package tv.buka.sdk.v3.manager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Pkg;
import tv.buka.sdk.entity.secret.PackageBean;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.PkgManagerListener;
import tv.buka.sdk.listener.secret.SecretPkgManagerListener;
import tv.buka.sdk.manager.secret.BasePkgManager;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.JsonUtils;
import tv.buka.sdk.utils.ResponseUtils;
import tv.buka.sdk.v3.config.Url;
import tv.buka.sdk.v3.entity.pkg.PkgReceiveBean;

public class PkgManager extends BasePkgManager implements PkgManagerListener, SecretPkgManagerListener {

	@Override
	public void onSecretPkgReceive(Object pkgReceiveBean) {
		PkgReceiveBean bean = (PkgReceiveBean) pkgReceiveBean;
		// The package is stored before the base class is told of it.
		addPkg(bean.toPkg());
		super.onPkgReceive(bean.toPkg());
	}

	@Override
	public void sendBroadcastPkg(String body) {
		// No exclusions and no listener, so a failure is not reported to anyone.
		sendBroadcastPkg(body, null, null);
	}

	@Override
	public void sendBroadcastPkg(String body, List<String> otherThanSessionIdList
			, final ReceiptListener<?> receiptListener) {
		// Broadcasting is room-level, so login is checked, not just the connection.
		if (!BukaSDKManager.getUserManager().isLogin()) {
			if (null != receiptListener) {
				receiptListener.onError(this.getClass().getName() + ":请先登录房间");
			}
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("body", body);

			// With a null list the exclusion field is left out of the request.
			if (null != otherThanSessionIdList) {
				obj.put("other_than_session_ids", JsonUtils.toJson(otherThanSessionIdList));
			}
			// If JSONException is thrown, it is printed and the request still goes out with the
			// fields put so far.
			obj.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Tag 1 is handed back to the callbacks, which do not check it.
		HttpUtils.startPostAsyncRequest(
				Url.getInstance().roomPkgBroadcast(),
				obj.toString(),
				1,
				new NetWorkListener() {
					@Override
					public void requestDidSuccess(String res, int tag) {
						// A response that ResponseUtils does not accept is passed unchanged to
						// onError.
						if (!ResponseUtils.isSuccessStr(res)) {
							if (null != receiptListener) {
								receiptListener.onError(res);
							}
							return;
						}

						if (null != receiptListener) {
							receiptListener.onSuccess(null);
						}
					}

					@Override
					public void requestDidFailed(int tag) {
						if (null != receiptListener) {
							receiptListener.onError(getClass().getName() + ":发送广播PKG失败");
						}
					}
				});

	}

	@Override
	public void sendUnicastPkg(String body, String sessionId) {
		sendUnicastPkg(body, sessionId, null);
	}

	@Override
	public void sendUnicastPkg(String body, String sessionId, final ReceiptListener<?> receiptListener) {
		// Unicast needs only a live connection; login decides the URL below.
		if (!BukaSDKManager.getConnectManager().isConnect()) {
			if (null != receiptListener) {
				receiptListener.onError(this.getClass().getName() + ":请先建立连接");
			}
			return;
		}

		JSONObject obj = new JSONObject();
		try {
			obj.put("body", body);
			obj.put("to_session_id", sessionId);
			obj.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = null;
		// Logged-in users send through the room unicast URL, others through the session unicast
		// URL.
		if (BukaSDKManager.getUserManager().isLogin()) {
			url = Url.getInstance().roomPkgUnicast();
		} else {
			url = Url.getInstance().sessionPkgUnicast();
		}

		HttpUtils.startPostAsyncRequest(
				url, obj.toString(),
				1,
				new NetWorkListener() {
					@Override
					public void requestDidSuccess(String res, int tag) {
						if (!ResponseUtils.isSuccessStr(res)) {
							BukaSDK.errorLog("PkgManager:向指定用户发送PKG失败");
							if (null != receiptListener) {
								receiptListener.onError(res);
							}
							return;
						}

						if (null != receiptListener) {
							receiptListener.onSuccess(null);
						}

					}

					@Override
					public void requestDidFailed(int tag) {
						if (null != receiptListener) {
							receiptListener.onError(getClass().getName() + ":向指定用户发送PKG失败");
						}
					}
				});
	}

	@Override
	public List<Pkg> getPkgArr() {
		return super.getPkgArr();
	}

	@Override
	public void sendBroadcastPkgWithSocket(String body, List<String> otherThanSessionIdList
			, ReceiptListener<?> receiptListener) {
		// Same login precondition as the HTTP broadcast, but no session_token is put in the body.
		if (!BukaSDKManager.getUserManager().isLogin()) {
			if (null != receiptListener) {
				receiptListener.onError(this.getClass().getName() + ":请先登录房间");
			}
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("body", body);
			if (null != otherThanSessionIdList) {
				obj.put("other_than_session_ids", JsonUtils.toJson(otherThanSessionIdList));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PackageBean pkb = new PackageBean('U', obj.toString());
		// Sent on service 1, the one ConnectManager creates; the listener is not called after this
		// point.
		SignalJNI.getInstance().SendMsg(pkb.getBuf(), pkb.getBuf().length, 1);

	}

	@Override
	public void sendUnicastPkgWithSocket(String body, String sessionId, ReceiptListener<?> receiptListener) {
		if (!BukaSDKManager.getConnectManager().isConnect()) {
			if (null != receiptListener) {
				receiptListener.onError(this.getClass().getName() + ":请先建立连接");
			}
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("body", body);
			obj.put("to_session_id", sessionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Type 'V' marks the unicast form; as with the broadcast, no result reaches the listener.
		PackageBean pkb = new PackageBean('V', obj.toString());
		SignalJNI.getInstance().SendMsg(pkb.getBuf(), pkb.getBuf().length, 1);

	}

}
