package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.syvano.purchases.R;

/** One slide of the paywall's pager (SlidePagerAdapter): a looping animation and its text. */
public class SlideFragment extends Fragment {
    private static final String ARG_ANIMATION = "animation";
    private static final String ARG_TEXT = "text";

    @NonNull
    public static SlideFragment newInstance(@RawRes int animation, @Nullable String text) {
        SlideFragment fragment = new SlideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ANIMATION, animation);
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.com_syvano_purchasesmanager_slide, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LottieAnimationView animation = view.findViewById(R.id.com_syvano_purchasesmanager_slide_animation);
        TextView text = view.findViewById(R.id.com_syvano_purchasesmanager_slide_text);
        int animationRes = args.getInt(ARG_ANIMATION);
        if (animationRes != 0) {
            animation.setAnimation(animationRes);
            animation.setRepeatCount(LottieDrawable.INFINITE);
            animation.playAnimation();
        }
        text.setText(args.getString(ARG_TEXT));
    }
}
