package hg;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Shows the main screen's popups one at a time. Each popup is queued under a key (the ordinal of
 * its importance); the lowest key goes first. The popup that is up calls {@link #next()} when it
 * closes, and the next one is shown. Nothing is shown before the first {@link #resume()}.
 */
public final class PopupQueue {
    private final TreeMap<Integer, Runnable> pending = new TreeMap<>();
    private boolean started = false;
    private boolean showing = false;
    private int showingKey = -1;

    /** Queues a popup, unless one with the key is already queued; it is shown in its turn. */
    public void enqueue(int key, @NonNull Runnable popup) {
        if (!pending.containsKey(key)) {
            pending.put(key, popup);
        }
    }

    /**
     * Queues a popup (replacing a queued one with the same key) and shows it at once when no
     * popup is up and the queue has started.
     */
    public void request(int key, @NonNull Runnable popup) {
        pending.put(key, popup);
        showNextIfIdle();
    }

    /** Whether a popup with the key is queued or up. */
    public boolean contains(int key) {
        return pending.containsKey(key) || (showing && showingKey == key);
    }

    /** The popup that was up has closed: shows the next queued one, if any. */
    public void next() {
        showing = false;
        showingKey = -1;
        if (started) {
            showNext();
        }
    }

    /**
     * Goes on with the queue without closing anything: shows the next queued popup only when none
     * is up and the queue has started.
     */
    public void showNextIfIdle() {
        if (started && !showing) {
            showNext();
        }
    }

    /** Drops a queued popup; the one that is up is not touched. */
    public void remove(int key) {
        pending.remove(key);
    }

    /** Starts the queue (first call) and shows the next popup when none is up. */
    public void resume() {
        started = true;
        showNextIfIdle();
    }

    /** Drops every queued popup and forgets the one that is up. */
    public void clear() {
        pending.clear();
        showing = false;
        showingKey = -1;
    }

    private void showNext() {
        Map.Entry<Integer, Runnable> first = pending.pollFirstEntry();
        if (first == null) {
            return;
        }
        showing = true;
        showingKey = first.getKey();
        first.getValue().run();
    }
}
