package unnamed;

/**
 * What the application asks of an activity it hosts.
 */
public interface ActivityHost {
    /**
     * Whether the application should connect billing while this activity is shown. Screens that
     * never show prices or premium state return false.
     */
    boolean shouldInitializeBillingClient();
}
