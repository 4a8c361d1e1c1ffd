package unnamed;

/**
 * What the Play billing client last said about the app's products (see {@link PurchasesManager}).
 * Starts {@link #UNKNOWN} until the first answer; a store that can't be reached answers
 * {@link #NOT_PURCHASED}.
 */
public enum PurchaseState {
    /** No answer from billing yet. */
    UNKNOWN,
    /** Billing answered: nothing is owned (or the store can't be reached). */
    NOT_PURCHASED,
    /** A purchase waits for payment (Purchase.PurchaseState.PENDING). */
    PENDING,
    /** Billing confirmed a purchased product. */
    PURCHASED
}
