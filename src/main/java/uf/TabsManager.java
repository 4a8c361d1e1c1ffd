package uf;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Puts one fragment per tab into a container: the chosen tab's fragment is shown, the others
 * that were opened before stay hidden so their state is kept. Each fragment is tagged with its
 * class name. The chosen tab is kept in the saved state.
 */
public final class TabsManager {
    private static final String KEY_SELECTED = "uf.TabsManager.selected";

    private final FragmentManager fragmentManager;
    @IdRes
    private final int containerId;
    private final List<Class<? extends Fragment>> tabs = new ArrayList<>();
    private int selected = 0;
    @Nullable
    private MainTabsHost host;
    @Nullable
    private Fragment current;

    public TabsManager(@NonNull FragmentManager fragmentManager, @IdRes int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /** Takes the chosen tab from the saved state, if there is one. */
    public void restoreState(@Nullable Bundle savedState) {
        if (savedState != null) {
            selected = savedState.getInt(KEY_SELECTED, 0);
        }
    }

    public void saveState(@NonNull Bundle outState) {
        outState.putInt(KEY_SELECTED, selected);
    }

    /** The host is told of tab changes from now on, starting with the fragment on screen. */
    public void attach(@NonNull MainTabsHost host) {
        this.host = host;
        if (current != null) {
            host.onFragmentAttached(current);
        }
    }

    public void detach(@NonNull MainTabsHost host) {
        if (this.host == host) {
            this.host = null;
        }
    }

    /**
     * Sets the tabs' fragment classes, in tab order. With {@code showSelected} the chosen tab
     * (the first, or the restored one) is put on screen at once.
     */
    @SafeVarargs
    public final void setFragments(boolean showSelected, @NonNull Class<? extends Fragment>... fragments) {
        tabs.clear();
        tabs.addAll(Arrays.asList(fragments));
        if (selected < 0 || selected >= tabs.size()) {
            selected = 0;
        }
        if (showSelected && !tabs.isEmpty()) {
            show(selected, false);
        }
    }

    public int getSelectedIndex() {
        return selected;
    }

    /** Puts the tab's fragment on screen, as the user's choice. */
    public void showTab(int index) {
        if (index >= 0 && index < tabs.size()) {
            show(index, true);
        }
    }

    /**
     * With {@code destroying}, the host is told the fragment on screen is gone and is forgotten.
     * Otherwise the hidden fragments of the other tabs are removed to free their memory; they
     * are made again when their tab is chosen.
     */
    public void release(boolean destroying) {
        if (destroying) {
            if (host != null && current != null) {
                host.onFragmentRemoved(current);
            }
            host = null;
            current = null;
            return;
        }
        if (fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = null;
        for (int i = 0; i < tabs.size(); i++) {
            if (i == selected) {
                continue;
            }
            Fragment fragment = fragmentManager.findFragmentByTag(tagOf(tabs.get(i)));
            if (fragment != null && fragment.isHidden()) {
                if (transaction == null) {
                    transaction = fragmentManager.beginTransaction();
                }
                transaction.remove(fragment);
            }
        }
        if (transaction != null) {
            transaction.commit();
        }
    }

    private void show(int index, boolean byUser) {
        if (fragmentManager.isDestroyed()) {
            return;
        }
        Class<? extends Fragment> type = tabs.get(index);
        Fragment target = fragmentManager.findFragmentByTag(tagOf(type));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Class<? extends Fragment> other : tabs) {
            if (other == type) {
                continue;
            }
            Fragment fragment = fragmentManager.findFragmentByTag(tagOf(other));
            if (fragment != null && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        if (target == null) {
            target = fragmentManager.getFragmentFactory().instantiate(type.getClassLoader(), type.getName());
            transaction.add(containerId, target, tagOf(type));
        } else if (target.isHidden()) {
            transaction.show(target);
        }
        transaction.setPrimaryNavigationFragment(target);
        // A tab chosen while the state is saved (the screen is going away) is still recorded.
        transaction.commitAllowingStateLoss();
        selected = index;
        current = target;
        if (host != null) {
            if (byUser) {
                host.onFragmentSelected(target);
            } else {
                host.onFragmentChanged(target);
            }
        }
    }

    private static String tagOf(Class<? extends Fragment> type) {
        return type.getName();
    }
}
