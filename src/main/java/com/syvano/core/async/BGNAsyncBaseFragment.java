/*
 * Base fragment that inflates its layout off the main thread into a BGNAsyncFrameLayout root and
 * sends every later framework lifecycle callback through a LifecycleOrganizer. Each callback from
 * view creation onward hands the organizer an event plus the matching "2" method, and the
 * organizer decides when to run it. The "2" methods update this fragment's state flags and then
 * fan the event out to the registered LifecycleCallbacks, while onCreate and onActivityCreated
 * notify them directly. The same fragment also filters activity launches through registered
 * ActivityBlockers, passes permission and application lookups to the hosting BGNBaseActivity, and
 * exposes a handler for posting work and messages.
 */
package com.syvano.core.async;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syvano.core.ActivityBlocker;
import com.syvano.core.BGNBaseActivity;
import com.syvano.core.FragmentHelper;
import com.syvano.core.LifecycleCallbacks;
import com.syvano.core.LifecycleHost;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lifecycle.LifecycleOrganizer;
import lifecycle.ProgressHost;

import unnamed.BackHandlingFragment;
import unnamed.CommonUtils;
import unnamed.DebugFlags;
import unnamed.DimensionUtils;
import unnamed.MainThreadHandler;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static lifecycle.LifecycleOrganizer.LifecycleEvent.EVENT_DESTROY;
import static lifecycle.LifecycleOrganizer.LifecycleEvent.EVENT_DESTROY_VIEW;
import static lifecycle.LifecycleOrganizer.LifecycleEvent.EVENT_DETACH;
import static lifecycle.LifecycleOrganizer.LifecycleEvent.EVENT_PAUSE;
import static lifecycle.LifecycleOrganizer.LifecycleEvent.EVENT_RESUME;
import static lifecycle.LifecycleOrganizer.LifecycleEvent.EVENT_START;
import static lifecycle.LifecycleOrganizer.LifecycleEvent.EVENT_STOP;
import static lifecycle.LifecycleOrganizer.LifecycleEvent.EVENT_VIEW_CREATED;
import static lifecycle.LifecycleOrganizer.LifecycleEvent.EVENT_VIEW_STATE_RESTORED;

public abstract class BGNAsyncBaseFragment extends Fragment implements LifecycleHost<BGNAsyncBaseFragment>, ProgressHost, BackHandlingFragment {
    private static final String TAG = "BGNAsyncBaseFragment";

    private String name = "";

    /**
     * Registered listeners in the order they were added; most events notify them first to last,
     * while activity and permission results notify them last to first.
     */
    private final List<LifecycleCallbacks<BGNAsyncBaseFragment>> lifecycleManagers = new ArrayList<>();
    /**
     * Each launch through any startActivity overload is dropped if at least one of these blockers
     * claims it.
     */
    private final List<ActivityBlocker> activityBlockers = new ArrayList<>();

    /**
     * Built once per fragment instance; onCreateView prepares it again before each new root view,
     * and it is released on destroy, on detach, or whenever setLifecycle finds the fragment no
     * longer added.
     */
    private final LifecycleOrganizer lifecycleOrganizer = new LifecycleOrganizer(this);

    /**
     * Held softly, so getActivityContext can return null even while attached if the activity has
     * been collected.
     */
    private SoftReference<FragmentActivity> activityRef;
    private boolean isCreated = false;
    private boolean isStarted = false;
    private boolean isResumed = false;
    /**
     * Three states: null until the first onViewCreated2 runs, false while a view exists, true
     * after onDestroyView2, so isFragmentViewCreated and isFragmentViewDestroyed can both be false
     * at first.
     */
    private Boolean viewDestroyed;
    private final Handler handler = new MainThreadHandler(this);
    /**
     * Set to true only by the base onWindowFocusChanged; the focus runnables reset it before
     * calling the override and check it afterwards to detect a missing super call.
     */
    private boolean mCalled = false;

    @Nullable
    protected final BGNBaseActivity getBaseActivity() {
        return CommonUtils.castOrNull(getActivity(), BGNBaseActivity.class);
    }

