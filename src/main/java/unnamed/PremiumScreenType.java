package unnamed;

/**
 * Which premium screen a premium prompt opens.
 */
public enum PremiumScreenType {
    /** The premium screen with all plans. */
    NORMAL
}
