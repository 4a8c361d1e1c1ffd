package unnamed;

import androidx.annotation.NonNull;

import java.util.AbstractQueue;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A FIFO queue that holds at most {@code capacity} elements. Offering to a full queue drops the
 * oldest element, so the latest work is kept. All methods are synchronized on the queue.
 */
public class BoundedQueue<E> extends AbstractQueue<E> {
    private final ArrayDeque<E> items = new ArrayDeque<>();
    private final int capacity;

    public BoundedQueue(int capacity) {
        if (capacity <= 0) throw new IllegalArgumentException("capacity must be positive");
        this.capacity = capacity;
    }

    @Override
    public synchronized boolean offer(E e) {
        if (e == null) throw new NullPointerException();
        if (items.size() == capacity) items.pollFirst();
        return items.offerLast(e);
    }

    @Override
    public synchronized E poll() {
        return items.pollFirst();
    }

    @Override
    public synchronized E peek() {
        return items.peekFirst();
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public synchronized boolean remove(Object o) {
        return items.removeFirstOccurrence(o);
    }

    @Override
    public synchronized void clear() {
        items.clear();
    }

    /** Iterates over a snapshot, so the queue may change while iterating. */
    @NonNull
    @Override
    public synchronized Iterator<E> iterator() {
        return new ArrayList<>(items).iterator();
    }
}
