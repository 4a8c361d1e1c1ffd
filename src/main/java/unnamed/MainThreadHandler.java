package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler owned by a screen. It holds its owner weakly and drops messages and
 * callbacks that arrive after the owner was garbage collected.
 */
public class MainThreadHandler extends Handler {
    private final WeakReference<Object> owner;

    public MainThreadHandler(@NonNull Object owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void dispatchMessage(@NonNull Message msg) {
        if (owner.get() == null) return;
        super.dispatchMessage(msg);
    }
}