    /**
     * Returning null makes getTargetContext fall back to getContext; subclasses return a themed
     * context to have the root view, the inflater and the progress bar use it.
     */
    protected Context getThemedContext () {
        return null;
    }

    /**
     * Returns true only when a system request was actually issued. With permissions A granted and
     * B missing, only B is requested and the result is true; with both granted, or with the debug
     * flag set, nothing is requested and the result is false.
     */
    protected final boolean requestPermissions(int requestCode, String... permissions) {
        if (DebugFlags.permissionsDisabled)
            return false;

        List<String> permissionsToRequest = new ArrayList<>();
        // hasPermission is false whenever no BGNBaseActivity hosts the fragment, so in that case
        // every permission counts as missing and is requested.
        for (String permission : permissions)
            if (!hasPermission(permission))
                permissionsToRequest.add(permission);

        if (permissionsToRequest.size() > 0)
            requestPermissions(permissionsToRequest.toArray(new String[0]), requestCode);
        else return false;

        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        if (isStartActivityBlocked(intent))
            return;

        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (isStartActivityBlocked(intent, requestCode))
            return;

        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        if (isStartActivityBlocked(intent))
            return;

        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (isStartActivityBlocked(intent, requestCode))
            return;

        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * anyMatch over an empty blocker list gives false, so launches go through by default.
     */
    private boolean isStartActivityBlocked(Intent intent) {
        return CommonUtils.anyMatch(activityBlockers, activityBlocker -> activityBlocker.blocksStartActivity(intent));
    }

    private boolean isStartActivityBlocked(Intent intent, int requestCode) {
        return CommonUtils.anyMatch(activityBlockers, activityBlocker -> activityBlocker.blocksStartActivityForResult(intent, requestCode));
    }

    public final boolean hasPermission (String permission) {
        // getBaseActivity is called twice; both calls cast getActivity again, so the null check
        // and the use look at the activity as it is at each moment.
        return getBaseActivity() != null && getBaseActivity().hasPermission(permission);
    }

    public final boolean hasAnyPermission (String... permissions) {
        return getBaseActivity()!=null && getBaseActivity().hasAnyPermission(permissions);
    }

    public final boolean hasAllPermissions  (String... permissions) {
        return getBaseActivity()!=null && getBaseActivity().hasAllPermissions(permissions);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public final <U extends Application> U getApp(Class<U> appClass) {
        // Without a BGNBaseActivity host, the application is returned only if it is an instance of
        // appClass, and null is returned otherwise, including when the fragment has no activity.
        if (getBaseActivity() == null) {
            if (getActivity() != null && appClass.isInstance(getActivity().getApplication())) {
                return (U) getActivity().getApplication();
            } else return null;
        }

        return getBaseActivity().getApplicationAs(appClass);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public final <U extends Application> U requireApp(Class<U> appClass) {
        // In this fallback the application is cast to U without checking appClass, and
        // requireActivity throws if the fragment is not attached.
        if (getBaseActivity() == null) {
            return (U) requireActivity().getApplication();
        }

        // Throws NullPointerException when the base activity returns null for the requested type.
        return Objects.requireNonNull(getBaseActivity().getApplicationAs(appClass));
    }

    protected final Context getTargetContext() {
        Context themedContext = getThemedContext();
        return themedContext!=null?themedContext:getContext();
    }

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a FragmentActivity context is remembered; with any other context activityRef keeps
        // its previous value.
        if (context instanceof FragmentActivity)
            activityRef = new SoftReference<>((FragmentActivity) context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the listeners run, so isFragmentCreated is already true inside their
        // onCreate.
        isCreated = true;

        CommonUtils.forEach(lifecycleManagers, lifecycleManager ->
                lifecycleManager.onCreate(this, savedInstanceState));
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The organizer must be prepared before the frame layout is built with it, because the
        // view lifecycle events that follow are dispatched through it.
        lifecycleOrganizer.prepare();

        // Try to use themed context.
        Context themedContext = getTargetContext();
        // The root is returned at once while the real content is still being inflated, so the view
        // passed to onViewCreated is this frame layout and not the layout from getLayoutId.
        BGNAsyncFrameLayout rootView = new BGNAsyncFrameLayout(themedContext, lifecycleOrganizer, this);
        AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(themedContext);

        // Asynchronously inflate the layout and hand it to the root view container.
        asyncLayoutInflater.inflate(getLayoutId(), container, (view, resource, parent) -> rootView.showContent(view));

        return rootView;
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CommonUtils.forEach(lifecycleManagers, lifecycleManager ->
                lifecycleManager.onActivityCreated(this));
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated2 is not called directly; the organizer gets the event and decides when the
        // runnable runs.
        setLifecycle(EVENT_VIEW_CREATED, () -> onViewCreated2(view, savedInstanceState));


        // Turns our view into MATCH_PARENT, MATCH_PARENT by default.
        DimensionUtils.doOnLayout(view, () -> {
            if (view.getLayoutParams() != null) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = MATCH_PARENT;
                layoutParams.height = MATCH_PARENT;
                view.setLayoutParams(layoutParams);
            }
        });

        // Track window focus changes through the view tree observer and forward them to this fragment.
        if (DebugFlags.trackWindowFocus) {
            // This cast holds because onCreateView always returns a BGNAsyncFrameLayout.
            BGNAsyncFrameLayout frame = (BGNAsyncFrameLayout) view;

            ViewTreeObserver.OnWindowFocusChangeListener windowFocusChangeListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                // The starting value comes from the activity, so a first callback that repeats the
                // current focus state is ignored; with no activity it starts as false.
                private boolean hasFocus = getActivityContext() != null && getActivityContext().hasWindowFocus();

                private final Runnable gainFocusRunnable = this::gainFocus;
                private final Runnable loseFocusRunnable = this::loseFocus;

                private void gainFocus() {
                    mCalled = false;
                    BGNAsyncBaseFragment.this.onWindowFocusChanged(true);
                    if (!mCalled) {
                        throw new IllegalStateException("You must call super.onWindowFocusChanged() on BaseFragment.");
                    }
                }

                private void loseFocus() {
                    mCalled = false;
                    BGNAsyncBaseFragment.this.onWindowFocusChanged(false);
                    if (!mCalled) {
                        throw new IllegalStateException("You must call super.onWindowFocusChanged() on BaseFragment.");
                    }
                }

                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    // Repeated reports of the same state are dropped, so only real transitions
                    // schedule work.
                    if (this.hasFocus == hasFocus)
                        return;

                    this.hasFocus = hasFocus;
                    // Drop the pending opposite run and schedule the current one.
                    if (hasFocus) {
                        // Cancelling the opposite runnable first means a quick lose-then-gain pair
                        // that has not run yet leaves only the gain pending instead of both.
                        frame.cancelPending(loseFocusRunnable);
                        frame.runWhenReady(gainFocusRunnable);
                    } else {
                        frame.cancelPending(gainFocusRunnable);
                        frame.runWhenReady(loseFocusRunnable);
                    }
                }
            };

            // Register window focus change listener.
            view.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusChangeListener);

            // Remove the listener when the view is detached.
            DimensionUtils.runOnDetach(view, true, () -> view.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusChangeListener));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        setLifecycle(EVENT_START, this::onStart2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reverse order gives the listener registered last the first look at the result.
        CommonUtils.forEachReversed(lifecycleManagers, manager -> manager.onActivityResult(this, requestCode, resultCode, data));
    }

