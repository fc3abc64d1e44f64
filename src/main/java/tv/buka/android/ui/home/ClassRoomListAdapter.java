/*
 * Binds each CourseEntity to one row of the chapter list: speaker avatar, chapter title, speaker
 * name, start time with either a length or the BuXianShiChang label, a status label, an encryption
 * icon, the room alias and the role. convert also registers iv_pop and iv_record as child click
 * targets, which the hosting activity's OnItemChildClickListener then dispatches on. Chapter times
 * are seconds and are scaled by 1000 both for formatting and for comparison with the clock.
 */
package tv.buka.android.ui.home;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import tv.buka.android.R;
import tv.buka.roomSdk.GlideApp;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.util.BukaUtil;
import tv.buka.roomSdk.util.PackageUtil;

public class ClassRoomListAdapter extends BaseQuickAdapter<CourseEntity, BaseViewHolder> {

    public ClassRoomListAdapter(int layoutResId) {
        super(layoutResId);
    }

    public ClassRoomListAdapter(int layoutResId, List<CourseEntity> courseEntityList) {
        super(layoutResId, courseEntityList);
    }

    /**
     * 适配器
     *
     * @param helper
     * @param item
     */
    @Override
    protected void convert(BaseViewHolder helper, CourseEntity item) {
        // The avatar is loaded circle-cropped at high priority, with default_avatar shown while
        // loading and on error.
        GlideApp.with(mContext).load(item.getSpeaker_user_avatar()).circleCrop().priority(Priority.HIGH).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into((ImageView) helper.getView(R.id.iv_avatar));
        helper.setText(R.id.tv_class_name, item.getCourse_chapter_title());
        helper.setText(R.id.tv_laoshi_name, mContext.getString(R.string.ZhuJiang) + item.getSpeaker_user_name());
        // Registering these ids routes taps on them to the adapter's item-child listener instead
        // of the item click listener.
        helper.addOnClickListener(R.id.iv_pop);
        helper.addOnClickListener(R.id.iv_record);

        String time;
        // An end time of 0 means the chapter is open-ended: the start time gets the BuXianShiChang
        // suffix and the status view is made INVISIBLE, which keeps its layout space.
        if (item.getCourse_chapter_end_time() == 0) {
            time = PackageUtil.transitionTime("yyyy-MM-dd HH:mm", item.getCourse_chapter_start_time() * 1000L);
            time += mContext.getString(R.string.BuXianShiChang);
            helper.getView(R.id.tv_status).setVisibility(View.INVISIBLE);
        } else {
            time = PackageUtil.transitionTime("yyyy-MM-dd HH:mm", item.getCourse_chapter_start_time() * 1000L);
            // The length comes from PackageUtil.getTimeLength given the raw second values, wrapped
            // in full-width parentheses.
            time += "（" + PackageUtil.getTimeLength(mContext, item.getCourse_chapter_start_time(), item.getCourse_chapter_end_time()) + "）";
            helper.getView(R.id.tv_status).setVisibility(View.VISIBLE);
            // 判断状态
            if (item.getCourse_chapter_start_time() * 1000L > System.currentTimeMillis()) {
                helper.setText(R.id.tv_status, mContext.getString(R.string.weikaishi));
                helper.setTextColor(R.id.tv_status, mContext.getResources().getColor(R.color.hintTextColor));
            } else if (item.getCourse_chapter_end_time() * 1000L < System.currentTimeMillis()) {
                helper.setText(R.id.tv_status, mContext.getString(R.string.Yi_Over));
                helper.setTextColor(R.id.tv_status, mContext.getResources().getColor(R.color.hintTextColor));
            } else {
                helper.setText(R.id.tv_status, mContext.getString(R.string.shangkezhong));
                helper.setTextColor(R.id.tv_status, mContext.getResources().getColor(R.color.tabOn));
            }
        }
        helper.setText(R.id.tv_time, time);
        // An encryption value of 1 shows jiama_true; any other value shows jiama_false.
        if (item.getCourse_chapter_encryption() == 1) {
            helper.setImageResource(R.id.iv_jiami, R.drawable.jiama_true);
        } else {
            helper.setImageResource(R.id.iv_jiami, R.drawable.jiama_false);
        }
        helper.setText(R.id.tv_room_id, "ID: " + item.getCourse_chapter_alias());
        helper.setText(R.id.tv_role, mContext.getString(R.string.jiaose) + BukaUtil.getRoleString(mContext, item.getRole()));
    }

}
