package com.eldedex.applock.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.SubscriptionsBaseActivity;

/**
 * Shows one screen of com.eldedex.applock.fragments on its own (security, lock screen, intruder
 * selfie, permissions, privacy, about...), named by class in the intent. The settings list opens
 * it, and so do preference entries that name a fragment. It closes when its screen removes
 * itself.
 */
public class FragmentHostActivity extends SubscriptionsBaseActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    public static final String EXTRA_FRAGMENT = "fragment";
    /** Only the app's own screens are shown. */
    private static final String FRAGMENT_PACKAGE = "com.eldedex.applock.fragments.";

    public static void open(@NonNull Context context, @NonNull Class<? extends Fragment> fragment) {
        open(context, fragment.getName());
    }

    public static void open(@NonNull Context context, @NonNull String fragmentClass) {
        Intent intent = new Intent(context, FragmentHostActivity.class).putExtra(EXTRA_FRAGMENT, fragmentClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public String getScreenName() {
        return "settings_detail_screen";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // The screen removed itself (done, or dismissed by back): nothing is left here.
                if (f.getId() == R.id.fragment_host_container && f.isRemoving() && !isFinishing()) {
                    finish();
                }
            }
        }, false);
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(getIntent().getStringExtra(EXTRA_FRAGMENT));
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_host_container, fragment)
                    .commitNow();
        }
    }

    @Nullable
    private Fragment createFragment(@Nullable String name) {
        if (name == null || !name.startsWith(FRAGMENT_PACKAGE)) {
            return null;
        }
        try {
            return getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
        } catch (Fragment.InstantiationException e) {
            return null;
        }
    }

    /** A preference that names a fragment opens it in a host of its own. */
    @Override
    public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat caller, @NonNull Preference pref) {
        if (pref.getFragment() == null) {
            return false;
        }
        open(this, pref.getFragment());
        return true;
    }
}
