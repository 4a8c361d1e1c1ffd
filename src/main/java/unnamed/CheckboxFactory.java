package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.eldedex.applock.R;
import com.eldedex.applock.views.CheckableLinearLayout;

/**
 * A check box row for dialogs: the whole row toggles the box.
 */
public final class CheckboxFactory {
    private CheckboxFactory() {
    }

    @NonNull
    public static CheckableLinearLayout createCheckbox(@NonNull Context context, boolean checked, @StringRes int text) {
        CheckableLinearLayout row = (CheckableLinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.checkbox_row, null, false);
        CheckBox box = row.findViewById(R.id.checkbox_row_box);
        box.setText(text);
        row.setChecked(checked);
        row.setOnClickListener(v -> row.setChecked(!row.isChecked()));
        return row;
    }
}
