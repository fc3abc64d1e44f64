/*
 * Shows a bottom-anchored window listing the room's users in a ListView backed by
 * UserManagerAdapter. Each time the list is shown or updated, sortUserList splits the entries into
 * groups: teacher, hand raised with audio, hand raised only, audio only, other clients, then web
 * clients with sdk 1 or 6. It can sort each group by numeric user id, then hands the joined list
 * to the adapter. A scroll listener tracks the visible range and asks OnLoadMoreListener for more
 * data when the last row is visible and scrolling stops. isLoading keeps one load in flight until
 * the caller clears it.
 */
package tv.buka.roomSdk.view.room;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.interaction.UserManagerAdapter;
import tv.buka.roomSdk.util.BukaUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.util.UIUtil;

public class UserManagerPop extends PopupWindow {
    public interface OnLoadMoreListener {
        void loadMore();
    }

    /**
     * isShow is cleared whenever the window is dismissed: by disMissPop, an outside touch or the back
     * key.
     */
    public boolean isShow = false;
    /**
     * Set true here when a load is requested and never cleared in this class; the caller must set
     * it false when its load ends, or no further loadMore calls happen.
     */
    public boolean isLoading = false;
    /**
     * Position just past the last visible row (first visible index plus visible count), updated on
     * every scroll callback.
     */
    public int last_index;
    /**
     * Total row count from the latest scroll callback; it equals last_index when the final row is
     * on screen.
     */
    public int total_index;
    private PopupWindow mPopupWindow;
    private UserManagerAdapter mAdapter;
    private Activity context;
    private int role;
    /**
     * Initial user list, given to the adapter and used for the first count label.
     */
    private List<RoomUserExtendEntity> userArrValue;
    private UserManagerAdapter.UserItemCallback callback;
    private TextView tv_user_amount;
    private OnLoadMoreListener onLoadMoreListener;

    public UserManagerPop(Activity context, int role, List<RoomUserExtendEntity> userArrValue, UserManagerAdapter.UserItemCallback callback, OnLoadMoreListener onLoadMoreListener) {
        this.context = context;
        this.role = role;
        this.userArrValue = userArrValue;
        this.callback = callback;
        this.onLoadMoreListener = onLoadMoreListener;
        // init needs context, role, callback and the initial list, so it runs after they are
        // stored.
        init();
    }

    /**
     * Skips init, so the inner window, adapter and count label stay null; showPop, updateAdapter
     * and updateUserNum need the five-argument constructor.
     */
    public UserManagerPop(Context context) {
        super(context);
    }

