/*
 * Holds the room's statuses in a copy-on-write list that setStatusArr replaces whole and the
 * onSecret callbacks edit one status at a time, each callback then telling every registered
 * StatusListener. add and delete only post requests: the list changes when the matching callback
 * arrives, not when the request succeeds. getStatusArr answers a new list filtered by tag, so
 * callers cannot change the stored list through it.
 */
package tv.buka.sdk.v3.manager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.buka.sdk.entity.Status;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.StatusListener;
import tv.buka.sdk.listener.manager.StatusManagerListener;
import tv.buka.sdk.listener.secret.SecretStatusManagerListener;
import tv.buka.sdk.v3.config.Url;

/**
 * The room's statuses: filled by the room login, kept up to date by 'i', 'q' and 'p' (which reach
 * the owner too). Statuses are told apart by status_id.
 */
public class StatusManager implements StatusManagerListener, SecretStatusManagerListener {
    /**
     * Copy-on-write lets getStatusArr and find iterate a snapshot while a callback adds or
     * removes.
     */
    private final List<Status> statusArr = new CopyOnWriteArrayList<Status>();
    /**
     * Iterating a snapshot lets a listener remove itself inside a callback without a
     * ConcurrentModificationException.
     */
    private final List<StatusListener> listeners = new CopyOnWriteArrayList<StatusListener>();

    @Override
    public List<Status> getStatusArr(String tag) {
        List<Status> list = new ArrayList<Status>();
        for (Status s : statusArr) {
            // A null tag argument throws a NullPointerException here, while statuses whose own tag
            // is null are simply skipped.
            if (tag.equals(s.getTag())) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Receives the login answer's statuses from UserManager.login, and an empty list from
     * cancelLoginStatus.
     */
    void setStatusArr(List<Status> statuses) {
        statusArr.clear();
        statusArr.addAll(statuses);
    }

    /** Adds a status of the own session to the room; the result is the status with its id. */
    void add(String tag, String statusExtend, final ReceiptListener<Status> receiptListener) {
        new SignalRequest(receiptListener) {
            @Override
            void onData(String data) {
                // Answers only the parsed status; statusArr gains it when the add callback comes.
                receiptListener.onSuccess(JSON.parseObject(data, Status.class));
            }
        }.post(Url.getInstance().statusAdd(), "tag", tag, "status_extend", statusExtend);
    }

    void delete(String statusId, ReceiptListener<Object> receiptListener) {
        SignalRequest.done(receiptListener).post(Url.getInstance().statusDelete(), "status_id", statusId);
    }

    private Status find(String statusId) {
        for (Status s : statusArr) {
            // Statuses without an id never match, so find gives null for them and for unknown ids.
            if (s.getStatus_id() != null && s.getStatus_id().equals(statusId)) {
                return s;
            }
        }
        return null;
    }

    @Override
    public void onSecretStatusAdd(Object statusAddBean) {
        Status status = (Status) statusAddBean;
        // Removing the same id first means a repeated add replaces the status instead of
        // duplicating it; the status moves to the list's end.
        statusArr.remove(find(status.getStatus_id()));
        statusArr.add(status);
        for (StatusListener l : listeners) {
            l.onStatusAdd(status);
        }
    }

    @Override
    public void onSecretStatusChanged(Object statusUpdateBean) {
        Status status = (Status) statusUpdateBean;
        Status old = find(status.getStatus_id());
        statusArr.remove(old);
        statusArr.add(status);
        for (StatusListener l : listeners) {
            // With no stored status for this id, listeners get the new status as both old and new.
            l.onStatusChanged(old == null ? status : old, status);
        }
    }

    @Override
    public void onSecretStatusDelete(Object statusDeleteBean) {
        Status status = (Status) statusDeleteBean;
        // Listeners get the event's object, not the stored one that was removed.
        statusArr.remove(find(status.getStatus_id()));
        for (StatusListener l : listeners) {
            l.onStatusDelete(status);
        }
    }

    @Override
    public void addListener(StatusListener listener) {
        // contains compares with equals, so an equal listener is registered only once and notified
        // once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(StatusListener listener) {
        listeners.remove(listener);
    }
}
