package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.privatebrowser.PrivateBrowserActivity;

/**
 * Shown while the private browser clears its data (the browser started the clearing when it
 * added this). After a short pause it ends the clearing state and opens the "data cleared"
 * screen, which closes the browser.
 */
public class BrowserClearDataFragment extends Fragment {
    private static final long SHOW_MS = 1500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = this::finishClearing;
    private boolean finished = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser_clear_data, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler.postDelayed(finish, SHOW_MS);
    }

    private void finishClearing() {
        finished = true;
        PrivateBrowserActivity.Companion.setClearingData(false);
        FragmentActivity activity = getActivity();
        if (activity instanceof PrivateBrowserActivity && !activity.isFinishing()) {
            ((PrivateBrowserActivity) activity).openAfterCleaningScreen();
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(finish);
        FragmentActivity activity = getActivity();
        if (!finished && (activity == null || activity.isFinishing() || activity.isDestroyed())) {
            // The browser went away first: back presses must not stay blocked for the next one.
            PrivateBrowserActivity.Companion.setClearingData(false);
        }
        super.onDestroyView();
    }
}
