package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.IntruderDetailsActivity;
import com.eldedex.applock.data.model.IntruderModel;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws one lock attempt row (FailedAttemptItem or SuccessAttemptItem): the app's initials,
 * name and time, the wrong attempts or the unlock, and the intruder photo when one was taken
 * (blurred unless the user may see it; a tap opens it).
 */
public class FailedAttemptDelegate extends ViewBinder<AttemptItem, FailedAttemptDelegate.Holder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_lock_attempt;
    }

    @Override
    public Holder createViewHolder(View itemView) {
        return new Holder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, Holder holder, int pos, AttemptItem item) {
        Context context = holder.itemView.getContext();

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ThemeColors.getPrimaryColor());
        holder.initials.setBackground(circle);
        holder.initials.setTextColor(ThemeColors.getContrastColor(ThemeColors.getPrimaryColor()));
        holder.initials.setText(item.getInitials());

        holder.appName.setText(item.getAppName() != null ? item.getAppName() : item.getPackageName());
        // Today's attempts show the time, older ones the date too.
        holder.time.setText(DateUtils.isToday(item.getTime())
                ? DateFormats.getTimeFormat().format(item.getTime())
                : DateFormats.getDateTimeFormat().format(item.getTime()));

        if (item.isUnlocked()) {
            holder.result.setText(item.getFailedAttempts() > 0
                    ? context.getResources().getQuantityString(R.plurals.lock_attempts_unlocked_after,
                    item.getFailedAttempts(), item.getFailedAttempts())
                    : context.getString(R.string.lock_attempts_unlocked));
            holder.result.setTextColor(ThemeColors.resolveColor(context, R.attr.themedSuccessTextColor));
        } else {
            holder.result.setText(context.getResources().getQuantityString(R.plurals.intruder_wrong_attempts,
                    item.getFailedAttempts(), item.getFailedAttempts()));
            holder.result.setTextColor(ThemeColors.resolveColor(context, R.attr.themedFailTextColor));
        }

        IntruderModel intruder = item.getIntruder();
        if (intruder != null && intruder.hasSnapshot()) {
            DimensionUtils.show(holder.photo);
            IntruderPhotoLoader.load(holder.photo, intruder.getIntruderSnapshot().getPath(),
                    DimensionUtils.dpToPx(context, 48f));
            holder.photo.setOnClickListener(v -> v.getContext().startActivity(
                    new Intent(v.getContext(), IntruderDetailsActivity.class)
                            .putExtra("com.eldedex.applock.INTRUDER_DETAILS_EXTRA", intruder)));
        } else {
            holder.photo.setOnClickListener(null);
            holder.photo.setImageDrawable(null);
            DimensionUtils.hide(holder.photo);
        }
    }

    public static class Holder extends ViewBinder.ViewHolder {
        final TextView initials;
        final TextView appName;
        final TextView time;
        final TextView result;
        final ImageView photo;

        public Holder(View itemView) {
            super(itemView);
            initials = findViewById(R.id.initialsTextView);
            appName = findViewById(R.id.appNameTextView);
            time = findViewById(R.id.timeTextView);
            result = findViewById(R.id.attemptsTextView);
            photo = findViewById(R.id.intruderImageView);
        }
    }
}
