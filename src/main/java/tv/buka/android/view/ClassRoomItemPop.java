package tv.buka.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import tv.buka.android.R;
import tv.buka.roomSdk.entity.CourseEntity;

/**
 * The menu of one classroom row: share, edit, delete (leave, for a room the user does not own) and
 * close. Each choice goes to the caller's ClickInterface with the row's entity and position.
 */
public class ClassRoomItemPop extends PopupWindow {

    public interface ClickInterface {
        void share(CourseEntity courseEntity);

        void edit(CourseEntity courseEntity, int position);

        void delete(CourseEntity courseEntity, int position);

        void close(CourseEntity courseEntity);
    }

    /**
     * @param isChapter true for a chapter of a series course, which offers share and close only
     */
    public ClassRoomItemPop(boolean isChapter, Activity activity, final ClickInterface clickInterface,
                            final CourseEntity courseEntity, final int position) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_class_room_item, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        if (isChapter) {
            view.findViewById(R.id.tv_pop_edit).setVisibility(View.GONE);
            view.findViewById(R.id.tv_pop_delete).setVisibility(View.GONE);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_pop_share) {
                    clickInterface.share(courseEntity);
                } else if (id == R.id.tv_pop_edit) {
                    clickInterface.edit(courseEntity, position);
                } else if (id == R.id.tv_pop_delete) {
                    clickInterface.delete(courseEntity, position);
                } else {
                    clickInterface.close(courseEntity);
                }
            }
        };
        view.findViewById(R.id.tv_pop_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_pop_edit).setOnClickListener(listener);
        view.findViewById(R.id.tv_pop_delete).setOnClickListener(listener);
        view.findViewById(R.id.tv_pop_close).setOnClickListener(listener);
    }

    /** Shows the menu below the tapped view. */
    public void showPop(View anchor) {
        showAsDropDown(anchor);
    }

    /** Shows the menu below a whole row, at its right end. */
    public void showPop2(View anchor) {
        showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    public void disMissPop() {
        if (isShowing()) {
            dismiss();
        }
    }
}
