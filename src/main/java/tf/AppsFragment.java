package tf;

/**
 * The apps tab of the main screen: the list of apps, where apps are locked and unlocked. It is
 * the main screen's home fragment, so the screen's refreshes reach it.
 */
public class AppsFragment extends HomeFragment {
}
