package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eldedex.applock.R;

/**
 * The setup step that tells, before the user agrees, which data of the device the app reads (the
 * installed apps and the app in front) and why. The host's button moves on.
 */
public class ProminentDisclosureFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prominent_disclosure, container, false);
    }
}
