package unnamed;

/**
 * Told when the ads of a screen are done (shown and closed, or not shown at all).
 */
public interface ScreenAdsCallback {
    /**
     * @param canRequestAttentionFromUser whether the screen may ask the user for something now
     *                                    (false while another window, such as an ad, is in front)
     */
    void onFinished(boolean canRequestAttentionFromUser);
}
