/*
 * Binds each StudyCenterListItem to a row of the list that StudyCenterFragment2 fills through
 * setNewData. The avatar loads through Glide, with default_jigou as both placeholder and error
 * image, and the texts come straight from the item's fields.
 */
package tv.buka.android.ui.study;

import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import tv.buka.android.R;
import tv.buka.android.entity.StudyCenterListItem;
import tv.buka.roomSdk.GlideApp;

public class StudyListAdapter2 extends BaseQuickAdapter<StudyCenterListItem, BaseViewHolder> {

    public StudyListAdapter2(int layoutResId) {
        super(layoutResId);
    }

    public StudyListAdapter2(int layoutResId, List<StudyCenterListItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StudyCenterListItem item) {
        //机构图片
        GlideApp.with(mContext)
                .load(item.getUser_avatar_url())
                .priority(Priority.HIGH)
                .placeholder(R.drawable.default_jigou)
                .error(R.drawable.default_jigou)
                .into((ImageView) helper.getView(R.id.iv_avatar));

        helper.setText(R.id.tv_jigou_name, item.getHome_page_name());
        helper.setText(R.id.tv_jigou_info, item.getUser_info());
        helper.setText(R.id.tv_tag, item.getAuth_type());
        // Counts are joined to resource strings with no spaces added; for example,
        // getCount_course() of 5 gives the gongyou text, then 5, then the menke text.
        helper.setText(R.id.tv_amount, mContext.getString(R.string.gongyou) + item.getCount_course() + mContext.getString(R.string.menke));
        helper.setText(R.id.tv_attention, item.getCount_user() + mContext.getString(R.string.renyiguanzhu));

    }
}
