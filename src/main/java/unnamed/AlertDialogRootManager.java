package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;
import com.eldedex.applock.utils.alertdialog.YesNoLayoutView;

/**
 * The lock layout's alertDialogRootView: a layer above the lock content that holds yes/no panels.
 * It is shown only while one of its panels is visible, so it never blocks the lock otherwise.
 */
public final class AlertDialogRootManager {

    private AlertDialogRootManager() {
    }

    /** Binds the layer of a freshly inflated lock layout: hidden, and refreshed as panels come and go. */
    public static void attach(@NonNull Activity activity, @NonNull View inflatedView) {
        View root = inflatedView.findViewById(R.id.alertDialogRootView);
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) root).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                refresh(parent);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                refresh(parent);
            }
        });
        refresh(root);
    }

    /** Shows the layer while one of its panels is visible and hides it otherwise. */
    public static void refresh(@Nullable View root) {
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        boolean anyVisible = false;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                anyVisible = true;
                break;
            }
        }
        DimensionUtils.setVisibility(group, anyVisible ? View.VISIBLE : View.GONE);
    }

    public static void onResume(@Nullable View root) {
        refresh(root);
    }

    /** A paused lock screen puts its panels away; the user sees a clean lock on return. */
    public static void onPause(@Nullable View root) {
        forEachPanel(root, YesNoLayoutView::reset);
        refresh(root);
    }

    /** Ads take the free space of the lock screen: open panels are put away first. */
    public static void onAdsLoad(@NonNull Activity activity, @Nullable View root) {
        if (root != null) {
            root.post(() -> onPause(root));
        }
    }

    public static void onDestroy(@Nullable View root) {
        forEachPanel(root, YesNoLayoutView::cleanup);
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).setOnHierarchyChangeListener(null);
            ((ViewGroup) root).removeAllViews();
        }
    }

    private static void forEachPanel(@Nullable View root, CommonUtils.Callback<YesNoLayoutView> action) {
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof YesNoLayoutView) {
                action.call((YesNoLayoutView) child);
            }
        }
    }
}
