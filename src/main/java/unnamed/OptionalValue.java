package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A value that may be absent, like java.util.Optional (which needs API 24). {@link #of} and
 * {@link #ofNullable} both accept null.
 */
public final class OptionalValue<T> {
    private static final OptionalValue<?> EMPTY = new OptionalValue<>(null);

    /** Maps a present value; a null result gives an empty value. */
    public interface Mapper<T, R> {
        R apply(T value);
    }

    /** Receives a present value. */
    public interface Consumer<T> {
        void accept(T value);
    }

    @Nullable
    private final T value;

    private OptionalValue(@Nullable T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T> OptionalValue<T> ofNullable(@Nullable T value) {
        return value == null ? (OptionalValue<T>) EMPTY : new OptionalValue<>(value);
    }

    @NonNull
    public static <T> OptionalValue<T> of(@Nullable T value) {
        return ofNullable(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    @NonNull
    public <R> OptionalValue<R> map(@NonNull Mapper<? super T, ? extends R> mapper) {
        return value == null ? ofNullable(null) : ofNullable(mapper.apply(value));
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    public void ifPresent(@NonNull Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
