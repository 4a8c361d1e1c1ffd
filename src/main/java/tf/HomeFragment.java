package tf;

import com.eldedex.applock.fragments.AppListFragment;

/**
 * The main screen's list of apps, where apps are locked and unlocked (shown by the apps tab).
 */
public class HomeFragment extends AppListFragment {

    /** Loads the app list again (after permissions, locks or the recommended apps changed). */
    public void refreshApps() {
        startLoadingData();
    }

    /** The master lock switch changed: the "app lock is not active" card follows it. */
    public void onMasterLockChanged(boolean disabled) {
        refreshWarningCard(!disabled);
    }

    /** Back first leaves the app search; true when it was handled here. */
    public boolean handleBackPressed() {
        return isBackPressProcessed();
    }
}
