package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.privatebrowser.PrivateBrowserActivity;

import java.util.List;

/**
 * The private browser's tab list: a grid of the open tabs. Tapping a tab brings it to the front,
 * its close button closes it (both through the browser screen, which owns the tabs).
 */
public class LiveTabsFragment extends Fragment {
    @Nullable
    private TabsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_tabs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.liveTabsRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        adapter = new TabsAdapter();
        adapter.setListener(new TabsAdapter.Listener() {
            @Override
            public void onTabClicked(int position) {
                PrivateBrowserActivity browser = getBrowser();
                if (browser != null) {
                    browser.switchToTab(position);
                }
            }

            @Override
            public void onTabClosed(int position) {
                PrivateBrowserActivity browser = getBrowser();
                if (browser != null) {
                    browser.closeTab(position);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /** Shows these tabs (called again after tabs close). */
    public void setTabs(@NonNull List<BrowserTab> tabs) {
        if (adapter != null) {
            adapter.setTabs(tabs);
        }
    }

    @Nullable
    private PrivateBrowserActivity getBrowser() {
        FragmentActivity activity = getActivity();
        return activity instanceof PrivateBrowserActivity ? (PrivateBrowserActivity) activity : null;
    }

    @Override
    public void onDestroyView() {
        adapter = null;
        super.onDestroyView();
    }
}
