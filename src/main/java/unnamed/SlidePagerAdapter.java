package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The paywall's endless slide pager: each slide is a Lottie animation above its text. The pager
 * reports many times the real slides so it can be swiped (and scrolled automatically) in both
 * directions; position p shows slide p modulo {@link #getRealCount()}.
 */
public class SlidePagerAdapter extends FragmentStatePagerAdapter {
    /** Virtual pages per real slide. */
    private static final int REPEAT = 2000;

    private final int[] animations;
    private final String[] texts;

    public SlidePagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull @RawRes int[] animations, @NonNull String[] texts) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.animations = animations;
        this.texts = texts;
    }

    /** The number of distinct slides. */
    public int getRealCount() {
        return Math.min(animations.length, texts.length);
    }

    @Override
    public int getCount() {
        return getRealCount() * REPEAT;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        int slide = position % getRealCount();
        return SlideFragment.newInstance(animations[slide], texts[slide]);
    }
}
