package com.syvano.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.AppLogger;
import unnamed.BackHandlingFragment;
import unnamed.CommonUtils;
import unnamed.MainThreadHandler;

/**
 * Base dialog fragment that dispatches its lifecycle events to registered callbacks
 * and lets registered blockers prevent activity starts.
 */
public abstract class BGNBaseDialogFragment extends DialogFragment
        implements LifecycleHost<BGNBaseDialogFragment>, BackHandlingFragment {

    private static final int MAX_SIZE_DP = 300;
    private static final String TAGINTERNAL = "BaseDialogFragment2";
    private final String TAG = this.getClass().getName();
    private DialogInterface.OnDismissListener listener = null;

    private boolean isCreated = false;
    private boolean isStarted = false;
    private boolean isResumed = false;

    // Handler associated with this Fragment.
    private final Handler handler = new MainThreadHandler(this);

    /**
     * True if the view is destroyed, false if it is created, or null if there is no info.
     */
    private Boolean viewDestroyed;

    // Indicates if the onWindowFocusChanged method has been called.
    private boolean mCalled = false;

    @NonNull
    private final List<LifecycleCallbacks<BGNBaseDialogFragment>> lifecycleManagers =
            new ArrayList<>();

    // List of activity blockers.
    private final List<ActivityBlocker> activityBlockers = new ArrayList<>();

    /**
     * Any blocker returning true blocks the start. With no blockers, nothing is blocked. A blocked
     * start is dropped silently, so no activity opens and no result comes back.
     */
    private boolean isStartActivityBlocked(Intent intent) {
        return CommonUtils.anyMatch(activityBlockers, b -> b.blocksStartActivity(intent));
    }

    private boolean isStartActivityBlocked(Intent intent, int requestCode) {
        return CommonUtils.anyMatch(activityBlockers, b -> b.blocksStartActivityForResult(intent, requestCode));
    }

    @Override
    public void startActivity(Intent intent) {
        if (!isStartActivityBlocked(intent)) {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (!isStartActivityBlocked(intent, requestCode)) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        if (!isStartActivityBlocked(intent)) {
            super.startActivity(intent, options);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (!isStartActivityBlocked(intent, requestCode)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Adds an activity blocker. If the blocker is already in the list, it is moved
     * to the end of the list instead of being added twice.
     *
     * @param blocker The blocker to be added to the list.
     */
    public void addActivityBlocker(ActivityBlocker blocker) {
        // Removing before adding keeps at most one entry per blocker, matched by equals. A
        // repeated add moves the blocker to the end.
        activityBlockers.remove(blocker);
        activityBlockers.add(blocker);
    }

    /**
     * Removes an activity blocker.
     *
     * @param blocker The blocker to be removed from the list.
     */
    public void removeActivityBlocker(ActivityBlocker blocker) {
        activityBlockers.remove(blocker);
    }

    /**
     * @return A message from this fragment's handler.
     */
    public final Message obtainMessage() {
        return handler.obtainMessage();
    }

    /**
     * @return The hosting activity if it is a BGNBaseActivity, null otherwise.
     */
    public BGNBaseActivity getBaseActivity() {
        if (getActivity() instanceof BGNBaseActivity) {
            return (BGNBaseActivity) getActivity();
        }
        return null;
    }

    /**
     * Callbacks are dispatched in list order, which is registration order, with re-added callbacks
     * moved to the end.
     */
    public void dispatchLifecycleEvent(CommonUtils.FragmentEvent f) {
        CommonUtils.forEach(lifecycleManagers, f);
    }

    /**
     * Checks if the fragment is attached to an activity.
     *
     * @return true, if the fragment is attached to an activity, false otherwise.
     */
    @Override
    public boolean isAttached() {
        return isAdded();
    }

    /**
     * The layout to inflate in onCreateView.
     *
     * @param context The context of the layout inflater.
     * @return The layout resource id, or 0 if no layout should be inflated.
     */
    protected int getLayoutId(Context context) {
        return 0;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatchLifecycleEvent(l -> l.onActivityCreated(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchLifecycleEvent(l -> l.onActivityResult(this, requestCode, resultCode, data));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        dispatchLifecycleEvent(l -> l.onAttach(this));
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Dismissing with state loss allowed means a cancel that arrives after the state has been
        // saved does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
        dispatchLifecycleEvent(l -> l.onCreate(this, savedInstanceState));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Zero and negative ids are treated as "no layout" and fall back to the superclass view.
        if (getLayoutId(inflater.getContext()) > 0) {
            return inflater.inflate(getLayoutId(inflater.getContext()), container, false);
        }
        AppLogger.info(TAGINTERNAL, "Layout ID is not valid, returning null view. Fragment: " + TAG);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared before dispatch, so callbacks already see the fragment as destroyed.
        // The other state flags are set the same way, before their dispatch.
        isCreated = false;
        dispatchLifecycleEvent(l -> l.onDestroy(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
        dispatchLifecycleEvent(l -> l.onDestroyView(this));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks get onDetach first, and then the callback and blocker lists are emptied. A
        // fragment that is attached again starts with no callbacks or blockers, so they must be
        // registered again.
        dispatchLifecycleEvent(l -> l.onDetach(this));
        lifecycleManagers.clear();
        activityBlockers.clear();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        dispatchLifecycleEvent(l -> l.onDismiss(this));
    }

    protected final void attachObserverIfNecessary(View view) {
        if (view != null && view.getViewTreeObserver().isAlive()) {
            // Resetting the flag before the call lets the check below tell whether an override of
            // onWindowFocusChanged reached this class's version. An override that skips super
            // makes every focus change throw IllegalStateException.
            ViewTreeObserver.OnWindowFocusChangeListener focusListener = (hasFocus) -> {
                mCalled = false;
                onWindowFocusChanged(hasFocus);
                if (!mCalled) {
                    throw new IllegalStateException("You must call onWindowFocusChanged "
                            + "on BaseFragment.");
                }
            };
            view.getViewTreeObserver()
                    .addOnWindowFocusChangeListener(focusListener);
            // Remove the listener when the view is detached.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // This uses the observer of the captured view, not the one passed in. A dead
                    // observer rejects listener changes, so removal is tried only while it is
                    // alive.
                    if (view.getViewTreeObserver().isAlive()) {
                        view.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        dispatchLifecycleEvent(l -> l.onPause(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dispatchLifecycleEvent(l -> l.onRequestPermissionsResult(this, requestCode, permissions, grantResults));
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        dispatchLifecycleEvent(l -> l.onResume(this));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        dispatchLifecycleEvent(l -> l.onSaveInstanceState(this, outState));
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        dispatchLifecycleEvent(l -> l.onStart(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
        dispatchLifecycleEvent(l -> l.onStop(this));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewDestroyed = false;
        dispatchLifecycleEvent(l -> l.onViewCreated(this, savedInstanceState));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restore callbacks fire only when there is saved state. A fresh creation with a null
        // bundle dispatches nothing.
        if (savedInstanceState != null)
            dispatchLifecycleEvent(l -> l.onRestoreInstanceState(this, savedInstanceState));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mCalled = true;
        dispatchLifecycleEvent(l -> l.onWindowFocusChanged(this, hasFocus));
    }

    /**
     * @return Whether this fragment handled the back press; if true, the dialog is not cancelled.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Whether the dialog's window has focus.
     *
     * @return Returns true if the dialog and its window exist and the window's decor view has focus.
     */
    @Override
    public boolean hasWindowFocus() {
        // The dialog and its window may be absent, before creation or after dismissal, and then
        // the result is false.
        return getDialog() != null && getDialog().getWindow() != null && getDialog().getWindow()
                .getDecorView().hasWindowFocus();
    }

    /**
     * Returns true if the fragment view is known to be created and not destroyed.
     */
    public boolean isFragmentViewCreated() {
        // viewDestroyed is null until the first onViewCreated, so before that this method and
        // isFragmentViewDestroyed both return false.
        return Boolean.FALSE.equals(viewDestroyed);
    }

    /**
     * Returns the fragment view destroy status if it is known, false if the view is not created
     * or not destroyed, true if the view is destroyed.
     */
    public final boolean isFragmentViewDestroyed() {
        return Boolean.TRUE.equals(viewDestroyed);
    }

    /**
     * Checks if the fragment is alive == is attached to an activity and the view is not destroyed
     * (if there is a view).
     *
     * @return true, if the fragment is attached to an activity and the view is not destroyed.
     */
    @Override
    public boolean isAlive() {
        // Before the view is created, viewDestroyed is null and not TRUE, so an added fragment
        // counts as alive even without a view.
        return isAdded() && !isFragmentViewDestroyed();
    }

    /**
     * @return Gets an app of the given class, or null if there is none.
     */
    @Nullable
    public final <U extends Application> U getApp(Class<U> appClass) {
        // A BGNBaseActivity host resolves the app itself. Any other host returns its Application
        // only if it is an instance of appClass. With no activity, the result is null.
        return getBaseActivity() == null ? ((getActivity() != null
                && appClass.isInstance(getActivity().getApplication()))
                ? (U) getActivity().getApplication() : null) : getBaseActivity().getApplicationAs(appClass);
    }

    /**
     * @return Gets an app, it must return a non null app, otherwise throws.
     */
    @NonNull
    public final <U extends Application> U requireApp(Class<U> appClass) {
        // Outside a BGNBaseActivity this throws when the fragment is not attached. Under a
        // BGNBaseActivity it throws when getApp returns null.
        return getBaseActivity() == null ? (U) requireActivity().getApplication() :
                (U) Objects.requireNonNull(getBaseActivity().getApplicationAs(appClass));
    }

    /**
     * Creates a dialog that forwards back presses and content view changes to this fragment.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                // A non-cancelable dialog ignores back. Otherwise the fragment's onBackPressed
                // gets the first chance, and a true result consumes the press without cancelling.
                if (!BGNBaseDialogFragment.this.isCancelable() || BGNBaseDialogFragment.this.onBackPressed()) {
                    return;
                }
                // This goes through the fragment's onCancel, which dismisses the dialog with state
                // loss allowed rather than relying on the dialog's own cancel path.
                BGNBaseDialogFragment.this.onCancel(this);
            }

            @Override
            public void setContentView(int layoutResID) {
                super.setContentView(layoutResID);
                // This variant attaches the observer to the fragment's view, not to the inflated
                // layout. When the fragment has no view yet, the null check in
                // attachObserverIfNecessary skips the step.
                attachObserverIfNecessary(BGNBaseDialogFragment.this.getView());
            }

            @Override
            public void setContentView(@NonNull View view) {
                super.setContentView(view);
                attachObserverIfNecessary(view);
            }

            @Override
            public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams layoutParams) {
                super.setContentView(view, layoutParams);
                attachObserverIfNecessary(view);
            }

            @Override
            public void addContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams layoutParams) {
                super.addContentView(view, layoutParams);
                attachObserverIfNecessary(view);
            }
        };

        return dialog;
    }

    @NonNull
    public Activity requireActivity_2() {
        return super.requireActivity();
    }

    @Nullable
    public Activity getActivity_2() {
        return super.getActivity();
    }

    @Override
    public Context asContext() {
        return requireContext();
    }

    @Size(max = 100)
    public String getScreenName() {
        return FragmentHelper.getScreenName(this);
    }

    public void executeIfAlive(@NonNull Runnable runnable) {
        FragmentHelper.executeIfAlive(this, runnable);
    }

    public final boolean hasPermission(String permission) {
        // This is always false when the host is not a BGNBaseActivity, including when the fragment
        // is detached.
        return getBaseActivity() != null && getBaseActivity().hasPermission(permission);
    }

    public final boolean hasAnyPermission(String... permissions) {
        return getBaseActivity() != null && getBaseActivity().hasAnyPermission(permissions);
    }

    public final boolean hasAllPermissions(String... permissions) {
        return getBaseActivity() != null && getBaseActivity().hasAllPermissions(permissions);
    }

    /**
     * This is the same remove-then-add rule as activity blockers, so a callback is never
     * dispatched twice per event.
     */
    @Override
    public void addLifecycleCallbacks(LifecycleCallbacks<BGNBaseDialogFragment> callback) {
        // Move the callback to the end if it was already added.
        lifecycleManagers.remove(callback);
        lifecycleManagers.add(callback);
    }

    @Override
    public void removeLifecycleCallbacks(LifecycleCallbacks<BGNBaseDialogFragment> callback) {
        lifecycleManagers.remove(callback);
    }

    /**
     * This is also true before the first onResume, since isResumed starts false.
     */
    public final boolean isFragmentPaused() {
        return !isResumed;
    }

    @Override
    public final boolean isFragmentResumed() {
        return isResumed;
    }

    public final boolean isFragmentCreated() {
        return isCreated;
    }

    public final boolean isFragmentStarted() {
        return isStarted;
    }

    /**
     * This is also true before onCreate, since isCreated starts false.
     */
    public final boolean isFragmentDestroyed() {
        return !isCreated;
    }

    /**
     * This is also true before the first onStart.
     */
    public final boolean isFragmentStopped() {
        return !isStarted;
    }

    /**
     * Runnables run on this fragment's own handler. The remove methods below only affect work
     * posted through that handler.
     */
    public final void post(Runnable r) {
        handler.post(r);
    }

    public final void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    public final void removeCallbacks(Runnable r, Object token) {
        handler.removeCallbacks(r, token);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeMessages(int what, Object object) {
        handler.removeMessages(what, object);
    }

    public final Message obtainMessage(int what) {
        return handler.obtainMessage(what);
    }

    public final Message obtainMessage(int what, Object obj) {
        return handler.obtainMessage(what, obj);
    }
}
