package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.GeneralAdapter;

import java.util.Collections;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws one day of the lock attempts list: the day, its wrong attempts (or unlocks) and, while the
 * day is opened, its attempt rows. Tapping the head opens or closes the day.
 */
public class SectionHeaderDelegate extends ViewBinder<AttemptSection, SectionHeaderDelegate.Holder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_lock_attempt_section;
    }

    @Override
    public Holder createViewHolder(View itemView) {
        return new Holder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, Holder holder, int pos, AttemptSection section) {
        Context context = holder.itemView.getContext();
        holder.title.setText(section.getTitle());
        boolean unlocks = !section.getSuccessList().isEmpty();
        if (unlocks) {
            int size = section.getSuccessList().size();
            holder.count.setText(context.getResources().getQuantityString(R.plurals.lock_attempts_unlocks, size, size));
            holder.count.setTextColor(ThemeColors.resolveColor(context, R.attr.themedSuccessTextColor));
        } else {
            holder.count.setText(context.getResources().getQuantityString(R.plurals.intruder_wrong_attempts,
                    section.getCount(), section.getCount()));
            holder.count.setTextColor(ThemeColors.resolveColor(context, R.attr.themedFailTextColor));
        }

        boolean expanded = section.isExpanded();
        holder.arrow.setRotation(expanded ? 180f : 0f);
        if (expanded) {
            holder.rows.refresh(unlocks ? section.getSuccessList() : section.getFailedList());
            DimensionUtils.show(holder.list);
        } else {
            holder.rows.refresh(Collections.emptyList());
            DimensionUtils.hide(holder.list);
        }
        holder.header.setOnClickListener(v -> {
            section.toggleExpanded();
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && holder.getBindingAdapter() != null) {
                holder.getBindingAdapter().notifyItemChanged(position);
            }
        });
    }

    public static class Holder extends ViewBinder.ViewHolder {
        final View header;
        final TextView title;
        final TextView count;
        final ImageView arrow;
        final RecyclerView list;
        final GeneralAdapter rows;

        public Holder(View itemView) {
            super(itemView);
            header = findViewById(R.id.headerView);
            title = findViewById(R.id.dateTextView);
            count = findViewById(R.id.countTextView);
            arrow = findViewById(R.id.arrowImageView);
            list = findViewById(R.id.recyclerView);
            list.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            list.setNestedScrollingEnabled(false);
            rows = new GeneralAdapter(Collections.emptyList());
            rows.RegisterItemType(new FailedAttemptDelegate());
            list.setAdapter(rows);
        }
    }
}
