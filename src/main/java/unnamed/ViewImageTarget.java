package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A Glide target that puts what it loads on a view: the loaded image comes to
 * {@link #onImageReady}, a cleared load to onLoadCleared.
 */
public abstract class ViewImageTarget<T extends View, Z> extends CustomTarget<Z> implements ImageTarget<Z> {
    @NonNull
    protected final T view;

    protected ViewImageTarget(@NonNull T view) {
        this.view = view;
    }

    public abstract void onImageReady(@NonNull Z resource, @Nullable ImageTransition<? super Z> transition);

    @Override
    public final void onResourceReady(@NonNull Z resource, @Nullable Transition<? super Z> transition) {
        onImageReady(resource, transition == null ? null : transition::transition);
    }
}
