package unnamed;

/**
 * Events of the rating dialog (com.syvano.core.rate.BGNRateDialog) and of
 * {@link u4.RatingDialogs#show}. The last two are optional.
 */
public interface RateListener {
    /** The dialog was shown. */
    void onShown();

    /** "Like it" was tapped; the store opens next unless clicks are overridden. */
    void onLikeClicked();

    /** The store page was opened, or a like was taken as rated with overridden clicks. */
    void onRated();

    /** "No" was tapped. */
    void onNoClicked();

    /** The dialog was cancelled with back or an outside tap. */
    void onCancelled();

    /** The dialog closed, whatever the reason. */
    void onDismiss();

    /** Neither the store app nor a browser could open the store page. */
    default void onRateFailed() {
        // Optional: the dialog has already told the user with a toast.
    }

    /** The dimmed background around the dialog was tapped; the dialog closes. */
    default void onBackgroundClicked() {
        // Optional: onDismiss follows.
    }
}
