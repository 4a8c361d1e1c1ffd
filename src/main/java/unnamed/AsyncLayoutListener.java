package unnamed;

/**
 * Told by an async frame layout when its inflated content is on show and when the frame left the
 * window for good.
 */
public interface AsyncLayoutListener {
    void setContentShown(boolean shown);

    void onDetached();
}
