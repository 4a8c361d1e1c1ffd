package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.eldedex.applock.R;

/**
 * Feeds a lock container's tracker callbacks: the start/resume/pause/stop of the activity that
 * shows it (a window without one, such as the service's overlay, counts as started and resumed
 * while the view is attached) and the fingers that go down and up on the view. A container binds
 * again on every attach; the previous binding of the same view is dropped first.
 */
public final class TouchTrackerBinder {

    private TouchTrackerBinder() {
    }

    public static void bind(@NonNull LockContainerView container, @NonNull View view) {
        Object previous = view.getTag(R.id.lock_touch_binding);
        if (previous instanceof Binding) {
            ((Binding) previous).unbind();
        }
        Binding binding = new Binding(container, view);
        view.setTag(R.id.lock_touch_binding, binding);
        binding.bind();
    }

    private static final class Binding implements LifecycleEventObserver, View.OnAttachStateChangeListener,
            View.OnTouchListener {
        private final LockContainerView container;
        private final View view;
        private Lifecycle lifecycle;
        private boolean bound;

        Binding(LockContainerView container, View view) {
            this.container = container;
            this.view = view;
        }

        @SuppressLint("ClickableViewAccessibility")
        void bind() {
            bound = true;
            view.addOnAttachStateChangeListener(this);
            view.setOnTouchListener(this);
            Context host = ContextUtils.unwrap(view.getContext());
            if (host instanceof LifecycleOwner) {
                lifecycle = ((LifecycleOwner) host).getLifecycle();
                // The observer is brought up to the current state at once.
                lifecycle.addObserver(this);
            } else if (view.getWindowToken() != null) {
                container.onTrackerStart();
                container.onTrackerResume();
            }
        }

        void unbind() {
            if (!bound) {
                return;
            }
            bound = false;
            view.removeOnAttachStateChangeListener(this);
            view.setOnTouchListener(null);
            if (lifecycle != null) {
                lifecycle.removeObserver(this);
                lifecycle = null;
            }
            if (view.getTag(R.id.lock_touch_binding) == this) {
                view.setTag(R.id.lock_touch_binding, null);
            }
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            switch (event) {
                case ON_START:
                    container.onTrackerStart();
                    break;
                case ON_RESUME:
                    container.onTrackerResume();
                    break;
                case ON_PAUSE:
                    container.onTrackerPause();
                    break;
                case ON_STOP:
                    container.onTrackerStop();
                    break;
                case ON_DESTROY:
                    unbind();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            container.onTrackerPause();
            container.onTrackerStop();
            unbind();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            int index = event.getActionIndex();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    container.onTrackerTouchDown(event.getPointerId(index), TouchPoint.of(event, index));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    container.onTrackerTouchUp(event.getPointerId(index), TouchPoint.of(event, index));
                    break;
                case MotionEvent.ACTION_CANCEL:
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        container.onTrackerTouchUp(event.getPointerId(i), TouchPoint.of(event, i));
                    }
                    break;
                default:
                    break;
            }
            // Only observes; the view handles the event as usual.
            return false;
        }
    }
}
