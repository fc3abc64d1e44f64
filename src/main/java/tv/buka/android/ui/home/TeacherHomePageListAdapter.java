/*
 * Binds each CourseEntity row of a BaseQuickAdapter list to a course card: a thumbnail, the
 * chapter title, a price or free label, the speaker's round avatar and name, a chapter-progress or
 * long-term label, and a tag shown only for ordered courses. Both images load through Glide at
 * high priority, with a default drawable as placeholder and error image.
 */
package tv.buka.android.ui.home;

import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

import tv.buka.android.R;
import tv.buka.roomSdk.GlideApp;
import tv.buka.roomSdk.entity.CourseEntity;

/**
 * 教师个人主页——课程和我的视频adapter类
 *
 */
public class TeacherHomePageListAdapter extends BaseQuickAdapter<CourseEntity, BaseViewHolder> {
    public TeacherHomePageListAdapter(int layoutResId, List<CourseEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseEntity item) {
        GlideApp.with(mContext).load(item.getCourse_thumb_url()).
                priority(Priority.HIGH).placeholder(R.drawable.default_kecheng).error(R.drawable.default_kecheng).into((ImageView) helper.getView(R.id.iv_avatar));
        helper.setText(R.id.tv_class_name,item.getCourse_chapter_title());
        // Only an encryption value of 4 shows a price; every other value shows the free label.
        if (item.getCourse_chapter_encryption()==4){
            // The price is stored in hundredths, and the pattern has no required fraction digits,
            // so trailing zeros drop: 1990 becomes 19.9 and shows as "19.9", and 2000 shows as
            // "20", each after the currency symbol.
            double cost = (double) item.getCourse_now_price()/100;
            DecimalFormat df = new DecimalFormat("###################.###########");
            String costStr = df.format(cost);
            helper.setText(R.id.tv_money,mContext.getString(R.string.symbol_rmb)+costStr);
        } else {
            helper.setText(R.id.tv_money, R.string.mianfei);
        }
        GlideApp.with(mContext).load(item.getSpeaker_user_avatar()) .circleCrop().priority(Priority.HIGH).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into((ImageView) helper.getView(R.id.iv_head));
        helper.setText(R.id.tv_teacher_name,item.getSpeaker_user_name());
        // An end time of 0 picks the long-term label; otherwise index 3 of 10 chapters renders as
        // "3/10" followed by the suffix string.
        if (item.getCourse_chapter_end_time()==0){
            helper.setText(R.id.tv_class_amount, R.string.changqikecheng);
        }else {
            String numStr = item.getCourse_chapter_index()+"/"+item.getCourse_chapter_num()+mContext.getString(R.string.jieke);
            helper.setText(R.id.tv_class_amount,numStr);
        }

        // Visibility is set in both branches because recycled holders may still carry the tag
        // state of an earlier row.
        if (item.getOrdered()==0){
            helper.setVisible(R.id.tv_tag,false);
        }else{
            helper.setVisible(R.id.tv_tag,true);
        }
    }
}
