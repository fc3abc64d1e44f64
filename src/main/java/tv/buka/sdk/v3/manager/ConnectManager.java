/*
 * Connects the user to the signalling service and keeps the session in step with it. connect marks
 * an attempt as running, configures SignalJNI, fills the subscribe data and asks NetManager to
 * load servers. The load callback points SignalJNI at one socket address and creates service 1.
 * When the native side reports a session, onSecretConnectSuccess posts the subscribe data over
 * HTTP; once every created service has subscribed, it stores the session and reports success. The
 * callbacks share isConnectingValue, connectSet, subscribeSet and shouldChangedIp.
 */
package tv.buka.sdk.v3.manager;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.jni.entity.Server;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.ConnectManagerListener;
import tv.buka.sdk.listener.secret.SecretConnectManagerListener;
import tv.buka.sdk.manager.secret.BaseConnectManager;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.JsonUtils;
import tv.buka.sdk.utils.ResponseUtils;
import tv.buka.sdk.v3.config.Url;
import tv.buka.sdk.v3.entity.pkg.SessionBean;
import tv.buka.sdk.v3.listener.ConnectStatusListener;
import tv.buka.sdk.v3.listener.LoadServerListener;
import tv.buka.sdk.v3.manager.secret.NetManager;

public class ConnectManager extends BaseConnectManager implements ConnectManagerListener, SecretConnectManagerListener {

	/**
	 * Socket ip last handed to SignalJNI; the subscribe request URL is built from it.
	 */
	private String connectIp;
	/**
	 * Receives native status changes; null while nothing should react, as after disconnect or
	 * during a server switch in checkConnect.
	 */
	private ConnectStatusListener currentConnectStatusListener;
	/**
	 * True from the start of an attempt until subscription succeeds or fails; connect refuses to
	 * start while it is set.
	 */
	private boolean isConnectingValue = false;
	/**
	 * Service numbers that were created, while subscribeSet holds those whose subscribe request
	 * succeeded; the session is stored only when both have the same size.
	 */
	private Set<Integer> connectSet = new HashSet<Integer>();
	private Set<Integer> subscribeSet = new HashSet<Integer>();
	/**
	 * Server ip asked for by changeServer while an attempt was running, applied once that attempt
	 * has subscribed.
	 */
	private String shouldChangedIp = null;
	/**
	 * Builds a one-entry server list from the socket ip and port, then creates service 1. If the
	 * socket ip is null the attempt ends: isConnectingValue is cleared and the error reported.
	 */
	private LoadServerListener loadServerListener = new LoadServerListener() {

		@Override
		public void onLoadServerSuccess() {
			if (null != NetManager.getInstance().getSocketIp()) {
				// Set here too, since this listener is also passed to NetManager outside connect,
				// by checkConnect and the delayed removeIp call.
				isConnectingValue = true;
				ArrayList<Server> serverList = new ArrayList<Server>();
				Server s = new Server();
				connectIp = NetManager.getInstance().getSocketIp();
				s.setIp(connectIp);
				s.setPort(NetManager.getInstance().getSocketPort());
				serverList.add(s);
				SignalJNI.getInstance().SetServerList(serverList, 1);
				// Assigned before CreateService so that status changes from the new service reach
				// the listener.
				currentConnectStatusListener = connectStatusListener;
				// Recorded before the service starts, so the size check after subscription counts
				// it.
				connectSet.add(1);
				SignalJNI.getInstance().CreateService(1);
			} else {
				BukaSDK.errorLog("socket ip 为空");
				isConnectingValue = false;
				onSecretExecuteReceiptListenerOnError("socket ip 为空");
			}
		}
	};

	@Override
	public boolean isConnect() {
		return super.isConnect();
	}

	@Override
	public boolean isConnecting() {
		return isConnectingValue;
	}

	@Override
	public void connect(final String useId, String sessionExtend, ReceiptListener<?> receiptListener) {
		
		MediaManager mediaManager = (MediaManager) BukaSDKManager.getMediaManager();
		// The media user id is the organization cipher, the user id and the sdk value joined by
		// single spaces.
		mediaManager.setUserId(BukaSDKManager.getOrganizationCipher() + " " + useId + " " + BukaSDKManager.getSdk());
		
		BukaSDK.errorLog("ConnectManager-info:connect");
		// Checking and setting the flag under one lock keeps two concurrent connect calls from
		// both starting.
		synchronized (this) {
			if (isConnectingValue || isConnect()) {
				if (null != receiptListener) {
					receiptListener.onError("ConnectManager:不能重复连接");
				}
				return;
			} else {
				isConnectingValue = true;
			}

		}

		// Kept so the subscribe result or a load failure can later be reported to the caller.
		secretAddReceiptListener(receiptListener);
		SignalJNI.getInstance().StartService();
		SignalJNI.getInstance().SetConnectOverTime(2);
		// 100 * 1024 = 102400 is passed as the message buffer size.
		SignalJNI.getInstance().SetMaxMagBufSize(100 * 1024);
		SignalJNI.getInstance().SetKeepAliveTime(8);

		// Filled before loading servers, so the data is ready when onSecretConnectSuccess posts
		// it.
		getSubscribe().setSession_extend(sessionExtend);
		getSubscribe().setUse_id(useId);
		getSubscribe().setOrganization_cipher(BukaSDKManager.getOrganizationCipher());
		NetManager.getInstance().loadServer(loadServerListener);
	}

