package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the step of one lock container (see {@link LockContainerView}) from what its host tells it:
 * readiness, the host's start/resume/pause/stop and the fingers down on it. Waits and step-end
 * actions run on the main thread.
 */
public final class TouchTracker {
    private static final long UNLOCK_PULSE_MS = 90L;
    private static final float UNLOCK_PULSE_SCALE = 1.04f;

    private final LockContainerView container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<TouchPoint> pointersDown = new SparseArray<>();
    private final List<Wait> waits = new ArrayList<>();
    private final SparseArray<List<Runnable>> endActions = new SparseArray<>();
    private boolean ready;
    private boolean started;
    private boolean resumed;
    private boolean drawn;
    private boolean drawPending;
    private boolean unlocking;
    private boolean unlocked;
    private boolean released;
    private int step = LockContainerView.STEP_NONE;

    private static final class Wait {
        final int step;
        final Runnable action;

        Wait(int step, Runnable action) {
            this.step = step;
            this.action = action;
        }
    }

    /** The tracker of a container that feeds it every tracker callback. */
    public TouchTracker(@NonNull LockContainerView container) {
        this.container = container;
        container.getContentView().setTag(R.id.lock_touch_tracker, this);
    }

    /**
     * The tracker of {@code container}. A container that keeps none gets one that is fed
     * nothing, so it counts as settled from the start and never holds an unlock back.
     */
    @NonNull
    public static TouchTracker of(@NonNull LockContainerView container) {
        Object tag = container.getContentView().getTag(R.id.lock_touch_tracker);
        if (tag instanceof TouchTracker) {
            return (TouchTracker) tag;
        }
        TouchTracker tracker = new TouchTracker(container);
        tracker.ready = tracker.started = tracker.resumed = tracker.drawn = true;
        tracker.step = LockContainerView.STEP_SETTLED;
        return tracker;
    }

    public int getStep() {
        return step;
    }

    public void onReady() {
        onMain(() -> {
            ready = true;
            update();
        });
    }

    public void onStart() {
        onMain(() -> {
            started = true;
            update();
        });
    }

    public void onResume() {
        onMain(() -> {
            started = true;
            resumed = true;
            update();
        });
    }

    public void onPause() {
        onMain(() -> {
            resumed = false;
            drawn = false;
            pointersDown.clear();
            update();
        });
    }

    public void onStop() {
        onMain(() -> {
            started = false;
            resumed = false;
            drawn = false;
            pointersDown.clear();
            update();
        });
    }

    public void onTouchDown(int pointerId, TouchPoint touchPoint) {
        onMain(() -> {
            pointersDown.put(pointerId, touchPoint);
            update();
        });
    }

    public void onTouchUp(int pointerId, TouchPoint touchPoint) {
        onMain(() -> {
            pointersDown.remove(pointerId);
            update();
        });
    }

    public void awaitStep(int wanted, @NonNull Runnable action) {
        onMain(() -> {
            if (released) {
                return;
            }
            if (step >= wanted) {
                action.run();
            } else {
                waits.add(new Wait(wanted, action));
            }
        });
    }

    public void onStepEnd(int ending, @NonNull Runnable action) {
        onMain(() -> {
            if (released) {
                return;
            }
            List<Runnable> actions = endActions.get(ending);
            if (actions == null) {
                actions = new ArrayList<>();
                endActions.put(ending, actions);
            }
            actions.add(action);
        });
    }

    /** A short pulse of the content, then the unlocked step. */
    public void playUnlock() {
        onMain(() -> {
            if (released || unlocked || unlocking) {
                return;
            }
            unlocking = true;
            final View view = container.getContentView();
            view.animate().cancel();
            view.animate().scaleX(UNLOCK_PULSE_SCALE).scaleY(UNLOCK_PULSE_SCALE).setDuration(UNLOCK_PULSE_MS)
                    .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(UNLOCK_PULSE_MS)
                            .withEndAction(this::markUnlocked).start())
                    .start();
        });
    }

    public void markUnlocked() {
        onMain(() -> {
            if (released || unlocked) {
                return;
            }
            unlocked = true;
            update();
        });
    }

    /**
     * Forgets the unlock and what was waiting for it, for a container taken out of its window that
     * may be shown again: its steps follow its window and host from here as they did at first.
     */
    public void reset() {
        onMain(() -> {
            waits.clear();
            endActions.clear();
            pointersDown.clear();
            unlocking = false;
            unlocked = false;
            drawPending = false;
            step = computeStep();
        });
    }

    public void release() {
        onMain(() -> {
            released = true;
            waits.clear();
            endActions.clear();
            pointersDown.clear();
            handler.removeCallbacksAndMessages(null);
        });
    }

    private int computeStep() {
        if (unlocked) return LockContainerView.STEP_UNLOCKED;
        if (!ready) return LockContainerView.STEP_NONE;
        if (!started) return LockContainerView.STEP_READY;
        if (!resumed) return LockContainerView.STEP_STARTED;
        if (!drawn) return LockContainerView.STEP_RESUMED;
        if (pointersDown.size() > 0) return LockContainerView.STEP_SHOWN;
        return LockContainerView.STEP_SETTLED;
    }

    private void update() {
        if (released) {
            return;
        }
        if (ready && resumed && !drawn) {
            watchNextFrame();
        }
        int next = computeStep();
        if (next == step) {
            return;
        }
        int previous = step;
        step = next;
        List<Runnable> ended = endActions.get(previous);
        if (ended != null) {
            endActions.remove(previous);
            for (Runnable action : ended) {
                action.run();
            }
        }
        List<Wait> due = new ArrayList<>();
        for (Wait wait : waits) {
            if (wait.step <= step) {
                due.add(wait);
            }
        }
        waits.removeAll(due);
        for (Wait wait : due) {
            if (!released) {
                wait.action.run();
            }
        }
    }

    // Marks the content drawn once the frame after the next draw pass has started.
    private void watchNextFrame() {
        if (drawPending) {
            return;
        }
        drawPending = true;
        final View view = container.getContentView();
        final Runnable markDrawn = () -> {
            drawPending = false;
            if (ready && resumed && !released) {
                drawn = true;
                update();
            }
        };
        if (view.getWindowToken() == null) {
            // Not in a window yet: View.post keeps the task until it is attached and drawn.
            view.post(markDrawn);
            return;
        }
        final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver current = view.getViewTreeObserver();
                if (current.isAlive()) {
                    current.removeOnPreDrawListener(this);
                }
                view.post(markDrawn);
                return true;
            }
        });
        view.invalidate();
    }

    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
