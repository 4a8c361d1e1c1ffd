/*
 * A full-screen DialogFragment base whose subclasses only supply a layout id. Each lifecycle
 * override updates its own state flags and then forwards the event to the registered
 * LifecycleCallbacks, which are cleared on detach. Showing goes through show(FragmentManager),
 * which adds the fragment under its class-name tag with fade animations, while the framework's
 * show overloads only log. Dismissal finds the manager holding this instance, removes every
 * fragment with the same tag there and in the activity's manager, then notifies the dismiss
 * listener and callbacks. Start-activity calls are dropped when any registered ActivityBlocker
 * matches.
 */
package com.syvano.core;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.BackHandlingFragment;
import utils.BuildFlags;
import utils.CollectionUtils;
import utils.Logger;

/**
 * A DialogFragment which fills the whole screen.
 */
public abstract class BGNFullscreenBaseDialogFragment extends DialogFragment implements LifecycleHost<BGNFullscreenBaseDialogFragment>, BackHandlingFragment {
    private static final int MAX_SIZE_DP = 300;
    private static final String TAGINTERNAL = "BaseDialogFragment";
    /**
     * The runtime subclass's full name. show uses it as the fragment tag,
     * getAttachedFragmentManager and dismissNow use it to find this instance, and dismiss uses it
     * to match every instance of the same subclass, so two instances share one tag.
     */
    private final String TAG = getClass().getName();
    /**
     * Fired by dismiss and then cleared, so a listener set once is called at most once.
     */
    private DialogInterface.OnDismissListener listener = null;
    /**
     * Set and cleared in matching lifecycle pairs (create/destroy, start/stop, resume/pause) and
     * read by the isFragment* getters.
     */
    private boolean isCreated = false;
    private boolean isStarted = false;
    private boolean isResumed = false;
    /**
     * Stays null until the first onViewCreated, so isFragmentViewCreated and
     * isFragmentViewDestroyed both return false before any view exists.
     */
    private Boolean viewDestroyed;
    /**
     * Cleared before a focus change is dispatched and set by the base onWindowFocusChanged, to
     * check that overrides call super.
     */
    private boolean mCalled = false;
    /**
     * Ordered, without duplicates because addLifecycleCallbacks removes before adding; emptied in
     * onDetach.
     */
    private final List<LifecycleCallbacks<BGNFullscreenBaseDialogFragment>> lifecycleManagers = new ArrayList<>();
    private final List<ActivityBlocker> activityBlockers = new ArrayList<>();