    @Override
    public final void onResume() {
        super.onResume();
        setLifecycle(EVENT_RESUME, this::onResume2);
    }

    @Override
    public final void onPause() {
        super.onPause();
        setLifecycle(EVENT_PAUSE, this::onPause2);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // When the organizer is not ready, neither the listeners nor the superclass write anything
        // into outState.
        if (lifecycleOrganizer.isReady()) {
            CommonUtils.forEach(lifecycleManagers, manager ->
                    manager.onSaveInstanceState(this, outState));
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public final void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setLifecycle(EVENT_VIEW_STATE_RESTORED, () -> onViewStateRestored2(savedInstanceState));
    }

    @Override
    public final void onStop() {
        super.onStop();

        setLifecycle(EVENT_STOP, this::onStop2);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        setLifecycle(EVENT_DESTROY_VIEW, this::onDestroyView2);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        setLifecycle(EVENT_DESTROY, this::onDestroy2);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        setLifecycle(EVENT_DETACH, this::onDetach2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtils.forEachReversed(lifecycleManagers, manager -> manager.onRequestPermissionsResult(this, requestCode, permissions, grantResults));
    }

    /**
     * Unlike the other "2" methods this one is final, so the started flag and the listener fan-out
     * cannot be replaced by a subclass.
     */
    public final void onStart2() {
        Log.w(TAG, "onStart2: Called");

        isStarted = true;
        CommonUtils.forEach(lifecycleManagers, manager -> manager.onStart(this));
    }
    public void onResume2() {
        Log.w(TAG, "onResume2: Called.");

        isResumed = true;
        CommonUtils.forEach(lifecycleManagers, manager -> manager.onResume(this));
    }
    public void onPause2() {
        Log.w(TAG, "onPause2: Called.");

        isResumed = false;
        CommonUtils.forEach(lifecycleManagers, manager -> manager.onPause(this));
    }
    public void onStop2() {
        Log.w(TAG, "onStop2: Called.");

        isStarted = false;
        CommonUtils.forEach(lifecycleManagers, manager -> manager.onStop(this));
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void onDestroyView2() {
        Log.w(TAG, "onDestroyView2: Called.");

        // The flag flips before the listeners run, so isAlive is already false while they are
        // being notified.
        viewDestroyed = true;
        CommonUtils.forEach(lifecycleManagers, manager -> manager.onDestroyView(this));
    }
    public void onDestroy2() {
        Log.w(TAG, "onDestroy2: Called.");

        isCreated = false;
        CommonUtils.forEach(lifecycleManagers, manager -> manager.onDestroy(this));
    }

    /**
     * Listeners get onDetach before the lists are cleared; afterwards every registration, blocker
     * and the activity reference are gone, so a reattached instance starts with none of them.
     */
    public void onDetach2() {
        Log.w(TAG, "onDetach2: Called.");

        CommonUtils.forEach(lifecycleManagers, manager -> manager.onDetach(this));

        if (activityRef != null)
            activityRef.clear();

        activityRef = null;
        lifecycleManagers.clear();
        activityBlockers.clear();

        // Release the organizer.
        lifecycleOrganizer.release();
    }

    public void onViewCreated2(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.w(TAG, "onViewCreated2: Called.");

        this.viewDestroyed = false;

        CommonUtils.forEach(lifecycleManagers, manager ->
                manager.onViewCreated(this, savedInstanceState));
    }

    public void onViewStateRestored2(@Nullable Bundle savedInstanceState) {
        Log.w(TAG, "onViewStateRestored2: Called.");

        // Listeners get onRestoreInstanceState only when there is saved state, so a first creation
        // with a null bundle skips it.
        if (savedInstanceState != null) {
            CommonUtils.forEach(lifecycleManagers, manager -> manager.onRestoreInstanceState(this, savedInstanceState));
        }
    }

    @Override
    public void addLifecycleCallbacks (LifecycleCallbacks<BGNAsyncBaseFragment> callbacks) {
        // Removing before adding keeps one entry per listener and moves a re-added listener to the
        // end of the notification order.
        lifecycleManagers.remove(callbacks);
        lifecycleManagers.add(callbacks);
    }

    @Override
    public void removeLifecycleCallbacks(LifecycleCallbacks<BGNAsyncBaseFragment> callbacks) {
        lifecycleManagers.remove(callbacks);
    }

    public void addActivityBlocker(ActivityBlocker activityBlocker) {
        // Same remove-then-add rule as the lifecycle callbacks, so each blocker is stored once.
        activityBlockers.remove(activityBlocker);
        activityBlockers.add(activityBlocker);
    }

    public void removeActivityBlocker(ActivityBlocker activityBlocker) {
        activityBlockers.remove(activityBlocker);
    }

    /**
     * Both sizes default to WRAP_CONTENT; subclasses override them to report a different size.
     */
    @Override
    public int provideWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int provideHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @NonNull
    public final Message obtainMessage() {
        return handler.obtainMessage();
    }

    @NonNull
    public final Message obtainMessage(int what) {
        return handler.obtainMessage(what);
    }

    @NonNull
    public final Message obtainMessage(int what, Object obj) {
        return handler.obtainMessage(what, obj);
    }

    public final boolean isFragmentDestroyed() {
        return !isCreated;
    }

    public final boolean isFragmentCreated() {
        return isCreated;
    }

    public final boolean isFragmentPaused() {
        // Derived from the resumed flag, so before the first resume the fragment already counts as
        // paused, and stopped likewise before the first start.
        return !isFragmentResumed();
    }

    @Override
    public final boolean isFragmentResumed() {
        return isResumed;
    }

    public final boolean isFragmentViewDestroyed() {
        return Boolean.TRUE.equals(viewDestroyed);
    }

    public boolean isFragmentViewCreated() {
        // Only true after onViewCreated2 has run for the current view; stays false while the value
        // is still null.
        return Boolean.FALSE.equals(viewDestroyed);
    }

    public final boolean isFragmentStopped() {
        return !isFragmentStarted();
    }

    public final boolean isFragmentStarted() {
        return isStarted;
    }

    @Nullable
    public final FragmentActivity getActivityContext() {
        return activityRef != null ? activityRef.get() : null;
    }

    public final void post(Runnable r) {
        handler.post(r);
    }

    public final void postDelayed(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    @Override
    @CallSuper
    public void onWindowFocusChanged(boolean hasFocus) {
        mCalled = true;
        CommonUtils.forEach(lifecycleManagers, manager ->
                manager.onWindowFocusChanged(this, hasFocus));
    }

    @Override
    public boolean hasWindowFocus() {
        return getBaseActivity() != null && getBaseActivity().hasWindowFocus();
    }

    public final void removeCallbacks(Runnable r, Object token) {
        handler.removeCallbacks(r, token);
    }

    public final void removeMessages(int what, Object object) {
        handler.removeMessages(what, object);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    private void setLifecycle(LifecycleOrganizer.LifecycleEvent lifecycleEvent, Runnable runnable) {
        // The organizer records the event before it is asked to dispatch the matching runnable for
        // it.
        lifecycleOrganizer.onEvent(lifecycleEvent);
        lifecycleOrganizer.dispatch(lifecycleEvent, runnable);

        // Release raw fragment lifecycle organizer reference.
        if (!isAdded() || (lifecycleEvent == EVENT_DESTROY_VIEW &&
                !lifecycleOrganizer.isReady()) || lifecycleEvent == EVENT_DESTROY ||
                lifecycleEvent == EVENT_DETACH) {
            lifecycleOrganizer.release();
        }
    }

    private BGNAsyncFrameLayout getFrame() {
        return (BGNAsyncFrameLayout) getView();
    }

    @NonNull
    @Override
    public Context asContext() {
        return requireContext();
    }

    @NonNull
    @Override
    public View provideProgressBar() {
        // Built from the themed context when one is provided, so the spinner follows the
        // fragment's theme.
        return new ProgressBar(getTargetContext());
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    @Override
    public boolean isAlive() {
        // Before the first view is created viewDestroyed is null, which counts as not destroyed,
        // so an added fragment is alive even without a view.
        return isAdded() && !isFragmentViewDestroyed();
    }

    public void dispatchLifecycleEvent(CommonUtils.FragmentEvent event) {
        // The event is applied to each listener from first to last, the same order as the built-in
        // lifecycle events.
        CommonUtils.forEach(lifecycleManagers, event);
    }

    public void executeIfAlive(Runnable runnable) {
        FragmentHelper.executeIfAlive(this, runnable);
    }

    @Size(max = 100)
    public String getScreenName() {
        return FragmentHelper.getScreenName(this);
    }
}
