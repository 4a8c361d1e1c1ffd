/*
 * An image view that carries an edge bit mask, edge percentages and base translations for other
 * code to read. The percent getters mirror their values for end edges. The translation setters
 * both store the offset and apply it.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class EdgeImageView extends AppCompatImageView {
    /**
     * Bit mask of edge flags, tested through hasEdge.
     */
    public int edge = 0;
    public float edgePercentX = 0f;
    public float edgePercentY = 0f;
    public float originalTranslationX = 0f;
    public float originalTranslationY = 0f;

    public EdgeImageView(@NonNull Context context) {
        super(context);
    }

    public EdgeImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True only when every bit of e is set in edge. For example, edge 34 passes hasEdge(2) and
     * hasEdge(32), but edge 2 fails hasEdge(34).
     */
    public final boolean hasEdge(int e) {
        return (edge & e) == e;
    }

    // Edge flags 2 and 32 mirror the percent values
    public final boolean isEndEdge() {
        return hasEdge(2) || hasEdge(32);
    }

    public int getEdge() {
        return edge;
    }

    public float getEdgePercentX() {
        // Zero is returned as zero even on an end edge. Otherwise an end edge gives 1 minus the
        // value, e.g. 0.25 becomes 0.75.
        return (edgePercentX == 0f) ? 0f : isEndEdge() ? (1f - edgePercentX) : edgePercentX;
    }

    public float getEdgePercentY() {
        return (edgePercentY == 0f) ? 0f : isEndEdge() ? (1f - edgePercentY) : edgePercentY;
    }

    public float getOriginalTranslationX() {
        return originalTranslationX;
    }

    public float getOriginalTranslationY() {
        return originalTranslationY;
    }

    public void setEdge(int edge) {
        this.edge = edge;
    }

    public void setEdgePercentX(float edgePercentX) {
        this.edgePercentX = edgePercentX;
    }

    public void setEdgePercentY(float edgePercentY) {
        this.edgePercentY = edgePercentY;
    }

    /**
     * Stores the base value and applies it at once, so the view's current translation starts from
     * the stored value.
     */
    public void setOriginalTranslationX(float originalTranslationX) {
        this.originalTranslationX = originalTranslationX;
        setTranslationX(originalTranslationX);
    }

    public void setOriginalTranslationY(float originalTranslationY) {
        this.originalTranslationY = originalTranslationY;
        setTranslationY(originalTranslationY);
    }

    public void setSize(int newSize) {
        // Does nothing until layout params exist, e.g. before the view is added to a parent.
        // Otherwise it sets width and height to the same size and reapplies the params, which
        // requests a new layout.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if(layoutParams != null) {
            layoutParams.width = layoutParams.height = newSize;
            setLayoutParams(layoutParams);
        }
    }
}
