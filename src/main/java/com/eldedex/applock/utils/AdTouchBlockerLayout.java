/*
 * Wraps exactly one ad view. While its blocker is enabled, it swallows touches that land in chosen
 * cells of a 4x4 grid during a time window that starts when the view is attached.
 * setBlockerEnabled loads the window length and the blocked cells from app config, falling back to
 * 5 seconds and all sixteen cells when values are absent. onAttachedToWindow starts the window
 * clock. Intercept and touch events both go through handleTouch, which holds a gesture as blocked
 * from down or move until up or cancel. Detaching destroys the view for good.
 */
package com.eldedex.applock.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.ads.MaxAdView;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AdConfigValue;
import unnamed.ViewCompatUtils;
import unnamed.DimensionUtils;
import unnamed.AdPlacementKeys;
import unnamed.CrashLogger;
import unnamed.AppLogger;
import unnamed.CommonUtils;
import unnamed.DevAssert;

public class AdTouchBlockerLayout extends FrameLayout {
    /**
     * Cell indexes 0 to 15, numbered row by row across the grid; duplicates are allowed and
     * harmless.
     */
    public final List<Integer> nonClickableAreas = new ArrayList<>();
    public final RectF tempRect = new RectF();
    /**
     * touchConsumed holds the blocked state for the current gesture, from the event that set it
     * until up or cancel.
     */
    public boolean blockerEnabled = false, touchConsumed = false;
    /**
     * shownAtMillis is the uptime at attach, with 0 meaning no active window. blockDurationMillis
     * starts at 0, and a zero duration never blocks.
     */
    public long shownAtMillis = 0, blockDurationMillis = 0;
    /**
     * Static, so it is shared by every instance: a config parse failure is sent to the crash
     * logger at most once per process.
     */
    public static boolean parseErrorReported = false;
    public final int maxHeight;
    public String loadedAdUid = "", mediationAdapterClassName = "";
    public boolean adLoaded = false;
    public boolean destroyed = false;
    /**
     * Passed to ViewCompatUtils on each attach; destroy resets it to false.
     */
    public boolean reattachNeeded = false;

