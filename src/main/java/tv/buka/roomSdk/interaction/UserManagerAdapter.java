/*
 * Lists room users in a popup, one row per RoomUserExtendEntity, showing nickname, device icon and
 * media and permission icons. Rows for users with role 1 also get a panel with an online count and
 * class-wide buttons. getView fills a cached ViewHolder per row and, depending on the viewer role
 * given to the constructor, attaches click handlers that pass the row's entity to a
 * UserItemCallback. All handlers share one timestamp, so an accepted click blocks every control in
 * every row for two seconds. setUserArr swaps the backing list and redraws.
 */
package tv.buka.roomSdk.interaction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.PrivilegeEntity;
import tv.buka.roomSdk.entity.RoomUserExtendEntity;
import tv.buka.roomSdk.util.ToastUtils;

public class UserManagerAdapter extends BaseAdapter {

    //两次点击时间间隔必须超过TIME_OUT,单位毫秒
    private static final int TIME_OUT = 2000;
    /**
     * Time of the last accepted click, shared by every handler in every row; it starts at 0, so
     * the first click always passes. Example: a click at 10000 ms is accepted. One at 11500 ms,
     * only 1500 later and not over 2000, just shows a toast and leaves the stamp as is. One at
     * 12001 ms is accepted.
     */
    final long[] lastTime = {0};
    private List<RoomUserExtendEntity> userArrValue;
    private Context context;
    /**
     * Viewer role. Roles 1 and 3 get click handlers, and only role 1 also sees the three
     * class-wide buttons.
     */
    private int role;
    /**
     * Receives the entity behind a clicked control.
     */
    private UserItemCallback callback;

    public UserManagerAdapter(Context context, int role, List<RoomUserExtendEntity> userArr, UserItemCallback callback) {
        this.context = context;
        this.role = role;
        this.userArrValue = userArr;
        this.callback = callback;
    }

