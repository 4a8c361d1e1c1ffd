package helpers;

import unnamed.CommonUtils;

/** Receives a result; it can stand wherever a CommonUtils.Callback of the same type is taken. */
public interface ResultCallback<T> extends CommonUtils.Callback<T> {
    void onResult(T value);

    @Override
    default void call(T value) {
        onResult(value);
    }
}
