package com.eldedex.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app's screens the way Android does and follows each screen to the next one it opens. */
public final class Screens {
    private Screens() {
    }

    /** The launcher's intent for the app, resolved through the manifest like a home screen does. */
    public static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        ResolveInfo info = found.get(0);
        return main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Starts the intent's screen, then every screen it opens while it finishes; returns the one that stays. */
    public static Activity open(Intent intent) {
        Activity current = start(intent);
        for (int hops = 0; hops < 10; hops++) {
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null || !current.isFinishing()) {
                return current;
            }
            current = start(next);
        }
        return current;
    }

    /** The screen the given one opened last (waiting up to 5 s for one), started and followed like {@link #open}. */
    public static Activity follow(Activity from) {
        idle();
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, Duration.ofSeconds(5));
        Intent next = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            next = i;
        }
        return next == null ? null : open(next);
    }

    /**
     * Turns on Android's check that every screen started is declared in the manifest. The phone's own apps
     * (settings, browser, store, mail, installer, home, chooser,
     * permission controller) answer their intents, as on a phone. Its animations are off, so that a
     * screen's endless animation (the premium screens' auto-scroll) leaves the looper idle.
     */
    public static void checkDeclared() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        String[] settings = {Settings.ACTION_SETTINGS, Settings.ACTION_SECURITY_SETTINGS,
                Settings.ACTION_USAGE_ACCESS_SETTINGS, Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS};
        deviceApp("settings", null, null, settings);
        deviceApp("settings", "package", null, settings);
        deviceApp("browser", "http", null, Intent.ACTION_VIEW);
        deviceApp("browser", "https", null, Intent.ACTION_VIEW);
        deviceApp("vending", "market", null, Intent.ACTION_VIEW);
        deviceApp("email", "mailto", null, Intent.ACTION_SENDTO, Intent.ACTION_VIEW);
        deviceApp("email", null, "*/*", Intent.ACTION_SEND);
        deviceApp("packageinstaller", "package", null, Intent.ACTION_DELETE);
        deviceApp("launcher", null, null, Intent.ACTION_MAIN);
        deviceApp("intentresolver", null, null, Intent.ACTION_CHOOSER);
        // the test device's permission controller, which asks the user for runtime permissions
        deviceApp(new ComponentName("org.robolectric.permissioncontroller", "org.robolectric.permissioncontroller.Main"),
                null, null, "android.content.pm.action.REQUEST_PERMISSIONS");
    }

    private static void deviceApp(String name, String scheme, String type, String... actions) {
        deviceApp(new ComponentName("com.android." + name, "com.android." + name + ".Main"), scheme, type, actions);
    }

    private static void deviceApp(ComponentName app, String scheme, String type, String... actions) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_HOME);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        try {
            if (type != null) {
                filter.addDataType(type);
            }
            packages.addIntentFilterForActivity(app, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A later start as a user makes it: the launcher icon, the self-lock with the right pattern
     * (1-2-3-6, stored here), then the main screen, which is returned. The premium screen that the
     * first main screen opens over itself was seen at an earlier start.
     */
    public static Activity openMainScreen() {
        unnamed.AppSettings.setSetupCompleted(true);
        unnamed.AppSettings.setPremiumOpeningShown();
        unnamed.AppSettings.setPattern("1236");
        Activity lock = open(launcherIntent());
        waitFor(() -> lock.findViewById(R.id.lock_view) != null);
        StartFlowTest.draw(lock.findViewById(R.id.lock_view), 1, 2, 3, 6);
        return follow(lock);
    }

    public static Activity start(Intent intent) {
        checkDeclared();
        Class<? extends Activity> type = activityClass(intent);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper, letting the app's background threads work, until the condition holds (at most 10 s). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        waitFor(condition, Duration.ofSeconds(10));
    }

    /**
     * Runs the main looper until the condition holds or the time is up. The looper's clock moves at most
     * twice as fast as the real one, so a slow machine gives the background threads as much time.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition, Duration bound) {
        long end = System.nanoTime() + bound.toNanos();
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0);
            if (info.targetActivity != null) {
                name = info.targetActivity;
            }
        } catch (Exception ignored) {
            // not an alias
        }
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the call on a thread of its own (for what must not run on the main thread) and returns its result. */
    public static <T> T background(java.util.concurrent.Callable<T> call) {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(call);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An app that the home screen lists, with its launcher entry. */
    public static void addLauncherApp(String packageName, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = appInfo;
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = activity;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /** Lays the screen out tall enough for every row of its lists (until the next frame lays it out again). */
    public static View layOutTall(Activity screen) {
        idle();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 6000);
        return root;
    }

    /** The visible texts of the screen laid out tall. */
    public static List<String> tallTexts(Activity screen) {
        layOutTall(screen);
        return visibleTexts(screen);
    }

    /** Taps the row that shows the text, as laid out tall. */
    public static void tap(Activity screen, String text) {
        View view = find(layOutTall(screen), text);
        if (view == null) {
            throw new AssertionError("no row shows " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible text views of the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts of the visible text views of a popup, in layout order. */
    public static List<String> visibleTexts(android.app.Dialog popup) {
        List<String> texts = new ArrayList<>();
        collect(popup.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
