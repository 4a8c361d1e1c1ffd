package unnamed;

/**
 * Told when a screen ad was cancelled (closed before it finished, or dismissed).
 */
public interface AdCancelListener {
    void onCancelled();
}