    /**
     * Does not call super; removal is done with explicit transactions so that every same-tag
     * instance goes, not only this one.
     */
    @Override
    public void dismiss() {
        if (!isAdded()) return;
        FragmentManager manager = getAttachedFragmentManager();
        // When the manager is missing, destroyed or has saved its state, nothing happens,
        // including the listener and callback notifications.
        if (manager != null && !manager.isDestroyed() && !manager.isStateSaved()) {
            List<Fragment> fragmentsToRemove = new ArrayList<>();
            // Matching is by TAG equality, so instances of the same subclass other than this one
            // are removed as well.
            for (Fragment fragment : manager.getFragments()) {
                if (fragment instanceof BGNFullscreenBaseDialogFragment &&
                        ((BGNFullscreenBaseDialogFragment) fragment).TAG.equals(TAG)) {
                    fragmentsToRemove.add(fragment);
                }
            }
            // The same fade animations that show uses.
            FragmentTransaction transaction = manager.beginTransaction()
                    .setCustomAnimations(R.anim.com_syvano_core_fade_in,
                            R.anim.com_syvano_core_fade_out,
                            R.anim.com_syvano_core_fade_in,
                            R.anim.com_syvano_core_fade_out);

            for (Fragment fragment : fragmentsToRemove) {
                transaction.remove(fragment);
            }
            // Allows state loss, so the removal still commits when the activity is about to save
            // its state.
            transaction.commitAllowingStateLoss();
            // The count is read once, e.g. 3 entries leads to three popBackStack calls, and the
            // counter ends at 0.
            int intentsPoppedChild = manager.getBackStackEntryCount();
            for (; intentsPoppedChild > 0; intentsPoppedChild--) {
                manager.popBackStack();
            }

            // Second pass over the activity's own manager; when the attached manager already was
            // the activity's, the same manager is scanned again.
            manager = getActivity().getSupportFragmentManager();

            fragmentsToRemove.clear();
            for (Fragment fragment : manager.getFragments()) {
                if (fragment instanceof BGNFullscreenBaseDialogFragment &&
                        ((BGNFullscreenBaseDialogFragment) fragment).TAG.equals(TAG)) {
                    fragmentsToRemove.add(fragment);
                }
            }
            transaction = manager.beginTransaction()
                    .setCustomAnimations(R.anim.com_syvano_core_fade_in,
                            R.anim.com_syvano_core_fade_out,
                            R.anim.com_syvano_core_fade_in,
                            R.anim.com_syvano_core_fade_out);

            for (Fragment fragment : fragmentsToRemove) {
                transaction.remove(fragment);
            }

            transaction.commitAllowingStateLoss();

            manager.getBackStackEntryCount();
            // The counter was already used up by the loop above.
            for (; intentsPoppedChild > 0; intentsPoppedChild--) {
                manager.popBackStack();
            }
            // The listener receives null rather than a DialogInterface and is then cleared.
            if (listener != null) {
                listener.onDismiss(null);
            }
            listener = null;
            // Callbacks are told last, after both transactions have been committed.
            CollectionUtils.forEach(lifecycleManagers, m -> m.onDismiss(this));
        }
    }

    /**
     * Returns true only when this exact instance is registered under TAG in its attached manager
     * and dismiss throws nothing; a thrown exception is logged and reported as false.
     */
    @CallSuper
    public boolean dismissNow() {
        if (!isAdded()) return false;
        FragmentManager manager = getAttachedFragmentManager();
        if (manager == null || manager.isDestroyed() ||
                manager.findFragmentByTag(TAG) != this)
            return false;

        try {
            dismiss();
            return true;
        } catch (Exception e) {
            Logger.error(TAGINTERNAL, "Dumping exception for fragment: " + TAG, CollectionUtils.wrapException(e));
            return false;
        }
    }

    /**
     * Returns the manager where this instance is registered under TAG, or null when it is not
     * added or is registered in neither manager, e.g. when added under another tag.
     */
    private FragmentManager getAttachedFragmentManager() {
        if (!isAdded()) return null;
        FragmentManager lMan = getParentFragmentManager();
        // Checks the parent manager first, then the activity's manager.
        if (lMan.findFragmentByTag(TAG) == this) {
            return lMan;
        } else if (getActivity().getSupportFragmentManager().findFragmentByTag(TAG) == this) {
            return getActivity().getSupportFragmentManager();
        }

        return null;
    }

