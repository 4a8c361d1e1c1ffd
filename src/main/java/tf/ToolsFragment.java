package tf;

import com.eldedex.applock.fragments.MagicFragment;

/**
 * The tools tab of the main screen: the extra protection features (intruder selfie, fake icon,
 * fake cover, random keyboard and animations, daily report).
 */
public class ToolsFragment extends MagicFragment {

    /**
     * Scrolls to a feature card and highlights it: 0 intruder selfie, 1 random keyboard, 2 fake
     * icon, 3 fake cover, 4 daily report.
     */
    public void selectPage(int page) {
        scrollToType(page);
    }
}