	@Override
	public void onSecretConnectStatusChanged(int type, String ip, int port) {
		if (null != currentConnectStatusListener) {
			// Type 0 means connected and -1 disconnected; other types are ignored, and nothing
			// happens while no listener is set.
			if (0 == type) {
				currentConnectStatusListener.onConnected(ip, port);
			}
			if (-1 == type) {
				currentConnectStatusListener.onDisConnected(ip, port);
			}
		}
	}

	@Override
	public void onSecretPackageLost() {
		super.onSessionPackageLost();
	}

	@Override
	public void onSecretSessionOff() {
		super.onSessionOff();
		// After the base handling, disconnect stops the whole service and clears the login status.
		disconnect();
	}

	private ConnectStatusListener connectStatusListener = new ConnectStatusListener() {
		// Stays -1 until onConnected, so a connection that never came up reports no session loss
		// when it drops.
		private int serviceStatus = -1;

		@Override
		public void onDisConnected(final String ip, final int port) {
			if (-1 != serviceStatus) {
				ConnectManager.this.onSessionDisconnected();
				BukaSDKManager.getSecretUserManagerListener().onSecretSelfDisconnect();
			}
			serviceStatus = -1;
			SignalJNI.getInstance().CloseService(1);
			// The next session numbers its packets afresh.
			SignalJNI.cancelLastIndex();
			// Clearing service 1 from both sets lets the next attempt compare counts afresh.
			subscribeSet.remove(1);
			connectSet.remove(1);
			ConnectManager.this.setSession(null);
			// Posted one second (1 * 1000 ms) later; new Handler() binds to the calling thread's
			// Looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					NetManager.getInstance().removeIp(ip, loadServerListener);
				}
			}, 1 * 1000);
		}

		@Override
		public void onConnected(String ip, int port) {
			serviceStatus = 0;
		}
	};

	@Override
	public void onSecretConnectSuccess(Object sessionBean) {
		final SessionBean _sessionBean = (SessionBean) sessionBean;
		// The session id joins the subscribe data before it is posted.
		getSubscribe().setSession_id(_sessionBean.getSession_id());
		HttpUtils.startPostAsyncRequest(
				Url.getInstance().sessionSubscribe(connectIp, _sessionBean.getServer_port()),
				JsonUtils.toJson(getSubscribe()).toString(),
				1,
				new NetWorkListener() {
					@Override
					public void requestDidSuccess(String res, int tag) {
						if (!ResponseUtils.isSuccessStr(res)) {
							isConnectingValue = false;
							onSecretExecuteReceiptListenerOnError(res);
						} else {
							subscribeSet.add(1);
							// Example: after CreateService(1) connectSet is {1}; this success
							// makes subscribeSet {1}, sizes 1 == 1, so the session is stored.
							if (subscribeSet.size() == connectSet.size()) {
								synchronized (ConnectManager.this) {
									setSession(_sessionBean.toSession());
									isConnectingValue = false;
									// Runs after setSession so checkConnect compares the requested
									// ip with the new session's server ip.
									if (null != shouldChangedIp) {
										checkConnect(shouldChangedIp);
										shouldChangedIp = null;
									}
								}

								onSecretExecuteReceiptListenerOnSuccess(null);
								ConnectManager.this.onSessionConnected();
								BukaSDKManager.getSecretUserManagerListener().onSecretSelfConnect();
							}
						}
					}

					@Override
					public void requestDidFailed(int tag) {
						// Clearing the flag lets connect be called again.
						isConnectingValue = false;
						onSecretExecuteReceiptListenerOnError("ConnectManager:订阅失败");
					}
				});

	}

	@Override
	public void onServerArrChanged() {
		super.onServerArrChanged();
	}

	@Override
	public List<String> getServerArr() {
		return NetManager.getInstance().getCurrentIpArr();
	}

	@Override
	public void changeServer(String ip) {
		// A null ip is ignored.
		if (null != ip) {
			NetManager.getInstance().setIp(ip);
			checkConnect(ip);
		}
	}

	/**
	 * If connected to another server, tears down service 1 and loads servers again; if connecting,
	 * defers the ip; if already on that ip or idle, does nothing.
	 */
	private void checkConnect(String ip) {
		synchronized (this) {
			if (isConnect() && !getSession().getServer_ip().equals(ip)) {
				// Cleared before CloseService, so onSecretConnectStatusChanged drops the resulting
				// disconnect instead of running the removeIp path.
				currentConnectStatusListener = null;
				SignalJNI.getInstance().CloseService(1);
				connectSet.remove(1);
				subscribeSet.remove(1);
				super.setSession(null);

				isConnectingValue = true;
				NetManager.getInstance().loadServer(loadServerListener);

			} else if (isConnecting()) {
				// applied once the running connection attempt has subscribed
				shouldChangedIp = ip;
			}
		}
	}

	@Override
	public void disconnect() {
		isConnectingValue = false;
		// Cleared first, so status changes caused by stopping the service reach no listener.
		currentConnectStatusListener = null;
		setSession(null);
		UserManager userManager = (UserManager) BukaSDKManager.getUserManager();
		userManager.cancelLoginStatus();
		SignalJNI.getInstance().StopService();
		SignalJNI.cancelLastIndex();
	}

}
