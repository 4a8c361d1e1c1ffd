package com.eldedex.applock.utils;

/** Told that the screen went off. */
public interface ScreenStateListener {
    void onScreenOff();
}
