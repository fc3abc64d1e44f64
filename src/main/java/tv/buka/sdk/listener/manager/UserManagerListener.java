package tv.buka.sdk.listener.manager;

import java.util.List;

import tv.buka.sdk.entity.Room;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.UserListener;

/** Room login and the room's members. */
public interface UserManagerListener {
    boolean isLogin();

    void login(String roomId, String userExtend, ReceiptListener<Room> receiptListener);

    void logout(ReceiptListener<Object> receiptListener);

    void getSelfUser(ReceiptListener<User> receiptListener);

    /** Answers at once for a member already known, else asks the server. */
    void getUser(String sessionId, ReceiptListener<User> receiptListener);

    List<User> getUserArr();

    /** Loads the next page of members; the result is how many came. */
    void getMoreUsers(ReceiptListener<Integer> receiptListener);

    void update(String sessionId, String userExtend, ReceiptListener<Object> receiptListener);

    void addListener(UserListener listener);

    void removeListener(UserListener listener);
}