    //点击弹出pop
    public void showPop(View v, List<RoomUserExtendEntity> data, int mRoomNum) {
        // The list is always sorted by user id before showing, unlike updateAdapter, where the
        // caller chooses.
        if (mPopupWindow != null) {
            //改变用户列表
            sortUserList(data, true);
            mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
        // A non-zero mRoomNum takes priority over the list size; with mRoomNum 0 and 12 entries,
        // the label ends in 12).
        if (mRoomNum != 0) {
            tv_user_amount.setText(context.getString(R.string.ChengYuan) + mRoomNum + ")");
        } else {
            tv_user_amount.setText(context.getString(R.string.ChengYuan) + data.size() + ")");
        }

        isShow = true;
        backgroundAlpha(context, 0.3f);
    }

    public void disMissPop() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            isShow = false;
        }
    }

    //每次用户变化更新adapter
    public void updateAdapter(List<RoomUserExtendEntity> data, boolean isSort) {
        //改变用户列表
        sortUserList(data, isSort);
    }

    private void sortUserList(List<RoomUserExtendEntity> data, boolean isSort) {
        // Builds a new list for the adapter; the caller's data list is read but not reordered.
        List<RoomUserExtendEntity> userManagerPopList = new LinkedList<>();
        RoomUserExtendEntity teacher = null;
        List<RoomUserExtendEntity> webUserList = new LinkedList<>();
        List<RoomUserExtendEntity> userList = new LinkedList<>();
        List<RoomUserExtendEntity> videoUserList = new LinkedList<>();//推流，视音频

        List<RoomUserExtendEntity> videoHandupList = new LinkedList<>();//推流，视音频，举手
        List<RoomUserExtendEntity> handupUserList = new LinkedList<>();//举手没有推流

        for (RoomUserExtendEntity entity : data) {
            // Role 1 is the teacher; if several entries have role 1, only the last one is kept and
            // the earlier ones are left out of the result.
            if (entity.getRole() == 1) {
                teacher = entity;
            } else {//非老师
                // Checks run in this order, so each user lands in the first matching group; for
                // example, a web user (sdk 1) with a raised hand goes to handupUserList, not
                // webUserList.
                if (entity.isAudioStatus() && entity.isHansUp()) {//推流，视音频，举手
                    videoHandupList.add(entity);
                } else if (entity.isHansUp()) {//举手没有推流
                    handupUserList.add(entity);
                } else if (entity.isAudioStatus()) {//推流，视音频
                    videoUserList.add(entity);
                } else if (entity.getSdk() == 1 || entity.getSdk() == 6) {//web端并且没有推流也没举手
                    webUserList.add(entity);
                } else {//非web端并且没有推流也没举手
                    userList.add(entity);
                }
            }
        }
        //如果isSort为true就对集合中的数据进行排序 否则不变
        if (isSort) {
            if (videoHandupList != null && videoHandupList.size() > 0) {
                Collections.sort(videoHandupList, new SortUserId());
            }
            if (handupUserList != null && handupUserList.size() > 0) {
                Collections.sort(handupUserList, new SortUserId());
            }
            if (videoUserList != null && videoUserList.size() > 0) {
                Collections.sort(videoUserList, new SortUserId());
            }
            if (userList != null && userList.size() > 0) {
                Collections.sort(userList, new SortUserId());
            }
            if (webUserList != null && webUserList.size() > 0) {
                Collections.sort(webUserList, new SortUserId());
            }
        }
        //进行集合的组合
        if (teacher != null)//老师
            userManagerPopList.add(teacher);

        if (videoHandupList != null && videoHandupList.size() > 0)//推流，视音频，举手
            userManagerPopList.addAll(videoHandupList);
        if (handupUserList != null && handupUserList.size() > 0)//举手没有推流
            userManagerPopList.addAll(handupUserList);
        if (videoUserList != null && videoUserList.size() > 0)//推流，视音频
            userManagerPopList.addAll(videoUserList);
        if (userList != null && userList.size() > 0)//非web端并且没有推流也没举手
            userManagerPopList.addAll(userList);
        if (webUserList != null && webUserList.size() > 0)//web端并且没有推流也没举手
            userManagerPopList.addAll(webUserList);

        // Joined order is teacher, hand plus audio, hand only, audio only, other idle users, then
        // web idle users.
        mAdapter.setUserArr(userManagerPopList);
    }

    //更新用户数量
    public void updateUserNum(int num) {
        tv_user_amount.setText(context.getString(R.string.ChengYuan) + num + ")");
    }

    private void init() {
        View convertView = LayoutInflater.from(context).inflate(R.layout.pop_user_manager, null);
        TextView tv_close = (TextView) convertView.findViewById(R.id.tv_close);
        tv_user_amount = (TextView) convertView.findViewById(R.id.tv_user_amount);
        ListView userListView = (ListView) convertView.findViewById(R.id.userListView);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disMissPop();
            }
        });

        View view_shadow = convertView.findViewById(R.id.view_shadow);
        // The shadow strip is given the default video height and closes the window when tapped.
        view_shadow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RoomUtils.getDefaultVideoHeight(context)));
        view_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disMissPop();
            }
        });

        // The initial count comes from the constructor list; showPop and updateUserNum overwrite
        // it later.
        tv_user_amount.setText(context.getString(R.string.ChengYuan) + userArrValue.size() + ")");
        mAdapter = new UserManagerAdapter(context, role, userArrValue, callback);
        userListView.setAdapter(mAdapter);
        mPopupWindow = new PopupWindow(convertView, UIUtil.getWidthAndHeightToSize(context)[0], UIUtil.getWidthAndHeightToSize(context)[1], true);
        mPopupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        // Outside taps dismiss the window through the dismiss listener below.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShow = false;
                backgroundAlpha(context, 1f);
            }
        });
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, a first visible index of 10 with 8 rows on screen gives 18, which
                // matches a total of 18 when the last row is visible.
                last_index = firstVisibleItem + visibleItemCount;
                total_index = totalItemCount;
                System.out.println("last:  " + last_index);
                System.out.println("total:  " + total_index);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling comes to rest with the last row visible; a list short
                // enough to fit on screen also matches once a scroll gesture ends.
                if (last_index == total_index && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isLoading) {
                        isLoading = true;
                        // Called without a null check, so a listener must come from the
                        // constructor or from setOnLoadMoreListener.
                        onLoadMoreListener.loadMore();
                    }
                }

            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        // Replaces the listener passed to the constructor.
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void backgroundAlpha(Activity context, float bgAlpha) {
    }

    //按userId排序
    public class SortUserId implements Comparator<RoomUserExtendEntity> {
        @Override
        public int compare(RoomUserExtendEntity o1, RoomUserExtendEntity o2) {
            String userId1 = o1.getUser_id();
            String userId2 = o2.getUser_id();
            long userIdlong1;
            // Numeric ids are compared by value, so 15 sorts before 102, the reverse of plain
            // string order; other ids are first mapped to a long by BukaUtil.userIdToLong.
            if (PackageUtil.isNumeric(userId1)) {
                userIdlong1 = Long.valueOf(userId1);
            } else {
                userIdlong1 = BukaUtil.userIdToLong(userId1);
            }

            long userIdlong2;
            if (PackageUtil.isNumeric(userId2)) {
                userIdlong2 = Long.valueOf(userId2);
            } else {
                userIdlong2 = BukaUtil.userIdToLong(userId2);
            }

            // Ascending by the derived long value.
            return Long.compare(userIdlong1, userIdlong2);
        }
    }

    //按用户名排序
    public class SortUserName implements Comparator<RoomUserExtendEntity> {
        /**
         * Collator for the Chinese locale, so nicknames follow that locale's collation rules
         * rather than raw char codes.
         */
        Collator cmp = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(RoomUserExtendEntity o1, RoomUserExtendEntity o2) {
            // Normalizes the collator result to -1, 0 or 1.
            if (cmp.compare(o1.getUser_nickname(), o2.getUser_nickname()) > 0) {
                return 1;
            } else if (cmp.compare(o1.getUser_nickname(), o2.getUser_nickname()) < 0) {
                return -1;
            }
            return 0;
        }
    }


}
