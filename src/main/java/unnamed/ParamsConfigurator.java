package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

/**
 * How a row of the parameters list looks: the key above its value (layout row_config_param).
 */
public class ParamsConfigurator {
    @NonNull
    public View createRow(@NonNull ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.row_config_param, parent, false);
    }

    public void bind(@NonNull View row, @NonNull ParamItem item) {
        ((TextView) row.findViewById(R.id.paramKey)).setText(item.getKey());
        ((TextView) row.findViewById(R.id.paramValue)).setText(item.getValue());
    }
}
