/*
 * Binds one icon choice row. It loads the icon drawable off the main thread, turns it into a
 * bitmap and fades it into the row image. It marks the row checked when the adapter's selected
 * index equals its position minus one, and a click makes it the selection. pendingResourceId and
 * lastResourceId together drop loads that finish after the holder has been rebound to another
 * icon. The row at position 1 also aligns the left padding of the holder at position 0 with its
 * own image's left edge.
 */
package com.eldedex.applock.adapters.fakeicon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.adapters.LifecycleAwareItemViewHolder;
import com.eldedex.applock.views.TintAwareRoundedCheckBox;

import unnamed.CommonUtils;
import unnamed.DimensionUtils;
import unnamed.DrawableLoader;
import unnamed.FakeIconItem;

class FakeIconItemViewHolder extends LifecycleAwareItemViewHolder<FakeIconItem> {

    private static final String TAG = "FakeIconItemViewHolder";

    private Bitmap decodedBitmap;
    private int lastResourceId;
    /**
     * The newest id requested by a bind, read on the main thread to reject stale background
     * results.
     */
    private int pendingResourceId;
    /**
     * Finds the holder at position 0 only when the call runs, so nothing happens if that row is
     * not currently laid out.
     */
    private final CommonUtils.Callback<Integer> setHeaderLeftPadding = arg -> {
        RecyclerView.ViewHolder firstHolder = adapter.findViewHolder(0);
        if (firstHolder != null) {
            DimensionUtils.setLeftPadding(firstHolder.itemView, arg);
        }
    };


    private AppCompatImageView rowImageView;
    private TintAwareRoundedCheckBox rowSelectedImageView;
    private TextView rowTextView;

    public FakeIconItemViewHolder(@NonNull FakeIconAdapter adapter, @NonNull View itemView) {
        super(adapter, itemView);
    }

    private void attachAndPlayAnimator(final Bitmap bitmap) {
        if (bitmap != null) {
            // Each step is posted separately. Cancelling any running fade before zeroing alpha
            // stops an old animation from raising alpha again. The image is swapped only while the
            // view is invisible, and the fade to 1 starts from 0 on a later pass.
            rowImageView.post(() -> {
                rowImageView.animate().cancel();
                rowImageView.setAlpha(0);
                rowImageView.post(() -> {
                    rowImageView.setImageBitmap(bitmap);

                    rowImageView.post(() -> rowImageView.animate().alphaBy(0).alpha(1.f).start());
                });
            });
        }
    }

    private FakeIconAdapter getAdapter() {
        return (FakeIconAdapter) adapter;
    }

    private void setImageResource(final int imageResId) {
        // Recorded before the early return, so a reload of the shown id still makes an older load
        // for another id in flight be discarded when it lands. Both ids start at 0, so a resource
        // id of 0 is never loaded.
        pendingResourceId = imageResId;
        if (lastResourceId == imageResId) {
            return;
        }

        CommonUtils.runInBackground(() -> {
            Drawable drawable = DrawableLoader.load(getContext(), imageResId);
            // With no drawable, lastResourceId stays unchanged and the row keeps its previous
            // image.
            if (drawable == null) {
                return;
            }

            final Bitmap bitmap;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // Drawables that are not bitmap-backed are drawn at their intrinsic size onto a
                // new ARGB_8888 bitmap.
                bitmap = Bitmap.createBitmap(
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888
                );
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            CommonUtils.runOnMainThread(() -> {
                // Applied only if no later bind asked for a different id. Example: a bind to A and
                // then to B leaves pending at B, so A's result is dropped here.
                if (pendingResourceId != imageResId) {
                    return;
                }
                decodedBitmap = bitmap;
                lastResourceId = imageResId;
                attachAndPlayAnimator(bitmap);
            });
        });
    }

    @Override
    public void bindItem(final FakeIconItem item) {
        final int pos = getBindingAdapterPosition();
        // Position 1 maps to selected index 0. Its image's left edge is valid once the image has a
        // size, so an unmeasured view waits for one pre-draw pass and then removes its listener,
        // so the listener runs only once.
        if (pos == 1) {
            if (rowImageView.getWidth() > 0 || rowImageView.getHeight() > 0) {
                setHeaderLeftPadding.call(rowImageView.getLeft());
            } else {
                rowImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        setHeaderLeftPadding.call(rowImageView.getLeft());
                        rowImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
            }
        }


        setImageResource(item.getIconResId());
        // The selected index counts from position 1, so for example the row at position 3 is
        // checked when the selected index is 2.
        rowSelectedImageView.setChecked(getAdapter().getSelectedPosition() == pos - 1);

        rowTextView.setText(item.getTitle());

        // pos is captured at bind time. Clicking the row that is already selected does nothing;
        // any other row sends index pos - 1 to the adapter.
        itemView.setOnClickListener(view -> {
            final int selectedPosition = getAdapter().getSelectedPosition();
            if (selectedPosition == pos - 1) {
                return;
            }
            getAdapter().setSelectedPosition(pos - 1);
        });
    }
}
