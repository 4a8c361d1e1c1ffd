package unnamed;

import androidx.annotation.NonNull;

import com.daimajia.androidanimations.library.Techniques;

import java.util.Random;

/**
 * The exit animations a lock screen plays when it is unlocked; one is picked at random when the
 * random-animations setting is on, otherwise a plain fade.
 */
public final class UnlockAnimations {
    private static final Techniques[] TECHNIQUES = {
            Techniques.FadeOut,
            Techniques.ZoomOut,
            Techniques.SlideOutUp,
            Techniques.SlideOutDown,
            Techniques.FadeOutUp,
            Techniques.FadeOutDown,
            Techniques.RotateOut,
    };
    private static final Random RANDOM = new Random();

    private UnlockAnimations() {
    }

    @NonNull
    public static Techniques randomTechnique() {
        if (transition || !AppSettings.isRandomAnimationsEnabled()) {
            return Techniques.FadeOut;
        }
        return TECHNIQUES[RANDOM.nextInt(TECHNIQUES.length)];
    }

    /** How long the technique plays, in ms: fades are quick, moves a little slower. */
    public static long getDuration(@NonNull Techniques technique) {
        switch (technique) {
            case FadeOut:
                return 250L;
            case ZoomOut:
            case RotateOut:
                return 450L;
            default:
                return 350L;
        }
    }


    // While the lock service moves its overlay away for a transition (beginTransition until
    // endTransition), the overlay leaves with a plain fade.
    private static volatile boolean transition = false;

    public static void beginTransition() {
        transition = true;
    }

    public static void endTransition() {
        transition = false;
    }
}
