package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

/**
 * The app icon, 72 dp square, as the placeholder of a lock screen.
 */
public final class DefaultLogoViewProvider implements LogoViewProvider {
    private static final float SIZE_DP = 72f;
    private final Context context;

    public DefaultLogoViewProvider(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public View createView() {
        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.applocker_icon);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    @Override
    public int getWidth() {
        return DimensionUtils.dpToPx(context, SIZE_DP);
    }

    @Override
    public int getHeight() {
        return DimensionUtils.dpToPx(context, SIZE_DP);
    }
}
