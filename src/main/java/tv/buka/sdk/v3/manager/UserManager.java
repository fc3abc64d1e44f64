/*
 * Keeps the room's members in an insertion-ordered map that is filled from the login answer and
 * getMoreUsers pages and updated by the onSecret callbacks, each of which then tells every
 * UserListener. login alone sets the login flag, roomId, userExtend and selfSessionId, and also
 * loads StatusManager's list. cancelLoginStatus clears the flag, roomId, members and statuses,
 * whereas onSecretSelfDisconnect clears only the flag, so onSecretSelfConnect still finds roomId
 * and logs in again.
 */
package tv.buka.sdk.v3.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Num;
import tv.buka.sdk.entity.Room;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.UserListener;
import tv.buka.sdk.listener.manager.UserManagerListener;
import tv.buka.sdk.listener.secret.SecretUserManagerListener;
import tv.buka.sdk.v3.config.Url;

/**
 * Room login and the room's members, keyed by session id. The login answer is
 * {"room":{"snapshot_data"},"users":[first page, self included],"statuses":[...]}; 'a', 'e', 'g', 'd'
 * and 'c' keep the members current. After the own link drops and comes back, the room is logged
 * into again with the last own profile. Used on the main thread.
 */
public class UserManager implements UserManagerListener, SecretUserManagerListener {
    /**
     * Join order is kept, and getMoreUsers uses the map's size as the next page offset.
     */
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final List<UserListener> listeners = new CopyOnWriteArrayList<UserListener>();
    /**
     * Gates logout and getSelfUser only; getUser and getMoreUsers do not check it.
     */
    private boolean login;
    /**
     * Non-null means a reconnect logs into this room again.
     */
    private String roomId;
    private String userExtend;
    private String selfSessionId;

    @Override
    public boolean isLogin() {
        return login;
    }

    @Override
    public void login(final String roomId, final String userExtend, final ReceiptListener<Room> receiptListener) {
        // Without a connection the error is answered at once and no request is posted.
        if (!BukaSDKManager.getConnectManager().isConnect()) {
            receiptListener.onError(getClass().getName() + ":请先建立连接");
            return;
        }
        // Read before posting, so selfSessionId records the session that made this login.
        final String sessionId = BukaSDKManager.getConnectManager().getSession().getSession_id();
        new SignalRequest(receiptListener) {
            @Override
            void onData(String data) {
                JSONObject obj = JSON.parseObject(data);
                // Clearing first drops members from an earlier login, so a relogin starts from the
                // answer's first page.
                users.clear();
                putUsers(obj.getJSONArray("users").toJavaList(User.class));
                ((StatusManager) BukaSDKManager.getStatusManager()).setStatusArr(obj.getJSONArray("statuses").toJavaList(Status.class));
                // These fields change only on success; a failed login leaves the previous room
                // remembered.
                UserManager.this.roomId = roomId;
                UserManager.this.userExtend = userExtend;
                selfSessionId = sessionId;
                login = true;
                receiptListener.onSuccess(obj.getObject("room", Room.class));
            }
        }.post(Url.getInstance().roomLogin(), "room_id", roomId, "user_extend", userExtend);
    }

    @Override
    public void logout(final ReceiptListener<Object> receiptListener) {
        // Checks only the local flag, so after a self disconnect logout fails without asking the
        // server.
        if (!login) {
            receiptListener.onError(getClass().getName() + ":请先登录房间");
            return;
        }
        new SignalRequest(receiptListener) {
            @Override
            void onData(String data) {
                // Local state is cleared only once the server answers; on error the room stays
                // remembered.
                cancelLoginStatus();
                receiptListener.onSuccess(null);
            }
        }.post(Url.getInstance().roomLogout());
    }

    /** Forgets the room, so a later connection does not log into it again. */
    public void cancelLoginStatus() {
        // userExtend and selfSessionId are kept, but with roomId null onSecretSelfConnect no
        // longer uses them.
        login = false;
        roomId = null;
        users.clear();
        ((StatusManager) BukaSDKManager.getStatusManager()).setStatusArr(new ArrayList<Status>());
    }

    @Override
    public void getSelfUser(ReceiptListener<User> receiptListener) {
        if (!login) {
            receiptListener.onError(getClass().getName() + ":请先登录房间");
            return;
        }
        // If the own user is not in the map, getUser asks the server for it.
        getUser(selfSessionId, receiptListener);
    }

