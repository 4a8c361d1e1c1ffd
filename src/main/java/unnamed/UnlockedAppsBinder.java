package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.syvano.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the "apps to lock" card of the daily report: the first apps with a tick box each, a button
 * that locks the ticked ones and one that declines them all, so they are not offered again.
 */
public class UnlockedAppsBinder extends ViewBinder<UnlockedAppsItem, UnlockedAppsBinder.Holder> {
    // The card lists this many apps; the rest are offered in a later report.
    private static final int MAX_APPS = 5;

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_unlocked_apps;
    }

    @Override
    public Holder createViewHolder(View itemView) {
        return new Holder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, Holder holder, int pos, UnlockedAppsItem item) {
        Context context = holder.itemView.getContext();
        List<AppItem> shown = item.getApps().subList(0, Math.min(MAX_APPS, item.getApps().size()));
        holder.title.setText(context.getResources().getQuantityString(R.plurals.report_unlocked_apps,
                item.getApps().size(), item.getApps().size()));

        if (item.isDone()) {
            DimensionUtils.hide(holder.content);
            DimensionUtils.show(holder.doneText);
            return;
        }
        DimensionUtils.show(holder.content);
        DimensionUtils.hide(holder.doneText);

        holder.apps.removeAllViews();
        for (AppItem app : shown) {
            CheckBox box = new CheckBox(context);
            box.setText(AppSettings.getAppName(context, app.getPackageName()));
            box.setChecked(app.isSelected());
            box.setOnCheckedChangeListener((button, checked) -> {
                app.setSelected(checked);
                holder.lockButton.setEnabled(countSelected(shown) > 0);
            });
            holder.apps.addView(box);
        }
        holder.lockButton.setEnabled(countSelected(shown) > 0);

        holder.lockButton.setOnClickListener(v -> {
            List<String> packages = new ArrayList<>();
            for (AppItem app : shown) {
                if (app.isSelected()) packages.add(app.getPackageName());
            }
            CommonUtils.runInBackground(() -> AppSettings.setAppsToLock(packages));
            Analytics.event(context, "daily_lock_recommended_apps_manage")
                    .param("type", "lock").param("count", packages.size()).send();
            item.setDone(true);
            notifyChanged(holder);
        });
        holder.rejectButton.setOnClickListener(v -> {
            List<String> packages = new ArrayList<>();
            for (AppItem app : shown) packages.add(app.getPackageName());
            CommonUtils.runInBackground(() -> AppSettings.addRejectedPackages(packages));
            Analytics.event(context, "daily_lock_recommended_apps_manage")
                    .param("type", "reject").param("count", packages.size()).send();
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && holder.getBindingAdapter() instanceof StickyHeaderViewAdapter) {
                ((StickyHeaderViewAdapter) holder.getBindingAdapter()).delete(position);
            }
        });
    }

    private static int countSelected(List<AppItem> apps) {
        int count = 0;
        for (AppItem app : apps) {
            if (app.isSelected()) count++;
        }
        return count;
    }

    private static void notifyChanged(Holder holder) {
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION && holder.getBindingAdapter() != null) {
            holder.getBindingAdapter().notifyItemChanged(position);
        }
    }

    public static class Holder extends ViewBinder.ViewHolder {
        final TextView title;
        final View content;
        final LinearLayout apps;
        final View lockButton;
        final View rejectButton;
        final TextView doneText;

        public Holder(View itemView) {
            super(itemView);
            title = findViewById(R.id.titleText);
            content = findViewById(R.id.normalContainer);
            apps = findViewById(R.id.appsContainer);
            lockButton = findViewById(R.id.lockButton);
            rejectButton = findViewById(R.id.rejectButton);
            doneText = findViewById(R.id.successContainer);
        }
    }
}
