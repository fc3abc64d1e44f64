package tv.buka.roomSdk.view.room;

/**
 * Told when a video tile is double-tapped.
 */
public interface VideoViewDoubleClickListener {
    void doubleClick();
}
