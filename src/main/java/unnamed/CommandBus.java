package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Commands between the lock service and the app's screens inside the process, as local
 * broadcasts. A command has a name, optionally a target (only buses registered for that target
 * handle it) and optionally a value, which the handler reads with {@link #getPayload()}.
 */
public final class CommandBus {
    private static final String ACTION = "com.eldedex.applock.COMMAND";
    private static final String EXTRA_COMMAND = "command";
    private static final String EXTRA_TARGET = "target";
    private static final String EXTRA_VALUE = "value";

    private static final class Registration {
        final String command;
        @Nullable
        final String target;
        final Runnable action;

        Registration(String command, @Nullable String target, Runnable action) {
            this.command = command;
            this.target = target;
            this.action = action;
        }
    }

    private final Context context;
    private final List<Registration> handlers = new ArrayList<>();
    @Nullable
    private Object payload;
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String command = intent.getStringExtra(EXTRA_COMMAND);
            String target = intent.getStringExtra(EXTRA_TARGET);
            for (Registration handler : new ArrayList<>(handlers)) {
                boolean forUs = target == null || target.equals(handler.target);
                if (handler.command.equals(command) && forUs) {
                    payload = intent.getSerializableExtra(EXTRA_VALUE);
                    try {
                        handler.action.run();
                    } finally {
                        payload = null;
                    }
                }
            }
        }
    };

    public CommandBus(@NonNull Context context) {
        // Kept as given: a service builds its bus in its constructor, before it has an application
        // context; LocalBroadcastManager asks for that only at register time.
        this.context = context;
    }

    /** Runs the action for every command with this name. */
    @NonNull
    public CommandBus on(@NonNull String command, @NonNull Runnable action) {
        handlers.add(new Registration(command, null, action));
        return this;
    }

    /**
     * Runs the action for the command when it is sent to this target (see {@link #sendTo}) or to
     * no target at all.
     */
    @NonNull
    public CommandBus addCommand(@NonNull String command, @NonNull String target, @NonNull Runnable action) {
        handlers.add(new Registration(command, target, action));
        return this;
    }

    /** Starts handling commands. */
    @NonNull
    public CommandBus register() {
        if (!registered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
            registered = true;
        }
        return this;
    }

    /** Stops handling commands. */
    public void unregister() {
        if (registered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            registered = false;
        }
    }

    /** The value of the command being handled (null outside a handler or without value). */
    @Nullable
    public Object getPayload() {
        return payload;
    }

    /** Sends the command; it is handled on the main thread after the current work. */
    public static void send(@NonNull Context context, @NonNull String command) {
        post(context, intent(context, command, null, null));
    }

    /** Sends the command with a value (e.g. a package name). */
    public static void sendWithValue(@NonNull Context context, @NonNull String command, @Nullable Serializable value) {
        post(context, intent(context, command, null, value));
    }

    /** Sends the command to the buses registered for the class (its name is the target). */
    public static void sendTo(@NonNull Context context, @NonNull String command, @NonNull Class<?> target) {
        post(context, intent(context, command, target.getName(), null));
    }

    /** Sends the command and has it handled before this call returns (on the main thread). */
    public static void sendDirect(@NonNull Context context, @NonNull String command) {
        Intent intent = intent(context, command, null, null);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
        } else {
            post(context, intent);
        }
    }

    private static Intent intent(Context context, String command, @Nullable String target, @Nullable Serializable value) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA_COMMAND, command);
        if (target != null) {
            intent.putExtra(EXTRA_TARGET, target);
        }
        if (value != null) {
            intent.putExtra(EXTRA_VALUE, value);
        }
        return intent;
    }

    private static void post(Context context, Intent intent) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(app).sendBroadcast(intent));
    }
}
