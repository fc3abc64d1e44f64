package tv.buka.roomSdk.view.multiple;

/**
 * Told when the documents go full screen or leave it.
 */
public interface DocFullListener {
    void docFull();

    void docNoFull();
}