    /**
     * Stores the given list reference itself, then asks the list view to redraw every row.
     */
    public void setUserArr(List<RoomUserExtendEntity> userArr) {
        userArrValue = userArr;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        if (userArrValue != null && userArrValue.size() != 0) {
            return userArrValue.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int i) {
        return userArrValue.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id refers to whatever entity holds that index
        // after setUserArr.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // The first use of a row view inflates the layout and caches its children in a ViewHolder
        // kept as the tag. Recycled views reuse that holder, so any field not set again below
        // keeps the previous user's state.
        if (view == null) {
            view = View.inflate(context, R.layout.item_pop_user, null);
            holder = new ViewHolder();
            holder.iv_type = view.findViewById(R.id.iv_type);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.ll_student = view.findViewById(R.id.ll_student);
            holder.iv_handup = view.findViewById(R.id.iv_handup);
            holder.iv_voice = view.findViewById(R.id.iv_voice);
            holder.iv_auth = view.findViewById(R.id.iv_auth);
            holder.iv_video = view.findViewById(R.id.iv_video);
            holder.ll_teacher = view.findViewById(R.id.ll_teacher);
            holder.tv_video_reset = view.findViewById(R.id.tv_video_reset);
            holder.tv_no_speak = view.findViewById(R.id.tv_no_speak);
            holder.tv_no_mute = view.findViewById(R.id.tv_no_mute);
            holder.tv_user_amount = view.findViewById(R.id.tv_user_amount);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The entity for this position, used for every icon, text and handler below.
        final RoomUserExtendEntity extendEntity = userArrValue.get(i);
        //用户昵称
        holder.tv_name.setText(extendEntity.getUser_nickname());

        // Click handlers are attached only for viewer roles 1 and 3, and only for users whose sdk
        // code is 2 to 5. A recycled row first drops the listeners it got for its former user.
        if (role == 1 || role == 3) {
            // Only these four controls drop old listeners; the three class-wide buttons keep
            // theirs until they are bound again.
            holder.iv_voice.setOnClickListener(null);
            holder.iv_auth.setOnClickListener(null);
            holder.iv_video.setOnClickListener(null);
            holder.tv_name.setOnClickListener(null);
            //音视频权限
            switch (extendEntity.getSdk()) {
                case 2:
                case 3:
                case 4:
                case 5:
                    final boolean audioStatus = extendEntity.isAudioStatus();
                    final boolean isAllMute = extendEntity.isAllMuteStatus();
                    PrivilegeEntity privilege = extendEntity.getPrivilege();
                    // A missing privilege is replaced by a default PrivilegeEntity so the mute and
                    // authorization checks below can still run.
                    if (privilege == null) {
                        privilege = new PrivilegeEntity();
                    }
                    // Only a value of exactly 1 selects the muted voice icon, and likewise the
                    // authorized icon for the second flag.
                    final boolean isMute = privilege.getPerson_mute() == 1;
                    final boolean isAuth = privilege.getPerson_authorization() == 1;
                    // Voice and authorization handlers are bound only while audioStatus is true.
                    // Otherwise the three icons show their off or disabled variants and those two
                    // controls keep no listener.
                    if (audioStatus) {
                        //视频开启
                        holder.iv_video.setImageDrawable(context.getDrawable(R.drawable.pop_user_video));
                        //语音
                        if (isMute) {
                            holder.iv_voice.setImageDrawable(context.getDrawable(R.drawable.pop_user_voice_no));
                        } else {
                            holder.iv_voice.setImageDrawable(context.getDrawable(R.drawable.pop_user_voice));
                        }
                        //板书授权
                        if (isAuth) {
                            holder.iv_auth.setImageDrawable(context.getDrawable(R.drawable.pop_user_auth));
                        } else {
                            holder.iv_auth.setImageDrawable(context.getDrawable(R.drawable.pop_user_auth_no));
                        }
                        holder.iv_voice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                long currTime = System.currentTimeMillis();
                                if (currTime - lastTime[0] > TIME_OUT) {
                                    lastTime[0] = currTime;
                                    // Reads the list by the captured position at click time, so
                                    // after setUserArr the callback gets whatever entity now sits
                                    // at that index.
                                    callback.mute(userArrValue.get(i));
                                } else {
                                    ToastUtils.showToast(context, context.getString(R.string.NinDeCaoZuoTaiPinfan));
                                }
                            }
                        });
                        // The row position is also stored as the view's tag.
                        holder.iv_voice.setTag(i);
                        holder.iv_auth.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                long currTime = System.currentTimeMillis();
                                if (currTime - lastTime[0] > TIME_OUT) {
                                    lastTime[0] = currTime;
                                    callback.auth(userArrValue.get(i));
                                } else {
                                    ToastUtils.showToast(context, context.getString(R.string.NinDeCaoZuoTaiPinfan));
                                }
                            }
                        });
                        holder.iv_auth.setTag(i);
                    } else {
                        //视频关闭
                        holder.iv_video.setImageDrawable(context.getDrawable(R.drawable.pop_user_video_no));
                        holder.iv_voice.setImageDrawable(context.getDrawable(R.drawable.pop_user_voice_unable));
                        holder.iv_auth.setImageDrawable(context.getDrawable(R.drawable.pop_user_auth_unable));
                    }

                    // Video and nickname handlers are bound for sdk 2 to 5 whether or not
                    // audioStatus is true.
                    holder.iv_video.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            long currTime = System.currentTimeMillis();
                            if (currTime - lastTime[0] > TIME_OUT) {
                                lastTime[0] = currTime;
                                callback.video(userArrValue.get(i));
                            } else {
                                ToastUtils.showToast(context, context.getString(R.string.NinDeCaoZuoTaiPinfan));
                            }
                        }
                    });
                    holder.iv_video.setTag(i);
                    //用户信息
                    holder.tv_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            long currTime = System.currentTimeMillis();
                            if (currTime - lastTime[0] > TIME_OUT) {
                                lastTime[0] = currTime;
                                callback.userDialog(userArrValue.get(i));
                            } else {
                                ToastUtils.showToast(context, context.getString(R.string.NinDeCaoZuoTaiPinfan));
                            }
                        }
                    });
                    holder.tv_name.setTag(i);
                    //是否举手
                    if (extendEntity.isHansUp()) {
                        holder.iv_handup.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_handup.setVisibility(View.GONE);
                    }
                    break;
            }
            // Class-wide buttons get handlers only on the row of a user with role 1, the same rows
            // where their panel is made visible below.
            if (extendEntity.getRole() == 1) {
                //清空视频
                holder.tv_video_reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long currTime = System.currentTimeMillis();
                        if (currTime - lastTime[0] > TIME_OUT) {
                            lastTime[0] = currTime;
                            callback.allVideoReset(userArrValue.get(i));
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.NinDeCaoZuoTaiPinfan));
                        }
                    }
                });
                //全体禁言
                holder.tv_no_speak.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long currTime = System.currentTimeMillis();
                        if (currTime - lastTime[0] > TIME_OUT) {
                            lastTime[0] = currTime;
                            callback.allSpeak(userArrValue.get(i));
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.NinDeCaoZuoTaiPinfan));
                        }
                    }
                });
                holder.tv_no_speak.setTag(i);
                // Same guard as the other handlers: inside the shared two-second window only a
                // toast is shown.
                holder.tv_no_mute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long currTime = System.currentTimeMillis();
                        if (currTime - lastTime[0] > TIME_OUT) {
                            lastTime[0] = currTime;
                            callback.allMute(userArrValue.get(i));
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.NinDeCaoZuoTaiPinfan));
                        }
                    }
                });
                holder.tv_no_mute.setTag(i);
            }
        }
        //角色标识
        if (extendEntity.getRole() == 1) {
            // Rows of a role-1 user show the teacher panel and the online count, which is the list
            // size. With five entries the text is the zaixian string, then "5", then the ren
            // string. The two button labels flip on the all-speak and all-mute flags.
            holder.ll_student.setVisibility(View.GONE);
            holder.ll_teacher.setVisibility(View.VISIBLE);
            holder.tv_user_amount.setVisibility(View.VISIBLE);
            holder.tv_user_amount.setText(context.getString(R.string.zaixian) + userArrValue.size() + context.getString(R.string.ren));
            //全体禁言
            holder.tv_no_speak.setText(!extendEntity.isAllSpeakStatus() ? context.getString(R.string.QuanTiJinYan) : context.getString(R.string.JieChuJinYan));
            //全体禁音
            holder.tv_no_mute.setText(!extendEntity.isAllMuteStatus() ? context.getString(R.string.QuanTiJinYin) : context.getString(R.string.JieChuJinYin));


        } else {
            // Other rows show the student panel and hide the hand-up icon first; for sdk 2 to 5 it
            // may be shown again below.
            holder.ll_student.setVisibility(View.VISIBLE);
            holder.ll_teacher.setVisibility(View.GONE);
            holder.tv_user_amount.setVisibility(View.GONE);
            holder.iv_handup.setVisibility(View.GONE);
            // This pass only sets icons and never binds listeners. For viewers with role 1 or 3 it
            // repeats, with the same inputs, the icon choice made above, so the result is
            // unchanged. Sdk 1, 6 and any unlisted value get all three disabled icons.
            switch (extendEntity.getSdk()) {
                case 1:
                case 6:
                    holder.iv_voice.setImageDrawable(context.getDrawable(R.drawable.pop_user_voice_unable));
                    holder.iv_auth.setImageDrawable(context.getDrawable(R.drawable.pop_user_auth_unable));
                    holder.iv_video.setImageDrawable(context.getDrawable(R.drawable.pop_user_video_unable));
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    final boolean audioStatus = extendEntity.isAudioStatus();
                    final boolean isAllMute = extendEntity.isAllMuteStatus();
                    PrivilegeEntity privilege = extendEntity.getPrivilege();
                    if (privilege == null) {
                        privilege = new PrivilegeEntity();
                    }
                    final boolean isMute = privilege.getPerson_mute() == 1;
                    final boolean isAuth = privilege.getPerson_authorization() == 1;
                    if (audioStatus) {
                        //视频开启
                        holder.iv_video.setImageDrawable(context.getDrawable(R.drawable.pop_user_video));
                        //语音
                        if (isMute) {
                            holder.iv_voice.setImageDrawable(context.getDrawable(R.drawable.pop_user_voice_no));
                        } else {
                            holder.iv_voice.setImageDrawable(context.getDrawable(R.drawable.pop_user_voice));
                        }
                        //板书授权
                        if (isAuth) {
                            holder.iv_auth.setImageDrawable(context.getDrawable(R.drawable.pop_user_auth));
                        } else {
                            holder.iv_auth.setImageDrawable(context.getDrawable(R.drawable.pop_user_auth_no));
                        }
                    } else {
                        //视频关闭
                        holder.iv_video.setImageDrawable(context.getDrawable(R.drawable.pop_user_video_no));
                        holder.iv_voice.setImageDrawable(context.getDrawable(R.drawable.pop_user_voice_unable));
                        holder.iv_auth.setImageDrawable(context.getDrawable(R.drawable.pop_user_auth_unable));
                    }
                    //是否举手
                    if (extendEntity.isHansUp()) {
                        holder.iv_handup.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_handup.setVisibility(View.GONE);
                    }
                    break;
                default:
                    holder.iv_voice.setImageDrawable(context.getDrawable(R.drawable.pop_user_voice_unable));
                    holder.iv_auth.setImageDrawable(context.getDrawable(R.drawable.pop_user_auth_unable));
                    holder.iv_video.setImageDrawable(context.getDrawable(R.drawable.pop_user_video_unable));
                    break;
            }
        }
        //设备类型
        int res;
        // Device icon: sdk 1 and 6 share the web icon, 2 to 5 get the windows, android, ios and
        // pop_user_mc icons in that order, and any other value falls back to the windows icon.
        switch (extendEntity.getSdk()) {
            case 1:
                res = R.drawable.pop_user_web;
                break;
            case 2:
                res = R.drawable.pop_user_windows;
                break;
            case 3:
                res = R.drawable.pop_user_android;
                break;
            case 4:
                res = R.drawable.pop_user_ios;
                break;
            case 5:
                res = R.drawable.pop_user_mc;
                break;
            case 6:
                res = R.drawable.pop_user_web;
                break;
            default:
                res = R.drawable.pop_user_windows;
                break;
        }
        holder.iv_type.setImageDrawable(context.getDrawable(res));

        //按钮控制显示
        if (role == 1) {
            // Only viewer role 1 shows the three class-wide buttons; for role 3 they may still
            // have handlers bound but stay hidden.
            holder.tv_video_reset.setVisibility(View.VISIBLE);
            holder.tv_no_speak.setVisibility(View.VISIBLE);
            holder.tv_no_mute.setVisibility(View.VISIBLE);
        } else {
            holder.tv_video_reset.setVisibility(View.GONE);
            holder.tv_no_speak.setVisibility(View.GONE);
            holder.tv_no_mute.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Each method receives the entity at the clicked row's position. There is one method per
     * control: voice, authorization, video, nickname, and the three class-wide buttons.
     */
    public interface UserItemCallback {
        void mute(RoomUserExtendEntity extendEntity);

        void auth(RoomUserExtendEntity extendEntity);

        void video(RoomUserExtendEntity extendEntity);

        void userDialog(RoomUserExtendEntity extendEntity);

        void allVideoReset(RoomUserExtendEntity extendEntity);

        void allSpeak(RoomUserExtendEntity extendEntity);

        void allMute(RoomUserExtendEntity extendEntity);
    }

    /**
     * Child views of one row, looked up once when the row layout is inflated and reused while the
     * view is recycled.
     */
    public class ViewHolder {
        ImageView iv_type;
        TextView tv_name;
        LinearLayout ll_student;
        ImageView iv_handup;
        ImageView iv_voice;
        ImageView iv_auth;
        ImageView iv_video;
        LinearLayout ll_teacher;
        TextView tv_video_reset;
        TextView tv_no_speak;
        TextView tv_no_mute;
        TextView tv_user_amount;
    }
}
