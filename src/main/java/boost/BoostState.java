package boost;

/**
 * Where a BoostTask is.
 */
public enum BoostState {
    /** Going through the apps. */
    RUNNING,
    /** Every app was handled and the task was told to finish: the boost is over. */
    DONE
}
