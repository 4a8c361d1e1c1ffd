package unnamed;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The root of a lock screen layout (the view with id pattern_layout), whether it sits in the lock
 * activity or in the service's overlay window. It goes through numbered steps while it is shown,
 * kept by its {@link TouchTracker}, and hosts wait for a step before they act:
 * fingerprint starts at {@link #STEP_READY}, its prompt changes at {@link #STEP_RESUMED}, and an
 * unlock waits for {@link #STEP_SETTLED}, plays the success animation and runs the action bound to
 * the end of that step.
 */
public interface LockContainerView extends touch.TouchTrackable {
    /** Inflated; the host has not readied it yet. */
    int STEP_NONE = 0;
    /** Readied by the host: its content is bound. */
    int STEP_READY = 1;
    /** The screen that holds it is started (or its window is attached). */
    int STEP_STARTED = 2;
    /** The screen that holds it is resumed, in front of the user. */
    int STEP_RESUMED = 3;
    /** A frame has been drawn since it was resumed, but a finger is on it. */
    int STEP_SHOWN = 4;
    /** Drawn and no finger on it: an unlock can play. */
    int STEP_SETTLED = 5;
    /** Unlocked; every later wait runs at once. */
    int STEP_UNLOCKED = 6;

    /** The view itself. */
    @NonNull
    View getContentView();

    <T extends View> T findViewById(@IdRes int id);

    void setOnTouchTrackerListener(@Nullable OnTouchTrackerListener listener);

    /** The host has bound the content: the container may go past {@link #STEP_NONE}. */
    void onReady();

    void onTrackerStart();

    void onTrackerResume();

    void onTrackerPause();

    void onTrackerStop();

    void onTrackerTouchDown(int pointerId, TouchPoint touchPoint);

    void onTrackerTouchUp(int pointerId, TouchPoint touchPoint);

    /** Runs {@code action} on the main thread once the container has reached {@code step}. */
    default void awaitState(int step, @NonNull Runnable action) {
        TouchTracker.of(this).awaitStep(step, action);
    }

    /** Runs {@code action} once, when the container next leaves {@code step}. */
    default void setStateAction(int step, @NonNull Runnable action) {
        TouchTracker.of(this).onStepEnd(step, action);
    }

    /** Plays the success animation, then moves to {@link #STEP_UNLOCKED}. */
    default void playUnlock() {
        TouchTracker.of(this).playUnlock();
    }

    /** Moves to {@link #STEP_UNLOCKED} at once, without the animation. */
    default void onUnlocked() {
        TouchTracker.of(this).markUnlocked();
    }

    /** Drops every pending wait and action; the container takes part in no unlock after this. */
    default void release() {
        TouchTracker.of(this).release();
    }

    /** Its window goes with a configuration change and a new layout takes its place: it is released. */
    default void onDetaching() {
        release();
    }

    /**
     * Its host takes it out of the window (the lock closed) and may show it again: pending waits
     * and actions are dropped and the unlock is forgotten, so that it can be unlocked again.
     */
    default void onRemoving() {
        TouchTracker.of(this).reset();
    }
}
