package unnamed;

import com.bumptech.glide.request.transition.Transition;

/** How a loaded image of type R replaces the one on screen (Glide's transition). */
public interface ImageTransition<R> extends Transition<R> {
}
