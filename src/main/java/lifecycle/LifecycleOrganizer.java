package lifecycle;

import androidx.annotation.NonNull;

import com.syvano.core.LifecycleHost;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.AsyncLayoutListener;

/**
 * Holds back an async fragment's lifecycle work until its layout is inflated and shown. Until
 * then each dispatched step waits in order and runs when the frame reports the content shown;
 * afterwards steps run at once. A closing step whose opening step is still waiting (pause after
 * a waiting resume, stop after start, destroy-view after view-created) cancels both, so the
 * fragment never sees half of a pair.
 */
public class LifecycleOrganizer implements AsyncLayoutListener {
    public enum LifecycleEvent {
        EVENT_VIEW_CREATED, EVENT_VIEW_STATE_RESTORED, EVENT_START, EVENT_RESUME, EVENT_PAUSE,
        EVENT_STOP, EVENT_DESTROY_VIEW, EVENT_DESTROY, EVENT_DETACH
    }

    private static final class Step {
        final LifecycleEvent event;
        final Runnable work;

        Step(LifecycleEvent event, Runnable work) {
            this.event = event;
            this.work = work;
        }
    }

    private final WeakReference<LifecycleHost<?>> host;
    private final List<Step> waiting = new ArrayList<>();
    /** Closing events whose next dispatch is dropped because their opening step was cancelled. */
    private final Set<LifecycleEvent> cancelled = EnumSet.noneOf(LifecycleEvent.class);
    private boolean ready = false;
    private boolean released = false;

    public LifecycleOrganizer(@NonNull LifecycleHost<?> host) {
        this.host = new WeakReference<>(host);
    }

    /** A new view is being created: steps wait again until its content is shown. */
    public void prepare() {
        waiting.clear();
        cancelled.clear();
        ready = false;
        released = false;
    }

    /** True once the current view's content is shown. */
    public boolean isReady() {
        return ready;
    }

    /** Records that the fragment went through the event, before its step is dispatched. */
    public void onEvent(@NonNull LifecycleEvent event) {
        if (ready || released) return;
        LifecycleEvent[] openings = openingsOf(event);
        for (LifecycleEvent opening : openings) {
            if (removeWaiting(opening)) cancelled.add(event);
        }
    }

    /** Runs the step now when the content is shown (or the organizer released), else queues it. */
    public void dispatch(@NonNull LifecycleEvent event, @NonNull Runnable work) {
        if (cancelled.remove(event)) return;
        if (ready || released) {
            work.run();
        } else {
            waiting.add(new Step(event, work));
        }
    }

    /** Drops the waiting steps; from now on steps run at once until the next prepare. */
    public void release() {
        waiting.clear();
        cancelled.clear();
        released = true;
    }

    @Override
    public void setContentShown(boolean shown) {
        if (!shown || ready) return;
        ready = true;
        LifecycleHost<?> owner = host.get();
        List<Step> steps = new ArrayList<>(waiting);
        waiting.clear();
        if (owner == null || !owner.isAttached()) return;
        for (Step step : steps) step.work.run();
    }

    @Override
    public void onDetached() {
        // The frame will never show content now: waiting steps are dropped.
        if (!ready) waiting.clear();
    }

    private boolean removeWaiting(LifecycleEvent event) {
        for (Iterator<Step> it = waiting.iterator(); it.hasNext(); ) {
            if (it.next().event == event) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static LifecycleEvent[] openingsOf(LifecycleEvent closing) {
        switch (closing) {
            case EVENT_PAUSE:
                return new LifecycleEvent[]{LifecycleEvent.EVENT_RESUME};
            case EVENT_STOP:
                return new LifecycleEvent[]{LifecycleEvent.EVENT_START};
            case EVENT_DESTROY_VIEW:
                return new LifecycleEvent[]{LifecycleEvent.EVENT_VIEW_CREATED, LifecycleEvent.EVENT_VIEW_STATE_RESTORED};
            default:
                return new LifecycleEvent[0];
        }
    }
}
