package unnamed;

/**
 * A fragment that the base activity hands back presses and window focus changes to.
 */
public interface BackHandlingFragment {
    /** Returns true when the fragment consumed the back press. */
    boolean onBackPressed();

    void onWindowFocusChanged(boolean hasFocus);

    boolean hasWindowFocus();

    boolean isFragmentResumed();
}