    public AdTouchBlockerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdTouchBlockerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxHeight = context.getResources().getDimensionPixelSize(R.dimen.native_ads_card_max_height);
    }

    /**
     * Runs only once, guarded by the destroyed flag. Child cleanup and parent removal sit in
     * separate try blocks, so a failure in the first still lets the view leave its parent.
     */
    public void destroy() {
        if(!destroyed) {
            destroyed = true;
            reattachNeeded = false;

            try {
                removeAllViews();
                DimensionUtils.release(this);
            } catch (Exception e) {
            }
            try {
                if (getParent() instanceof View) {
                    DimensionUtils.release((View) getParent());
                }
                if (getParent() instanceof ViewManager) {
                    ((ViewManager) getParent()).removeView(this);
                }
            } catch (Exception e) {
            }
        }
    }

    public boolean isLoaded() {
        return adLoaded;
    }

    public final boolean isInNonClickableArea(float x, float y) {
        final int width = this.getWidth();
        final int height = this.getHeight();
        // Integer division, so a 403 px wide view gets 100 px cells and its rightmost 3 px fall in
        // no cell. With width 400 and height 200, cell 6 is column 2, row 1, giving the rectangle
        // from (200,50) to (300,100).
        final int areaWidth = width / 4;
        final int areaHeight = height / 4;

        // Areas are cells of a 4x4 grid, numbered row by row
        for (Integer areaIdx : nonClickableAreas) {
            int i = areaIdx;
            int col = i % 4;
            int row = i / 4;

            tempRect.set(areaWidth * col, areaHeight * row, areaWidth * (col + 1), areaHeight * (row + 1));
            if (tempRect.contains(x, y)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // With blocking on, a NullPointerException from drawing is logged and recorded instead of
        // crashing; the layout and measure overrides below do the same.
        if (isBlockerEnabled()) {
            try {
                super.draw(canvas);
            } catch (NullPointerException npe) {
                CrashLogger.log("draw called");
                CrashLogger.recordException(npe);
            }
        } else super.draw(canvas);
    }

    public boolean isBlockerEnabled() {
        return blockerEnabled;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public final boolean isBlockWindowActive() {
        // Blocking applies while less than the duration has passed since attach. With attach at
        // 10000 and a 5000 ms duration, a touch at 14999 is blocked and one at 15000 is not.
        return blockerEnabled && shownAtMillis != 0 && SystemClock.uptimeMillis() - shownAtMillis < blockDurationMillis;
    }

    public String getLoadedAdUid() {
        return CommonUtils.orDefault(loadedAdUid, "");
    }

    public String getMediationAdapterClassName() {
        return CommonUtils.orDefault(mediationAdapterClassName, "");
    }

    /**
     * A true result from onInterceptTouchEvent takes the gesture away from the ad child, and a
     * true result from onTouchEvent consumes it. When the blocker is off, every event passes
     * through.
     */
    public final boolean handleTouch(MotionEvent event) {
        if (!isBlockerEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                if (touchConsumed) {
                    return true;
                }

                // Check the time of the click and its location
                touchConsumed = isBlockWindowActive() && isInNonClickableArea(event.getX(), event.getY());
                return touchConsumed;
            }

            case MotionEvent.ACTION_CANCEL: // Reset the touch interception state.
            case MotionEvent.ACTION_UP: {
                // Returns the previous state, so the up or cancel that ends a blocked gesture is
                // swallowed too. The state is cleared so the next gesture starts unblocked.
                boolean alreadyConsumed = touchConsumed;
                touchConsumed = false;
                return alreadyConsumed;
            }
        }

        // Other actions, such as secondary pointer down or up, follow the current gesture's state.
        return touchConsumed;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The clock starts only if blocking is already enabled at attach time. Enabling it later
        // leaves shownAtMillis at 0, so no window ever opens.
        if (blockerEnabled) {
            shownAtMillis = SystemClock.uptimeMillis();
        } else shownAtMillis = 0;

        ViewCompatUtils.applyAttachState(this, reattachNeeded);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching destroys the view; the destroyed flag is never reset, so a destroyed instance
        // is not reused.
        destroy();
        shownAtMillis = 0;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Any child other than a single MaxAdView triggers DevAssert.fail.
        if (getChildCount() != 1 || !(getChildAt(0) instanceof MaxAdView)) {
            DevAssert.fail("This view MUST ONLY contain one NativeAdView as a child.");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isBlockerEnabled()) {
            try {
                super.onLayout(changed, l, t, r, b);
            } catch (NullPointerException npe) {
                CrashLogger.log("onLayout called");
                CrashLogger.recordException(npe);
            }
        } else super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps the height at maxHeight. For example, with maxHeight 300 an offer of 500 in any
        // mode becomes AT_MOST 300, while an offer of 200 passes through unchanged.
        int hMeasureSpec = MeasureSpec.getSize(heightMeasureSpec) > maxHeight ?
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) :
                heightMeasureSpec;

        if (isBlockerEnabled()) {
            try {
                super.onMeasure(widthMeasureSpec, hMeasureSpec);
            } catch (NullPointerException npe) {
                CrashLogger.log("onMeasure called");
                CrashLogger.recordException(npe);
            }
        } else super.onMeasure(widthMeasureSpec, hMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    /**
     * Disabling only clears the flag. The duration and cells loaded earlier are kept and apply
     * again if blocking is re-enabled.
     */
    public void setBlockerEnabled(boolean enabled) {
        blockerEnabled = enabled;

        if (enabled) {
            if (getContext().getApplicationContext() instanceof AppClass) {
                AppClass appClass = (AppClass) getContext().getApplicationContext();
                AdConfigValue pTimeout = appClass.getConfig(AdPlacementKeys.touchBlockDurationKey());
                AdConfigValue areaConfig = appClass.getConfig(AdPlacementKeys.nonClickableAreasKey());

                if (pTimeout != null) {
                    long millis = pTimeout.asLong();

                    // The config value is in seconds, so 3 becomes 3000 ms. Zero or a negative
                    // value keeps whatever duration was set before.
                    if (millis > 0) {
                        blockDurationMillis = TimeUnit.SECONDS.toMillis(millis);
                    }
                } else blockDurationMillis = 5000;

                if (areaConfig != null) {
                    String areaValue = areaConfig.asString();

                    if (!TextUtils.isEmpty(areaValue)) {
                        // Whitespace is stripped before splitting, so " 1, 2,x" becomes "1,2,x";
                        // "x" then fails to parse, is logged, and is skipped.
                        String strippedValue = areaValue.replaceAll("\\s+", "");
                        String[] areas = strippedValue.split(",");

                        if (areas != null && areas.length > 0) {
                            List<Integer> areaIds = new ArrayList<>();

                            for (String area : areas) {
                                try {
                                    areaIds.add(Integer.parseInt(area));
                                } catch (Exception e) {
                                    Exception parseException = new Exception("Parse exception on string: " + strippedValue, e);
                                    AppLogger.d("AL-AdTouchBlockerLayout", "Parse exception while detecting areas.", parseException);

                                    if (!parseErrorReported) {
                                        CrashLogger.recordException(parseException);
                                        parseErrorReported = true;
                                    }
                                }
                            }

                            // Configured areas are 1-based; convert to 0-based grid cells
                            CommonUtils.transformAll(areaIds, areaId -> CommonUtils.clamp(areaId - 1, 0, 15));
                            // Cells are replaced only for a non-empty config string. If every
                            // entry fails to parse, the list is emptied and no cell blocks
                            // touches.
                            nonClickableAreas.clear();
                            nonClickableAreas.addAll(areaIds);
                        }
                    }
                } else {
                    // By default, block touches on all areas
                    setNonClickableAreas(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
                }
            } else {
                blockDurationMillis = 5000;
                // By default, block touches on all areas
                setNonClickableAreas(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
            }
        }
    }

    /**
     * Copies the given ids into the list, replacing any earlier cells.
     */
    public void setNonClickableAreas(Integer... nonClickableAreasIds) {
        nonClickableAreas.clear();
        nonClickableAreas.addAll(new ArrayList<>(Arrays.asList(nonClickableAreasIds)));
    }
}
