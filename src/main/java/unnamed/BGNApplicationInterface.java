package unnamed;

/**
 * What the base activities need from the Application: a main-thread scheduler for lifecycle work.
 */
public interface BGNApplicationInterface {
    /** Runs the runnable on the main thread: at once when called there, else posted to it. */
    void schedule(Runnable runnable);

    /** Drops work given to schedule that has not run yet: the runnable itself, or any work posted with this token. */
    void cancel(Object token);
}
