package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Dialog fragment base. A subclass either names its content layout with
 * {@link #getLayoutResource} (inflated in onCreateView) or builds the whole dialog in
 * onCreateDialog and keeps the layout at 0.
 */
public class BaseDialogFragment extends AppCompatDialogFragment {

    /** The content layout, or 0 when onCreateDialog supplies the content. */
    @LayoutRes
    public int getLayoutResource(Context context) {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layout = getLayoutResource(inflater.getContext());
        if (layout == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(layout, container, false);
    }

    /**
     * Closes the dialog if it shows (also after the state was saved); true when it was closed by
     * this call.
     */
    public boolean dismissDialog() {
        if (!isAdded() || getDialog() == null) {
            return false;
        }
        dismissAllowingStateLoss();
        return true;
    }
}
