package unnamed;

/**
 * Told when the user's data-collection consent is known or changes.
 */
public interface ConsentListener {
    /** @param canCollectData true when analytics and ads may use personal data. */
    void onConsentUpdated(boolean canCollectData);
}
