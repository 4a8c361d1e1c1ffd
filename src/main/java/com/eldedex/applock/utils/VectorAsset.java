package com.eldedex.applock.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;

/**
 * A vector drawable whose named paths ({@code android:name} in the XML) can be recoloured one by
 * one, e.g. to draw parts of an icon in the theme colours. The drawable is parsed by AndroidX's
 * VectorDrawableCompat itself (not handed to the platform), so its paths stay reachable.
 */
public final class VectorAsset {
    private final VectorDrawableCompat drawable;

    /** A named path of the drawable. */
    public final class Path {
        private final Object target;

        Path(@NonNull Object target) {
            this.target = target;
        }

        /** Fills the path with the colour. */
        public void setFillColor(@ColorInt int color) {
            try {
                Method setter = target.getClass().getDeclaredMethod("setFillColor", int.class);
                setter.setAccessible(true);
                setter.invoke(target, color);
                drawable.invalidateSelf();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot colour the path", e);
            }
        }
    }

    /** Parses the vector drawable resource; throws when it is not a vector drawable. */
    public VectorAsset(@NonNull Context context, @DrawableRes int vectorRes) {
        Resources resources = context.getResources();
        try (XmlResourceParser parser = resources.getXml(vectorRes)) {
            int type;
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            if (type != XmlPullParser.START_TAG) {
                throw new IllegalArgumentException("Empty drawable resource");
            }
            AttributeSet attrs = Xml.asAttributeSet(parser);
            drawable = VectorDrawableCompat.createFromXmlInner(resources, parser, attrs, context.getTheme());
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a vector drawable: " + resources.getResourceEntryName(vectorRes), e);
        }
    }

    /** The path named so in the XML; throws when there is none. */
    @NonNull
    public Path findPath(@NonNull String name) {
        Object target = findTarget(name);
        if (target == null || !"VFullPath".equals(target.getClass().getSimpleName())) {
            throw new IllegalArgumentException("No path named " + name);
        }
        return new Path(target);
    }

    @NonNull
    public Drawable getDrawable() {
        return drawable;
    }

    @Nullable
    private Object findTarget(String name) {
        try {
            Method lookup = VectorDrawableCompat.class.getDeclaredMethod("getTargetByName", String.class);
            lookup.setAccessible(true);
            return lookup.invoke(drawable, name);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