    @Override
    public boolean hasWindowFocus() {
        // False whenever there is no dialog or no window yet.
        return getDialog() != null && getDialog().getWindow() != null &&
                getDialog().getWindow().getDecorView().hasWindowFocus();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CollectionUtils.forEach(lifecycleManagers, m -> m.onActivityCreated(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CollectionUtils.forEachSafe(lifecycleManagers, m -> m.onActivityResult(this, requestCode, resultCode, data));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before super.onCreate so the style is in place when the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        super.onCreate(savedInstanceState);
        isCreated = true;
        CollectionUtils.forEach(lifecycleManagers, m -> m.onCreate(this, savedInstanceState));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // getLayoutId is evaluated twice, so it should return the same id for a given context; 0
        // or less gives no view.
        if (getLayoutId(inflater.getContext()) > 0) {
            return inflater.inflate(getLayoutId(inflater.getContext()), container, false);
        } else {
            Logger.info(TAGINTERNAL, "Layout ID is not valid, returning null view. Fragment: " + TAG);
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isCreated = false;
        CollectionUtils.forEach(lifecycleManagers, m -> m.onDestroy(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set after super so callbacks see the flag already updated.
        viewDestroyed = true;
        CollectionUtils.forEach(lifecycleManagers, m -> m.onDestroyView(this));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CollectionUtils.forEach(lifecycleManagers, m -> m.onDetach(this));
        // Callbacks and blockers are dropped after the detach notification, so a re-attached
        // instance needs them registered again.
        lifecycleManagers.clear();
        activityBlockers.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        CollectionUtils.forEach(lifecycleManagers, m -> m.onPause(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CollectionUtils.forEachSafe(lifecycleManagers, m -> m.onRequestPermissionsResult(this, requestCode, permissions, grantResults));
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        CollectionUtils.forEach(lifecycleManagers, m -> m.onResume(this));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Callbacks write into outState before the superclass saves its dialog state into the same
        // bundle.
        CollectionUtils.forEach(lifecycleManagers, m -> m.onSaveInstanceState(this, outState));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Runs after super.onStart has shown the dialog, so the MATCH_PARENT size replaces the
        // window's default size and the window gets the fixed background color.
        CollectionUtils.ifNotNull(getDialog(), dialog -> CollectionUtils.ifNotNull(dialog.getWindow(), window -> {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#40000000")));
        }));

        CollectionUtils.forEach(lifecycleManagers, m -> m.onStart(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
        CollectionUtils.forEach(lifecycleManagers, m -> m.onStop(this));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewDestroyed = false;

        // The focus listener is only installed when BuildFlags.windowFocusFix is on.
        if (BuildFlags.windowFocusFix) {
            // If a subclass override of onWindowFocusChanged skips super, mCalled stays false and
            // the listener throws.
            final ViewTreeObserver.OnWindowFocusChangeListener listener = hasFocus -> {
                mCalled = false;
                onWindowFocusChanged(hasFocus);
                if (!mCalled) {
                    throw new IllegalStateException("You must call onWindowFocusChanged on BaseFragment.");
                }
            };

            view.getViewTreeObserver().addOnWindowFocusChangeListener(listener);
            // Unregisters the focus listener when the view leaves its window; the isAlive check
            // avoids calling a dead ViewTreeObserver, which throws.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (view.getViewTreeObserver().isAlive()) {
                        view.getViewTreeObserver().removeOnWindowFocusChangeListener(listener);
                    }
                }
            });
        }

        CollectionUtils.forEach(lifecycleManagers, m -> m.onViewCreated(this, savedInstanceState));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Callbacks only hear a restore when there is saved state, i.e. when the fragment is being
        // recreated.
        if (savedInstanceState != null) {
            CollectionUtils.forEach(lifecycleManagers, m -> m.onRestoreInstanceState(this, savedInstanceState));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mCalled = true;
        CollectionUtils.forEach(lifecycleManagers, m -> m.onWindowFocusChanged(this, hasFocus));
    }

    /**
     * Returns true only when a request was sent. It returns false when
     * BuildFlags.permissionsDisabled is set or nothing is lacking. E.g. "A" granted and "B" not:
     * only B is requested and true is returned; without a base activity hasPermission is false, so
     * all of them are requested.
     */
    protected final boolean requestPermissions(int requestCode, String... permissions) {
        if (BuildFlags.permissionsDisabled) {
            return false;
        }

        List<String> lackingPermissions = new ArrayList<>();
        for (String p : permissions) {
            if (!hasPermission(p)) {
                lackingPermissions.add(p);
            }
        }

        if (lackingPermissions.size() > 0) {
            String[] arrayLackingPermissions = new String[lackingPermissions.size()];
            lackingPermissions.toArray(arrayLackingPermissions);
            requestPermissions(arrayLackingPermissions, requestCode);
            return true;
        }

        return false;
    }

    /**
     * Retrieves the application attached to the activity, if it is of the requested type.
     *
     * @param <U> The type of the application.
     * @return Returns the app if it exists and is of requested type, otherwise it is null.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public final <U extends Application> U getApp(Class<U> appClass) {
        // Without a BGNBaseActivity it falls back to the plain activity's application, returned
        // only if it is an instance of appClass.
        if (this.getBaseActivity() == null) {
            if (this.getActivity() != null && appClass.isInstance(this.getActivity().getApplication())) {
                return (U) getActivity().getApplication();
            }

            return null;
        }

        return (U) getBaseActivity().getApplicationAs(appClass);
    }

    /**
     * Retrieves the application attached to the activity.
     *
     * @param <U> The type of the application.
     * @return Returns the app; throws if the base activity has no app of the requested type.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public final <U extends Application> U requireApp(Class<U> appClass) {
        // requireActivity throws when the fragment is not attached to an activity.
        if (this.getBaseActivity() == null)
            return (U) requireActivity().getApplication();

        // Throws NullPointerException when the base activity has no application of the requested
        // type.
        return Objects.requireNonNull(getBaseActivity().getApplicationAs(appClass));
    }

    /**
     * Refuses, logs and returns false when the manager is destroyed or has saved its state, or
     * when any fragment already holds TAG, so a second instance of the same subclass is not shown.
     * Otherwise true means the add was committed.
     */
    public final boolean show(@NonNull FragmentManager manager) {
        if (manager.isDestroyed() || manager.isStateSaved() || manager.findFragmentByTag(TAG) != null) {
            Logger.warn(TAGINTERNAL,
                    "State is not valid. Dumping state for" + TAG +  ":" +
                            "\n\tisManagerNull: " + true +
                            "\n\tisStateSaved: " + manager.isStateSaved() +
                            "\n\tisDestroyed: " + manager.isDestroyed() +
                            "\n\tdoesFragmentExist (" + getClass().getSimpleName() + "): " +
                            (manager.findFragmentByTag(getClass().getSimpleName()) != null));
            return false;
        }

        try {
            FragmentTransaction transaction = manager.beginTransaction()
                    .setCustomAnimations(R.anim.com_syvano_core_fade_in,
                            R.anim.com_syvano_core_fade_out,
                            R.anim.com_syvano_core_fade_in,
                            R.anim.com_syvano_core_fade_out);
            // commit is asynchronous; the fragment becomes findable by TAG once the transaction
            // runs.
            transaction.add(this, TAG)
                    .commit();
            return true;
        } catch (Exception e) {
            Logger.error(TAGINTERNAL, "Exception occured while applying transaction. Fragment: " + TAG,
                    CollectionUtils.wrapException(e));
            return false;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // A blocked launch is dropped silently, with no result or error.
        if (isStartActivityBlocked(intent)) return;

        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (isStartActivityBlocked(intent, requestCode)) return;

        super.startActivityForResult(intent, requestCode);
    }

    private boolean isStartActivityBlocked(Intent intent) {
        // Any single matching blocker blocks; with no blockers nothing is blocked.
        return CollectionUtils.anyMatch(activityBlockers, b -> b.blocksStartActivity(intent));
    }

    private boolean isStartActivityBlocked(Intent intent, int requestCode) {
        return CollectionUtils.anyMatch(activityBlockers, b -> b.blocksStartActivityForResult(intent, requestCode));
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
    public int show(FragmentTransaction transaction, String tag) {
        // The framework overloads are replaced, so a caller gets -1 instead of a back-stack id.
        Logger.warn(TAGINTERNAL, "Ignoring show call, use show() instead.");
        return -1;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Logger.warn(TAGINTERNAL, "Ignoring show call, use show() instead.");
    }

    @Override
    public boolean isAlive() {
        // True also before the first view is created, since viewDestroyed is then null rather than
        // true.
        return isAdded() && !isFragmentViewDestroyed();
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    @Override
    public final boolean isFragmentResumed() {
        return isResumed;
    }

    public final boolean isFragmentStopped() {
        return !isStarted;
    }

    public final boolean isFragmentPaused() {
        return !isResumed;
    }

    public final boolean isFragmentStarted() {
        return isStarted;
    }

    public final boolean isFragmentCreated() {
        return isCreated;
    }

    public final boolean isFragmentDestroyed() {
        return !isCreated;
    }

    public boolean isFragmentViewCreated() {
        // Boolean.FALSE.equals yields false while viewDestroyed is still null.
        return Boolean.FALSE.equals(viewDestroyed);
    }

    public final boolean isFragmentViewDestroyed() {
        return Boolean.TRUE.equals(viewDestroyed);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Cancel is routed to dismissNow, so the same-tag removal and notifications run instead of
        // the framework cancel handling.
        dismissNow();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back does nothing when the dialog is not cancelable or the fragment's
                // onBackPressed consumed it; otherwise it cancels through onCancel.
                if (!isCancelable() || BGNFullscreenBaseDialogFragment.this.onBackPressed()) {
                    return;
                }

                BGNFullscreenBaseDialogFragment.this.onCancel(this);
            }
        };
    }

    @Override
    public boolean onBackPressed() {
        // Default: back is not consumed, so a cancelable dialog is dismissed on back.
        return false;
    }

    // Returns the layout resource to inflate; a value of 0 or less creates no view.
    protected abstract int getLayoutId(Context context);

    @Size(max = 100)
    public String getScreenName() {
        return FragmentHelper.getScreenName(this);
    }

    @Override
    public void addLifecycleCallbacks(LifecycleCallbacks<BGNFullscreenBaseDialogFragment> callbacks) {
        // Removing first keeps one entry per callback object and moves a re-added one to the end
        // of the dispatch order.
        lifecycleManagers.remove(callbacks);
        lifecycleManagers.add(callbacks);
    }

    @Override
    public void removeLifecycleCallbacks(LifecycleCallbacks<BGNFullscreenBaseDialogFragment> callbacks) {
        lifecycleManagers.remove(callbacks);
    }

    /**
     * Same remove-then-add rule as the lifecycle callbacks; blockers are consulted by every
     * startActivity overload.
     */
    public void addActivityBlocker(ActivityBlocker activityBlocker) {
        activityBlockers.remove(activityBlocker);
        activityBlockers.add(activityBlocker);
    }

    public void removeActivityBlocker(ActivityBlocker activityBlocker) {
        activityBlockers.remove(activityBlocker);
    }

    public final boolean hasPermission(String permission) {
        // False whenever the activity is not a BGNBaseActivity, which makes requestPermissions
        // treat every permission as lacking.
        return getBaseActivity() != null && getBaseActivity().hasPermission(permission);
    }

    public final boolean hasAnyPermission(String... permissions) {
        return getBaseActivity() != null && getBaseActivity().hasAnyPermission(permissions);
    }

    public final boolean hasAllPermissions(String... permissions) {
        return getBaseActivity() != null && getBaseActivity().hasAllPermissions(permissions);
    }

    public void dispatchLifecycleEvent(CollectionUtils.FragmentEvent event) {
        // Sends a caller-defined event to every registered callback, in registration order.
        CollectionUtils.forEach(lifecycleManagers, event);
    }

    @Override
    public Context asContext() {
        // requireContext throws when the fragment is not attached.
        return requireContext();
    }

    public void executeIfAlive(Runnable runnable) {
        FragmentHelper.executeIfAlive(this, runnable);
    }

    @Nullable
    protected final BGNBaseActivity getBaseActivity() {
        // May be null; the permission and app helpers above treat null as having no base activity.
        return CollectionUtils.safeCast(getActivity(), BGNBaseActivity.class);
    }
}
