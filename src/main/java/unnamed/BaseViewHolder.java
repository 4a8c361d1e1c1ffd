package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.core.BGNBaseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Holder of a {@link BaseAdapter} row. Its subclasses declare their views as fields named like the
 * view ids of the row layout (e.g. {@code TextView titleTextView} for {@code @+id/titleTextView});
 * the constructor looks them up and assigns them, so they are set before the subclass constructor
 * body runs. A field whose id is missing from the row, or whose type does not fit the view, stays
 * null. The adapter tells the holder when its row is attached to or detached from the window.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    /** The adapter that created this holder. */
    protected final RecyclerView.Adapter<?> adapter;

    private boolean attached = false;

    public BaseViewHolder(@NonNull RecyclerView.Adapter<?> adapter, @NonNull View itemView) {
        super(itemView);
        this.adapter = adapter;
        bindViewFields();
    }

    /** Shows the row's current data. */
    public abstract void bind();

    /** Tag for the log lines of this holder. */
    public String TAG() {
        return "AL-" + getClass().getSimpleName();
    }

    /** Called by the adapter each time the row is attached to or detached from the window. */
    public void onAttachedChanged() {
    }

    /** Whether the row is attached to the window now. */
    public final boolean isAttached() {
        return attached;
    }

    final void setAttached(boolean attached) {
        this.attached = attached;
        onAttachedChanged();
    }

    /** The view the user taps on this row; the whole row unless a subclass names a part of it. */
    public View getClickableView() {
        return itemView;
    }

    /**
     * Draws attention to the row's clickable view: it shows the pressed state (ripple) and pulses
     * once, e.g. when a screen scrolls to this row to point the user at it.
     */
    public void animateClickableView() {
        View view = getClickableView();
        if (view == null) {
            return;
        }
        view.setPressed(true);
        view.animate().cancel();
        view.animate().scaleX(1.04f).scaleY(1.04f).setDuration(200).withEndAction(() ->
                view.animate().scaleX(1f).scaleY(1f).setDuration(200).withEndAction(() ->
                        view.setPressed(false)).start()).start();
    }

    @NonNull
    public final Context getContext() {
        return itemView.getContext();
    }

    @NonNull
    public final Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    @NonNull
    public final Application getApplication() {
        return (Application) getApplicationContext();
    }

    /** The activity the row is shown in, or null when its context belongs to none. */
    @Nullable
    public final Activity getActivity() {
        return CommonUtils.findContext(getContext(), Activity.class);
    }

    @Nullable
    public final BGNBaseActivity getBaseActivity() {
        return CommonUtils.findContext(getContext(), BGNBaseActivity.class);
    }

    @NonNull
    public final String getString(@StringRes int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    /** Starts the activity from the row's screen (as a new task when the row has no activity). */
    public final void startActivity(@NonNull Intent intent) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public final boolean isThemeDark() {
        return ThemeColors.isDarkTheme();
    }

    private void bindViewFields() {
        Context context = itemView.getContext();
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        for (Class<?> type = getClass(); type != null && type != BaseViewHolder.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                int id = resources.getIdentifier(field.getName(), "id", packageName);
                if (id == 0) {
                    continue;
                }
                View view = itemView.getId() == id ? itemView : itemView.findViewById(id);
                if (view == null || !field.getType().isInstance(view)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                } catch (IllegalAccessException e) {
                    AppLogger.warn(TAG(), "cannot set view field " + field.getName(), e);
                }
            }
        }
    }
}
