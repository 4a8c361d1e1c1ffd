package unnamed;

import android.graphics.drawable.GradientDrawable;

/**
 * Solid rectangle drawable whose corners are rounded through setCornerRadius/setCornerRadii; the
 * fill colour is set with setColor.
 */
public class RoundedDrawable extends GradientDrawable {

    public RoundedDrawable() {
        super();
        setShape(GradientDrawable.RECTANGLE);
    }
}
