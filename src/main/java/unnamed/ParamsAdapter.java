package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of parameters (key and value), drawn by its configurator; a null list shows no rows.
 */
public class ParamsAdapter extends RecyclerView.Adapter<ParamsAdapter.RowHolder> {
    private final List<ParamItem> items = new ArrayList<>();
    private ParamsConfigurator configurator = new ParamsConfigurator();

    public ParamsAdapter(@Nullable List<? extends ParamItem> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /** Draws the rows with {@code configurator}. */
    @NonNull
    public ParamsAdapter configure(@NonNull ParamsConfigurator configurator) {
        this.configurator = configurator;
        notifyDataSetChanged();
        return this;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(configurator.createRow(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        configurator.bind(holder.itemView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
