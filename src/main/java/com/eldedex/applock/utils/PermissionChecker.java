package com.eldedex.applock.utils;

/** Tells whether a permission of a permission step is granted now (checked each time it is called). */
public interface PermissionChecker<T> {
    T call();
}
