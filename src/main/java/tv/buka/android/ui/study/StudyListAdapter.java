/*
 * Binds each CourseEntity to a list row. The course thumbnail and a circle-cropped speaker avatar
 * load through Glide, with default_avatar shown while loading and on failure. The chapter title,
 * speaker name and a progress label are then filled in.
 */
package tv.buka.android.ui.study;

import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import tv.buka.android.R;
import tv.buka.roomSdk.GlideApp;
import tv.buka.roomSdk.entity.CourseEntity;

public class StudyListAdapter extends BaseQuickAdapter<CourseEntity, BaseViewHolder> {

    public StudyListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseEntity item) {
        //课程图片
        GlideApp.with(mContext)
                .load(item.getCourse_thumb_url())
                .priority(Priority.HIGH)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into((ImageView) helper.getView(R.id.iv_avatar));

        //机构头像
        GlideApp.with(mContext)
                .load(item.getSpeaker_user_avatar())
                .circleCrop()
                .priority(Priority.HIGH)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into((ImageView) helper.getView(R.id.iv_head));

        helper.setText(R.id.tv_class_name, item.getCourse_chapter_title());
        helper.setText(R.id.tv_teacher_name, item.getSpeaker_user_name());

        // An end time of 0 selects the changqikecheng label; otherwise the index and count are
        // joined by a slash and followed by the jieke string, so index 3 of 12 gives "3/12" plus
        // that string.
        if (item.getCourse_chapter_end_time() == 0) {
            helper.setText(R.id.tv_class_amount, R.string.changqikecheng);
        } else {
            helper.setText(R.id.tv_class_amount, item.getCourse_chapter_index() + "/" + item.getCourse_chapter_num() + mContext.getString(R.string.jieke));
        }


    }
}
