package tv.buka.sdk.v3.manager.secret;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.jni.entity.Server;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;
import tv.buka.sdk.v3.listener.LoadServerListener;

/**
 * The signalling server list from the server group URL: {"code":0,"data":{"socket":[{"ip","port"}]}}.
 * The first server is the one to connect to; a failed one is dropped, and an empty list is fetched again.
 * Used on the main thread.
 */
public class NetManager {
    private static final NetManager instance = new NetManager();
    private final List<Server> servers = new ArrayList<Server>();

    public static NetManager getInstance() {
        return instance;
    }

    public void loadServer(final LoadServerListener listener) {
        if (!servers.isEmpty()) {
            listener.onLoadServerSuccess();
            return;
        }
        String body = "{\"organization_cipher\":" + JSON.toJSONString(BukaSDKManager.getOrganizationCipher()) + "}";
        HttpUtils.startPostAsyncRequest(BukaSDK.getSingalServerGroupUrl(), body, 0, new NetWorkListener() {
            @Override
            public void requestDidSuccess(String res, int tag) {
                List<Server> list = null;
                if (ResponseUtils.isSuccessStr(res)) {
                    try {
                        list = JSON.parseObject(ResponseUtils.getDataStr(res)).getJSONArray("socket").toJavaList(Server.class);
                    } catch (RuntimeException e) {
                        BukaSDK.errorLog("NetManager:" + e.getMessage());
                    }
                }
                if (list == null || list.isEmpty()) {
                    BukaSDK.errorLog("NetManager:服务器列表为空 " + res);
                    // getSocketIp stays null, so the connect attempt ends.
                    listener.onLoadServerSuccess();
                    return;
                }
                servers.clear();
                servers.addAll(list);
                BukaSDKManager.getConnectManager().onServerArrChanged();
                listener.onLoadServerSuccess();
            }

            @Override
            public void requestDidFailed(int tag) {
                BukaSDK.errorLog("NetManager:获取服务器列表失败");
            }
        });
    }

    public String getSocketIp() {
        return servers.isEmpty() ? null : servers.get(0).getIp();
    }

    public int getSocketPort() {
        return servers.isEmpty() ? 0 : servers.get(0).getPort();
    }

    /** Drops a server that failed, then connects to the next one (fetching the list again when none is left). */
    public void removeIp(String ip, LoadServerListener listener) {
        for (int i = servers.size() - 1; i >= 0; i--) {
            if (servers.get(i).getIp().equals(ip)) {
                servers.remove(i);
            }
        }
        loadServer(listener);
    }

    public List<String> getCurrentIpArr() {
        List<String> ips = new ArrayList<String>();
        for (Server s : servers) {
            ips.add(s.getIp());
        }
        return ips;
    }

    /** Puts the server with this ip first. */
    public void setIp(String ip) {
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i).getIp().equals(ip)) {
                servers.add(0, servers.remove(i));
                return;
            }
        }
    }
}
