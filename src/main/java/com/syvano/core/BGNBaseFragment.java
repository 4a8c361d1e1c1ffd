/*
 * Base fragment that relays each Android lifecycle callback to a list of LifecycleCallbacks
 * listeners and keeps its own created, started, resumed and view flags. Every flag changes before
 * the listeners are told, so a listener that queries the fragment sees the new state. Every
 * startActivity variant is first checked against registered ActivityBlocker objects. Post, obtain
 * and remove calls go to a handler built around this fragment. Permission and application lookups
 * go to the host when it is a BGNBaseActivity, and otherwise return false or null, or take the
 * plain Activity path. onDetach clears both lists, so registrations last only until detach.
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

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.BackHandlingFragment;
import unnamed.CommonUtils;
import unnamed.DebugFlags;
import unnamed.MainThreadHandler;

public abstract class BGNBaseFragment extends Fragment implements LifecycleHost<BGNBaseFragment>, BackHandlingFragment {
    /**
     * Listeners that receive every lifecycle event this fragment relays; a callback added twice
     * appears once.
     */
    private final List<LifecycleCallbacks<BGNBaseFragment>> lifecycleManagers = new ArrayList<>();
    /**
     * Checked before each activity launch; one blocker returning true cancels the launch.
     */
    private final List<ActivityBlocker> activityBlockers = new ArrayList<>();
    /**
     * A MainThreadHandler made with this fragment; every post, obtain and remove method here goes
     * to it.
     */
    private final Handler handler;
    private boolean isCreated = false;
    private boolean isStarted = false;
    private boolean isResumed = false;
    /**
     * onWindowFocusChanged sets this, so the focus listener can tell whether an override skipped
     * super.
     */
    private boolean mCalled = false;
    /**
     * Three states: null before any view exists, false while the view exists, true after
     * onDestroyView; before the first view both view queries return false.
     */
    private Boolean viewDestroyed;

    @Override
    public void addLifecycleCallbacks(LifecycleCallbacks<BGNBaseFragment> callback) {
        // Removing before adding stops duplicates and moves a callback that is already present to
        // the end of the list.
        lifecycleManagers.remove(callback);
        lifecycleManagers.add(callback);
    }

    public void addActivityBlocker(ActivityBlocker activityBlocker) {
        activityBlockers.remove(activityBlocker);
        activityBlockers.add(activityBlocker);
    }

    private String name;

    public BGNBaseFragment() {
        super();
        name = "";
        handler = new MainThreadHandler(this);
    }

    @Nullable
    public final <U extends Application> U getApp(Class<U> appClass) {
        // Without a BGNBaseActivity, the plain Activity's Application is returned only if it is an
        // instance of appClass; with no activity or a type mismatch the result is null.
        if (getBaseActivity() == null) {
            if (getActivity() != null && appClass.isInstance(getActivity().getApplication())) {
                return (U) getActivity().getApplication();
            }

            return null;
        } else {
            // The BGNBaseActivity path leaves the type check to getApplicationAs.
            return getBaseActivity().getApplicationAs(appClass);
        }
    }

    @NonNull
    public final <U extends Application> U requireApp(Class<U> appClass) {
        if (getBaseActivity() == null) {
            // requireActivity throws IllegalStateException when the fragment is not attached.
            return (U) requireActivity().getApplication();
        }
        U app = getBaseActivity().getApplicationAs(appClass);
        // Unlike getApp, a null result here throws NullPointerException.
        Objects.requireNonNull(app);
        return app;
    }

    public final Message obtainMessage() {
        return handler.obtainMessage();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CommonUtils.forEach(lifecycleManagers, b -> b.onActivityCreated(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtils.forEachSafe(lifecycleManagers, b -> b.onActivityResult(this, requestCode, resultCode, data));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before dispatch, so listeners calling isFragmentCreated in onCreate see true.
        isCreated = true;
        CommonUtils.forEach(lifecycleManagers, b -> b.onCreate(this, savedInstanceState));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isCreated = false;
        CommonUtils.forEach(lifecycleManagers, b -> b.onDestroy(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before listeners run, so isAlive is already false inside their onDestroyView.
        viewDestroyed = true;
        CommonUtils.forEach(lifecycleManagers, b -> b.onDestroyView(this));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CommonUtils.forEach(lifecycleManagers, b -> b.onDetach(this));
        // Listeners get onDetach first, then both lists are emptied; a reattached fragment must
        // register them again.
        lifecycleManagers.clear();
        activityBlockers.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        CommonUtils.forEach(lifecycleManagers, b -> b.onPause(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtils.forEachSafe(lifecycleManagers, b -> b.onRequestPermissionsResult(BGNBaseFragment.this, requestCode, permissions, grantResults));
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        CommonUtils.forEach(lifecycleManagers, b -> b.onResume(this));
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        // Listeners write to outState before super saves, so their entries are in the bundle the
        // framework keeps.
        CommonUtils.forEach(lifecycleManagers, b -> b.onSaveInstanceState(this, outState));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        CommonUtils.forEach(lifecycleManagers, b -> b.onStart(BGNBaseFragment.this));
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
        CommonUtils.forEach(lifecycleManagers, b -> b.onStop(this));
    }

    @Override
    public void onViewCreated(@NonNull final View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Focus tracking is wired only when this debug flag is on; otherwise no listener calls
        // onWindowFocusChanged from here.
        if (DebugFlags.trackWindowFocus) {
            final ViewTreeObserver.OnWindowFocusChangeListener listener = hasFocus -> {
                // Reset before each call so a true left over from an earlier event cannot hide an
                // override that leaves out super.
                mCalled = false;
                onWindowFocusChanged(hasFocus);
                if (!mCalled) {
                    // Enforces the @CallSuper rule at run time, because the relay to listeners and
                    // the flag both live in the base method.
                    throw new IllegalStateException("You must call"
                            + " onWindowFocusChanged on BaseFragment.");
                }
            };

            rootView.getViewTreeObserver().addOnWindowFocusChangeListener(listener);
            rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {

                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // The observer may be dead once the view leaves the window, and
                    // ViewTreeObserver throws IllegalStateException when a dead one is used.
                    if (rootView.getViewTreeObserver().isAlive()) {
                        rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(listener);
                    }
                }
            });
        }

        // Marks the view as existing before listeners get onViewCreated.
        viewDestroyed = false;
        CommonUtils.forEach(lifecycleManagers, b -> b.onViewCreated(this, savedInstanceState));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On a first creation the bundle is null, so listeners get onRestoreInstanceState only
        // when state was saved.
        if (savedInstanceState != null) {
            CommonUtils.forEach(lifecycleManagers, b -> b.onRestoreInstanceState(BGNBaseFragment.this, savedInstanceState));
        }
    }

    @CallSuper
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mCalled = true;
        CommonUtils.forEach(lifecycleManagers, b -> b.onWindowFocusChanged(BGNBaseFragment.this, hasFocus));
    }

    public final void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    /**
     * Requests the given permissions that are not granted yet.
     *
     * @return true if a permission request was started.
     */
    protected final boolean requestPermissions(int requestNum, String... permissions) {

        // With permissions turned off for debugging, nothing is requested and callers see that no
        // request started.
        if (DebugFlags.permissionsDisabled) {
            // We return false because the method is true only if the permissions are being requested.
            return false;
        }

        ArrayList<String> permissionsToRequest = new ArrayList<>();
        // Keeps only the ones not granted; for CAMERA and LOCATION with CAMERA granted, only
        // LOCATION is requested and the method returns true. Without a BGNBaseActivity,
        // hasPermission is false, so all are requested.
        for (String s : permissions) {
            if (!hasPermission(s))
                permissionsToRequest.add(s);
        }

        if (permissionsToRequest.size() > 0) {
            // The framework overload takes the array first and the request code second.
            requestPermissions(permissionsToRequest.toArray(new String[0]), requestNum);
            return true;
        }

        // Reached when all are granted or no permissions were passed.
        return false;
    }

    @Override
    public void startActivity(final Intent intent) {
        // A blocked launch returns quietly; the caller is not told it did not happen.
        if (isStartActivityBlocked(intent)) return;
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        if (isStartActivityBlocked(intent)) return;
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        // Result launches use the blocker's blocksStartActivityForResult check with the request
        // code, not the plain check.
        if (isStartActivityBlocked(intent, requestCode)) return;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (isStartActivityBlocked(intent, requestCode)) return;
        super.startActivityForResult(intent, requestCode, options);
    }

    private boolean isStartActivityBlocked(Intent intent) {
        return CommonUtils.anyMatch(activityBlockers, b -> b.blocksStartActivity(intent));
    }

    private boolean isStartActivityBlocked(Intent intent, int requestCode) {
        return CommonUtils.anyMatch(activityBlockers, b -> b.blocksStartActivityForResult(intent, requestCode));
    }

    @Override
    public Context asContext() {
        // requireContext throws IllegalStateException when the fragment is not attached.
        return requireContext();
    }

    /**
     * Check if a permission is granted.
     *
     * @param permission permission to check
     * @return true if the permission is granted.
     */
    public final boolean hasPermission(String permission) {
        // False whenever the host is not a BGNBaseActivity, whatever the real grant state.
        return getBaseActivity() != null && getBaseActivity().hasPermission(permission);
    }


    public final boolean hasAllPermissions(String... permissions) {
        return getBaseActivity() != null && getBaseActivity().hasAllPermissions(permissions);
    }

    /**
     * @param permissions array from which to get whether any are granted.
     * @return true if any of the array is granted
     */
    public final boolean hasAnyPermission(String... permissions) {
        return getBaseActivity() != null && getBaseActivity().hasAnyPermission(permissions);
    }

    @Override
    public boolean hasWindowFocus() {
        // Window focus is read from the host activity; false without a BGNBaseActivity.
        return getBaseActivity() != null && getBaseActivity().hasWindowFocus();
    }

    public final Message obtainMessage(int message) {
        return handler.obtainMessage(message);
    }

    public final void post(Runnable runnable) {
        handler.post(runnable);
    }

    public final void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    public void removeActivityBlocker(ActivityBlocker activityBlocker) {
        activityBlockers.remove(activityBlocker);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    @Override
    public void removeLifecycleCallbacks(LifecycleCallbacks<BGNBaseFragment> callback) {
        lifecycleManagers.remove(callback);
    }

    public final boolean isFragmentPaused() {
        // Only the negation of the resumed flag, so a fragment never resumed also counts as
        // paused.
        return !isResumed;
    }

    @Override
    public final boolean isFragmentResumed() {
        return isResumed;
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    public boolean isFragmentViewCreated() {
        // Boolean.FALSE.equals is null-safe, so this is false both before the first view and after
        // it is destroyed.
        return Boolean.FALSE.equals(viewDestroyed);
    }

    public final boolean isFragmentViewDestroyed() {
        return Boolean.TRUE.equals(viewDestroyed);
    }

    public final boolean isFragmentStopped() {
        // True before the first onStart as well as after onStop.
        return !isStarted;
    }

    public final boolean isFragmentStarted() {
        return isStarted;
    }

    public final boolean isFragmentCreated() {
        return isCreated;
    }

    public final boolean isFragmentDestroyed() {
        // True before onCreate runs as well as after onDestroy.
        return !isCreated;
    }

    @Override
    public boolean onBackPressed() {
        // By default the back press is not consumed; subclasses return true to consume it.
        return false;
    }

    public final void removeCallbacks(Runnable r, Object token) {
        handler.removeCallbacks(r, token);
    }

    public final void removeMessages(int what, Object object) {
        handler.removeMessages(what, object);
    }

    public final Message obtainMessage(int what, Object obj) {
        return handler.obtainMessage(what, obj);
    }

    public void dispatchLifecycleEvent(CommonUtils.FragmentEvent fragmentEvent) {
        // The event object is the action run for each listener.
        CommonUtils.forEach(lifecycleManagers, fragmentEvent);
    }

    public void executeIfAlive(Runnable runnable) {
        FragmentHelper.executeIfAlive(this, runnable);
    }

    /**
     * Gets the current screen name.
     */
    @Size(max = 100L)
    public String getScreenName() {
        return FragmentHelper.getScreenName(this);
    }

    @Override
    public boolean isAlive() {
        // While added, a fragment whose view was never created (null flag) still counts as alive;
        // only a destroyed view makes it not alive.
        return this.isAdded() && !this.isFragmentViewDestroyed();
    }

    @Nullable
    public Activity getHostActivity() {
        // Returns the host as a plain Activity, where getBaseActivity returns null for hosts of
        // other types.
        return super.getActivity();
    }

    @NonNull
    public Activity requireHostActivity() {
        return super.requireActivity();
    }

    @Nullable
    protected final BGNBaseActivity getBaseActivity() {
        // Null both when no activity is attached and when the host is not a BGNBaseActivity, which
        // is why the callers above check for null first.
        return CommonUtils.castOrNull(super.getActivity(), BGNBaseActivity.class);
    }
}
