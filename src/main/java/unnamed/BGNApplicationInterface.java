package unnamed;

/**
 * What the base activities need from the Application: a main-thread scheduler for lifecycle work.
 */
public interface BGNApplicationInterface {
    /** Runs the runnable on the main thread, after the currently running message. */
    void schedule(Runnable runnable);
}