    @Override
    public void getUser(String sessionId, final ReceiptListener<User> receiptListener) {
        // A cached member is answered synchronously; a server answer is not put into the map.
        User user = users.get(sessionId);
        if (user != null) {
            receiptListener.onSuccess(user);
            return;
        }
        new SignalRequest(receiptListener) {
            @Override
            void onData(String data) {
                receiptListener.onSuccess(JSON.parseObject(data, User.class));
            }
        }.post(Url.getInstance().userGet(), "session_id", sessionId);
    }

    @Override
    public List<User> getUserArr() {
        // A copy, so callers cannot change the map.
        return new ArrayList<User>(users.values());
    }

    @Override
    public void getMoreUsers(final ReceiptListener<Integer> receiptListener) {
        new SignalRequest(receiptListener) {
            @Override
            void onData(String data) {
                // The offset is the member count when posting, e.g. 20 cached gives offset 20; the
                // count answered is the page size, and members already known are overwritten, so
                // the map may grow by less.
                List<User> more = JSON.parseArray(data, User.class);
                putUsers(more);
                receiptListener.onSuccess(more.size());
            }
        }.post(Url.getInstance().userList(), "offset", users.size());
    }

    private void putUsers(List<User> list) {
        for (User u : list) {
            // A repeated session id replaces the user while keeping its first position in the
            // LinkedHashMap.
            users.put(u.getSession_id(), u);
        }
    }

    @Override
    public void update(String sessionId, String userExtend, ReceiptListener<Object> receiptListener) {
        // Nothing changes locally; the map is updated when the change callback arrives.
        SignalRequest.done(receiptListener).post(Url.getInstance().userUpdate(), "session_id", sessionId, "user_extend", userExtend);
    }

    @Override
    public void onSecretUserIn(Object userInBean) {
        User user = (User) userInBean;
        users.put(user.getSession_id(), user);
        for (UserListener l : listeners) {
            l.onUserIn(user);
        }
    }

    @Override
    public void onSecretUserOut(Object userOutBean) {
        User user = (User) userOutBean;
        users.remove(user.getSession_id());
        for (UserListener l : listeners) {
            l.onUserOut(user);
        }
    }

    @Override
    public void onSecretUserDisconnect(Object userDisconnectBean) {
        User user = (User) userDisconnectBean;
        users.remove(user.getSession_id());
        for (UserListener l : listeners) {
            l.onUserDisconnect(user);
        }
    }

    @Override
    public void onSecretUserChanged(Object userUpdateBean) {
        User user = (User) userUpdateBean;
        // put gives the previous user; for an unknown member listeners get the new user as both
        // old and new.
        User old = users.put(user.getSession_id(), user);
        for (UserListener l : listeners) {
            l.onUserChanged(old == null ? user : old, user);
        }
    }

    @Override
    public void onSecretUserNumChanged(Object numBean) {
        for (UserListener l : listeners) {
            l.onUserNumChanged((Num) numBean);
        }
    }

    @Override
    public void onSecretSelfDisconnect() {
        // roomId and the members are kept so the next connect can log in again.
        login = false;
        for (UserListener l : listeners) {
            l.onSelfDisconnect();
        }
    }

    /** The link is back: log into the room again, then tell the listeners. */
    @Override
    public void onSecretSelfConnect() {
        // Nothing to rejoin before any login or after cancelLoginStatus.
        if (roomId == null) {
            return;
        }
        // Prefers the cached own profile, so an extend changed by a later update survives the
        // reconnect; otherwise the last login's extend is used.
        User self = users.get(selfSessionId);
        login(roomId, self != null ? self.getUser_extend() : userExtend, new ReceiptListener<Room>() {
            @Override
            public void onSuccess(Room room) {
                for (UserListener l : listeners) {
                    l.onSelfConnect(room);
                }
            }

            @Override
            public void onError(Object error) {
                // Failure is only logged: listeners hear nothing and login stays false.
                BukaSDK.errorLog("UserManager:重新登录房间失败 " + error);
            }
        });
    }

    @Override
    public void addListener(UserListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(UserListener listener) {
        listeners.remove(listener);
    }
}
