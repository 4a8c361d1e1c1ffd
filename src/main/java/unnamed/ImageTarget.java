package unnamed;

import com.bumptech.glide.request.target.Target;

/** Where Glide puts a loaded image of type R (a view's icon, for instance). */
public interface ImageTarget<R> extends Target<R> {
}
