package unnamed;

import com.eldedex.applock.activities.AlphaActivity;

/**
 * Closes the black transition screen (AlphaActivity) if one is still open, with its task.
 */
public final class FinishAction implements Runnable {
    @Override
    public void run() {
        AlphaActivity.finishActiveInstance();
    }
}
