/*
 * Base preference-screen fragment that forwards each lifecycle callback to a list of registered
 * LifecycleCallbacks listeners. It also keeps created, started, resumed and view-destroyed flags
 * that the isFragment* queries read, and lets ActivityBlocker objects veto activity launches.
 * Message and Runnable helpers forward to a Handler built with this fragment. Permission and
 * application lookups go through the host only when it is a BGNBaseActivity, and otherwise fall
 * back to false or to an unchecked cast. Both listener and blocker lists are emptied in onDetach,
 * so anything registered must be added again after the fragment is reattached.
 */
package com.syvano.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.BackHandlingFragment;
import unnamed.CommonUtils;
import unnamed.DebugFlags;
import unnamed.MainThreadHandler;

public abstract class BGNBasePreferenceFragment extends PreferenceFragmentCompat
        implements LifecycleHost<BGNBasePreferenceFragment>, BackHandlingFragment {

    /**
     * addLifecycleCallbacks removes an entry before adding it, so each listener sits here at most
     * once and a re-added one moves to the end.
     */
    private final List<LifecycleCallbacks<BGNBasePreferenceFragment>> lifecycleManagers = new ArrayList<>();
    private final List<ActivityBlocker> activityBlockers = new ArrayList<>();
    private final Handler handler = new MainThreadHandler(this);

    private boolean isCreated = false;
    private boolean isStarted = false;
    private boolean isResumed = false;
    /**
     * Boxed on purpose: null means no view has been created yet, so isFragmentViewCreated and
     * isFragmentViewDestroyed both return false until the first onViewCreated.
     */
    private Boolean viewDestroyed;
    /**
     * Set by onWindowFocusChanged and reset by the debug focus listener before each dispatch, so
     * the listener can tell whether an override reached this class's implementation.
     */
    private boolean mCalled = false;

    /**
     * Returns true as soon as one registered blocker vetoes the launch; the startActivityForResult
     * overrides use this variant so blockers also see the request code.
     */
    private boolean isStartActivityBlocked(Intent intent, int reqCode) {
        return CommonUtils.anyMatch(activityBlockers, activityBlocker -> activityBlocker.blocksStartActivityForResult(intent, reqCode));
    }

    private boolean isStartActivityBlocked(Intent intent) {
        return CommonUtils.anyMatch(activityBlockers, activityBlocker -> activityBlocker.blocksStartActivity(intent));
    }

    public void addActivityBlocker(ActivityBlocker activityBlocker) {
        // Removing first keeps the list free of duplicates: adding the same blocker twice leaves
        // one entry, now last.
        activityBlockers.remove(activityBlocker);
        activityBlockers.add(activityBlocker);
    }

    @Override
    public void addLifecycleCallbacks(LifecycleCallbacks<BGNBasePreferenceFragment> callbacks) {
        lifecycleManagers.remove(callbacks);
        lifecycleManagers.add(callbacks);
    }

    @Nullable
    public final <U extends Application> U getApp(Class<U> clazz) {
        // When the host is not a BGNBaseActivity, the type is checked with isInstance, so a
        // mismatch or a detached fragment yields null instead of a ClassCastException.
        if (getBaseActivity() == null) {
            return getActivity() != null && clazz.isInstance(getActivity().getApplication()) ? clazz.cast(getActivity().getApplication()) : null;
        }
        return getBaseActivity().getApplicationAs(clazz);
    }

    public final Message obtainMessage() {
        return handler.obtainMessage();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CommonUtils.forEach(lifecycleManagers, callbacks -> callbacks.onActivityCreated(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtils.forEachSafe(lifecycleManagers, callbacks -> callbacks.onActivityResult(this, requestCode, resultCode, data));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set after super and before listeners run, so a listener that reads
        // isFragmentCreated during onCreate already sees true.
        isCreated = true;
        CommonUtils.forEach(lifecycleManagers, callbacks -> callbacks.onCreate(this, savedInstanceState));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isCreated = false;
        CommonUtils.forEach(lifecycleManagers, callbacks -> callbacks.onDestroy(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marked before listeners run, so isAlive already returns false inside their
        // onDestroyView.
        viewDestroyed = true;
        CommonUtils.forEach(lifecycleManagers, callbacks -> callbacks.onDestroyView(this));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CommonUtils.forEach(lifecycleManagers, callbacks -> callbacks.onDetach(this));
        // Listeners are notified of the detach first and only then dropped, together with all
        // blockers.
        lifecycleManagers.clear();
        activityBlockers.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        CommonUtils.forEach(lifecycleManagers, callbacks -> callbacks.onPause(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtils.forEachSafe(lifecycleManagers, callbacks -> callbacks.onRequestPermissionsResult(this, requestCode, permissions, grantResults));
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        CommonUtils.forEach(lifecycleManagers, callbacks -> callbacks.onResume(this));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Listeners write into outState before super saves it, so their entries travel in the same
        // bundle later handed to onViewStateRestored.
        CommonUtils.forEach(lifecycleManagers, callbacks -> callbacks.onSaveInstanceState(this, outState));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        CommonUtils.forEach(lifecycleManagers, callbacks -> callbacks.onStart(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
        CommonUtils.forEach(lifecycleManagers, callbacks -> callbacks.onStop(this));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // False rather than null records that a view now exists, which makes isFragmentViewCreated
        // true and isAlive depend on isAdded alone.
        viewDestroyed = false;

        // The focus check is installed only when DebugFlags.trackWindowFocus is set;
        // without it, subclasses that skip the call to this class's onWindowFocusChanged go
        // undetected and registered callbacks miss focus changes.
        if (DebugFlags.trackWindowFocus) {
            // Ensures subclasses overriding onWindowFocusChanged call through to this implementation.
            ViewTreeObserver.OnWindowFocusChangeListener c =
                    hasFocus -> {
                        // Resetting the flag first means a stale true from an earlier dispatch
                        // cannot hide an override that never calls through.
                        mCalled = false;
                        onWindowFocusChanged(hasFocus);
                        if (!mCalled) {
                            // Thrown when the (possibly overridden) onWindowFocusChanged returned
                            // without ever reaching this class's version, which is the one that
                            // sets mCalled.
                            throw new IllegalStateException("You must call onWindowFocusChanged on BaseFragment.");
                        }
                    };

            view.getViewTreeObserver().addOnWindowFocusChangeListener(c);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // A ViewTreeObserver can be dead once the view leaves its window, and removing
                    // a listener from a dead observer throws IllegalStateException, hence the
                    // isAlive check.
                    if (view.getViewTreeObserver().isAlive()) {
                        view.getViewTreeObserver().removeOnWindowFocusChangeListener(c);
                    }
                }
            });
        }

        CommonUtils.forEach(lifecycleManagers, callbacks -> callbacks.onViewCreated(this, savedInstanceState));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A first creation has no saved state, so listeners get onRestoreInstanceState only when
        // the fragment is actually being restored.
        if (savedInstanceState != null) {
            CommonUtils.forEach(lifecycleManagers, callbacks -> callbacks.onRestoreInstanceState(this, savedInstanceState));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Overrides must call this so the debug listener installed in onViewCreated finds mCalled
        // true.
        mCalled = true;
        CommonUtils.forEach(lifecycleManagers, callbacks -> callbacks.onWindowFocusChanged(this, hasFocus));
    }

    public final void post(Runnable r) {
        handler.post(r);
    }

    public final void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    protected final boolean requestPermissions(int requestCode, String... permissions) {
        // False here means no request was made, the same value returned when every permission is
        // already held.
        if (DebugFlags.permissionsDisabled) return false;

        List<String> permsToRequest = new ArrayList<>();
        // Only missing permissions are requested. Example: asking for CAMERA and RECORD_AUDIO with
        // CAMERA granted requests only RECORD_AUDIO and returns true. hasPermission is false
        // whenever the host is not a BGNBaseActivity, so in that case every permission is
        // requested.
        for (int i = 0; i < permissions.length; i++) {
            boolean alreadyGiven = hasPermission(permissions[i]);
            if (!alreadyGiven) permsToRequest.add(permissions[i]);
        }
        if (permsToRequest.size() > 0) {
            // This is the framework overload taking an array; results arrive through
            // onRequestPermissionsResult and are then passed on to the listeners.
            requestPermissions(permsToRequest.toArray(new String[0]), requestCode);
            return true;
        }

        return false;
    }

    public final void removeMessages(int what, Object object) {
        handler.removeMessages(what, object);
    }

    public final Message obtainMessage(int what) {
        return handler.obtainMessage(what);
    }

    public final void removeCallbacks(Runnable r, Object token) {
        handler.removeCallbacks(r, token);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public final <U extends Application> U requireApp(Class<U> clazz) {
        // Without a BGNBaseActivity host the application is cast without checking clazz; with one,
        // a null from getApplicationAs turns into a NullPointerException. requireActivity throws
        // if the fragment is detached.
        return getBaseActivity() == null ?
                (U) requireActivity().getApplication() :
                Objects.requireNonNull(getBaseActivity().getApplicationAs(clazz));
    }

    public final Message obtainMessage(int what, Object obj) {
        return handler.obtainMessage(what, obj);
    }

    @Override
    public void startActivity(Intent intent) {
        // A vetoed launch returns silently, so the caller gets no sign that nothing started.
        if (isStartActivityBlocked(intent)) return;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Blocked request-code launches never start the target activity, so no onActivityResult
        // follows for that request code.
        if (isStartActivityBlocked(intent, requestCode)) return;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        if (isStartActivityBlocked(intent)) return;
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (isStartActivityBlocked(intent, requestCode)) return;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public Context asContext() {
        // Throws IllegalStateException if the fragment is not attached to a context.
        return requireContext();
    }

    public void dispatchLifecycleEvent(CommonUtils.FragmentEvent event) {
        // Each listener is handed to the event, so events other than the built-in lifecycle
        // callbacks reach the same registered list.
        CommonUtils.forEach(lifecycleManagers, event);
    }

    public void executeIfAlive(Runnable runnable) {
        FragmentHelper.executeIfAlive(this, runnable);
    }

    @Nullable
    protected final BGNBaseActivity getBaseActivity() {
        return CommonUtils.castOrNull(getActivity(), BGNBaseActivity.class);
    }

    @Size(max = 100L)
    public String getScreenName() {
        return FragmentHelper.getScreenName(this);
    }

    public final boolean hasAllPermissions(String... permissions) {
        // False whenever the host is not a BGNBaseActivity, including when the fragment is
        // detached; the same holds for the two permission checks below.
        return getBaseActivity() != null && getBaseActivity().hasAllPermissions(permissions);
    }

    public final boolean hasAnyPermission(String... permissions) {
        return getBaseActivity() != null && getBaseActivity().hasAnyPermission(permissions);
    }

    public final boolean hasPermission(String permission) {
        return getBaseActivity() != null && getBaseActivity().hasPermission(permission);
    }

    @Override
    public boolean hasWindowFocus() {
        // Reports the host activity's focus, not the fragment view's, and false when there is no
        // BGNBaseActivity host.
        return getBaseActivity() != null && getBaseActivity().hasWindowFocus();
    }

    public final boolean isFragmentCreated() {
        return isCreated;
    }

    @Override
    public boolean isAlive() {
        // Before the first onViewCreated viewDestroyed is null, so this reduces to isAdded; after
        // onDestroyView it stays false until a new view is created.
        return isAdded() && !isFragmentViewDestroyed();
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    public final boolean isFragmentStarted() {
        return isStarted;
    }

    public final boolean isFragmentStopped() {
        // Simple negation, so before onStart is first called the fragment counts as stopped; the
        // paused and destroyed queries below behave the same way.
        return !isStarted;
    }

    public final boolean isFragmentDestroyed() {
        return !isCreated;
    }

    public final boolean isFragmentPaused() {
        return !isResumed;
    }

    @Override
    public final boolean isFragmentResumed() {
        return isResumed;
    }

    public boolean isFragmentViewCreated() {
        // Unlike a plain negation of isFragmentViewDestroyed, this is false while no view has ever
        // been created.
        return Boolean.FALSE.equals(viewDestroyed);
    }

    public final boolean isFragmentViewDestroyed() {
        return Boolean.TRUE.equals(viewDestroyed);
    }

    @Override
    public boolean onBackPressed() {
        // The default returns false and does nothing; subclasses override it to act on back
        // presses.
        return false;
    }

    public void removeActivityBlocker(ActivityBlocker activityBlocker) {
        // Only the listed blocker is removed; the others keep vetoing launches.
        activityBlockers.remove(activityBlocker);
    }

    @Override
    public void removeLifecycleCallbacks(LifecycleCallbacks<BGNBasePreferenceFragment> callbacks) {
        lifecycleManagers.remove(callbacks);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public @NonNull Activity requireHostActivity() {
        return super.requireActivity();
    }

    public @Nullable Activity getHostActivity() {
        return super.getActivity();
    }
}
