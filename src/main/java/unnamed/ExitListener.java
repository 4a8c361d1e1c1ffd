package unnamed;

/**
 * A screen that can be told to go away at the end of a flow; {@code upgraded} tells whether the user
 * bought premium in it.
 */
public interface ExitListener {
    void onExit(boolean upgraded);
}
