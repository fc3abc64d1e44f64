package tv.buka.roomSdk.view.alertview;

public interface OnItemClickListener {
    /**
     * @param o        the AlertView clicked
     * @param position the button: destructive ones first from 0, then the others, then cancel
     */
    void onItemClick(Object o, int position);
}
