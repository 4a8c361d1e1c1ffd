/*
 * An edit text that tells registered listeners when it gains or loses focus, firing only when its
 * own focus flag actually flips. When attached inside a fragment that implements LifecycleHost, it
 * registers a callback that drops every listener when that host is destroyed. In any orientation
 * except landscape, a back key that reaches it before the input method clears its focus and
 * empties its text.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import unnamed.CommonUtils;

import com.syvano.core.LifecycleCallbacks;
import com.syvano.core.LifecycleHost;

import java.util.ArrayList;
import java.util.List;

public class FocusAwareEditText extends AppCompatEditText {
    private final List<FocusListener> listeners = new ArrayList<>(0);


    /**
     * The last focus state sent to listeners, so a repeated gained or lost event from the
     * framework is not passed on twice.
     */
    private boolean focused = false;

    public FocusAwareEditText(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusAwareEditText(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void notifyFocusLost() {
        CommonUtils.forEach(listeners, FocusListener::onFocusLost);
    }

    private void notifyFocusGained() {
        CommonUtils.forEach(listeners, FocusListener::onFocusGained);
    }

    private boolean isNotLandscape() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void addListener(FocusListener listener) {
        // A listener that is already present, judged by equals, is skipped, so each one is called
        // once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Fragment fragment = null;
        // findFragment throws IllegalStateException when the view is not inside a fragment;
        // fragment then stays null and no cleanup callback is added.
        try {
            fragment = FragmentManager.findFragment(this);
        } catch (IllegalStateException ignored) {}


        if (fragment instanceof LifecycleHost) {
            ((LifecycleHost) fragment).addLifecycleCallbacks(new LifecycleCallbacks<LifecycleHost>() {
                @Override
                public void onDestroy(@NonNull LifecycleHost hostFragment) {
                    listeners.clear();
                }
            });
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            if (!this.focused) {
                this.focused = true;
                notifyFocusGained();
            }
        } else {
            if (this.focused) {
                this.focused = false;
                notifyFocusLost();
            }
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isNotLandscape()) {
            // clearFocus triggers onFocusChanged(false), so listeners hear focus-lost before the
            // text is reset. The event still goes to super afterwards.
            clearFocus();
            setText("");
        }
        return super.onKeyPreIme(keyCode, event);
    }


    public interface FocusListener {
        void onFocusGained();

        void onFocusLost();
    }
}
