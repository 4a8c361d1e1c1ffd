package tf;

import unnamed.BrowserTabFragment;
import unnamed.TabIdGenerator;

/**
 * The browser tab of the main screen: one private browser tab (address or search, start page,
 * a page view that keeps nothing).
 */
public class BrowserFragment extends BrowserTabFragment {

    public BrowserFragment() {
        setArguments(BrowserTabFragment.newInstance(TabIdGenerator.nextId()).getArguments());
    }
}
