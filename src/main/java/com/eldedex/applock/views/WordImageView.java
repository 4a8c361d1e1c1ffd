package com.eldedex.applock.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

/**
 * An image button whose art is a plain shape: it shows its content description as a word under the
 * shape, so the buttons can be told apart. The word takes the image's tint (or, untinted, the
 * shape's own colour), the colour the layout picked to stand out on the background. Without a
 * content description it is a plain image view.
 */
public class WordImageView extends AppCompatImageView {
    private static final float MAX_TEXT_SP = 11f;
    private static final float MIN_TEXT_SP = 7f;

    private final TextPaint wordPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public WordImageView(@NonNull Context context) {
        this(context, null);
    }

    public WordImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wordPaint.setTypeface(Typeface.DEFAULT_BOLD);
        wordPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence description = getContentDescription();
        int width = getWidth();
        int height = getHeight();
        if (TextUtils.isEmpty(description) || getDrawable() == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        String[] lines = fitWord(description.toString(), width - 2 * px(1f));
        // The word takes at most half the height, so the shape keeps room above it.
        Paint.FontMetrics metrics = wordPaint.getFontMetrics();
        float blockHeight = (metrics.descent - metrics.ascent) * lines.length;
        if (blockHeight > height / 2f) {
            wordPaint.setTextSize(Math.max(sp(MIN_TEXT_SP), wordPaint.getTextSize() * height / 2f / blockHeight));
            metrics = wordPaint.getFontMetrics();
        }
        float lineHeight = metrics.descent - metrics.ascent;
        float textTop = height - px(1f) - lineHeight * lines.length;

        // The image shrinks into the room above the word (down to a third of its size).
        int top = getPaddingTop();
        int contentHeight = height - top - getPaddingBottom();
        float imageBottom = Math.min(height - getPaddingBottom(), textTop);
        float scale = contentHeight > 0 ? Math.max(1f / 3f, Math.min(1f, (imageBottom - top) / contentHeight)) : 1f;
        int saved = canvas.save();
        canvas.scale(scale, scale, width / 2f, top);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);

        wordPaint.setColor(wordColor());
        float baseline = textTop - metrics.ascent;
        for (String line : lines) {
            canvas.drawText(line, width / 2f, baseline, wordPaint);
            baseline += lineHeight;
        }
    }

    /** Sets the text size that fits the width (one line, or two at a space) and returns the lines. */
    private String[] fitWord(String word, float available) {
        float max = sp(MAX_TEXT_SP);
        float min = sp(MIN_TEXT_SP);
        float oneLine = sizeFor(new String[]{word}, available, max);
        int space = word.lastIndexOf(' ', word.length() / 2 + 1);
        if (space < 0) {
            space = word.indexOf(' ');
        }
        if (oneLine < max && space > 0) {
            String[] two = {word.substring(0, space), word.substring(space + 1)};
            float twoLines = sizeFor(two, available, max);
            if (twoLines > oneLine) {
                wordPaint.setTextSize(Math.max(min, twoLines));
                return two;
            }
        }
        wordPaint.setTextSize(Math.max(min, oneLine));
        return new String[]{word};
    }

    /** The largest size up to max at which every line fits the width. */
    private float sizeFor(String[] lines, float available, float max) {
        wordPaint.setTextSize(max);
        float widest = 0f;
        for (String line : lines) {
            widest = Math.max(widest, wordPaint.measureText(line));
        }
        return widest <= available ? max : max * available / widest;
    }

    private int wordColor() {
        ColorStateList tint = ImageViewCompat.getImageTintList(this);
        if (tint != null) {
            return tint.getColorForState(getDrawableState(), tint.getDefaultColor());
        }
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                int color = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                if ((color >>> 24) != 0) {
                    return color | 0xFF000000;
                }
            }
        }
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        try {
            return a.getColor(0, 0xFF757575);
        } finally {
            a.recycle();
        }
    }

    private float px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
