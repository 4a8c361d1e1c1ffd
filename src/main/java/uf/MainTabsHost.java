package uf;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The screen that hosts the tabs of a {@link TabsManager}; it is told which tab fragment is on
 * screen.
 */
public interface MainTabsHost {
    /** The host (re)attached while this tab fragment is on screen. */
    void onFragmentAttached(@NonNull Fragment fragment);

    /** The user chose a tab and its fragment is now on screen. */
    void onFragmentSelected(@NonNull Fragment fragment);

    /** The tab fragment on screen was put there without a choice of the user (first show, restore). */
    void onFragmentChanged(@NonNull Fragment fragment);

    /** The tab fragment on screen is gone (the tabs were released). */
    void onFragmentRemoved(@NonNull Fragment fragment);
}
