package unnamed;

import androidx.annotation.Nullable;

/**
 * A value handed from one thread to another: it starts unset, and {@link #set} (also with null)
 * marks it set. Reads and writes are synchronized on the holder; callers that wait for the value
 * also synchronize on their own monitor.
 */
public final class ValueHolder<T> {
    private T value;
    private boolean hasValue;

    /** An unset holder. */
    public ValueHolder() {
    }

    /** A holder set to {@code value}. */
    public ValueHolder(@Nullable T value) {
        set(value);
    }

    public synchronized void set(@Nullable T value) {
        this.value = value;
        this.hasValue = true;
    }

    /** The value, or null while unset. */
    @Nullable
    public synchronized T get() {
        return value;
    }

    /** Whether {@link #set} was called, even with null. */
    public synchronized boolean hasValue() {
        return hasValue;
    }

    /** The value, or {@code defaultValue} while unset or set to null. */
    public synchronized T getOrDefault(T defaultValue) {
        return hasValue && value != null ? value : defaultValue;
    }
}
