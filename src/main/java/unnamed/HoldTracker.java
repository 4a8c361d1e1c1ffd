package unnamed;

/**
 * Hands out tokens for deferred checks: only the token of the latest resume is current, and a
 * pause makes none current, so a check queued earlier does nothing when it finally runs.
 */
public final class HoldTracker {
    private int current = 0;
    private boolean paused = true;

    /** A new token, which is current until the next one or a pause. */
    public synchronized int nextToken() {
        paused = false;
        return ++current;
    }

    public synchronized boolean isCurrent(int token) {
        return !paused && token == current;
    }

    public synchronized void pause() {
        paused = true;
    }
}
