package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Blurs a picture so that a face on it can't be recognised (intruder photos of users without
 * premium). The picture is shrunk, box-blurred a few times and scaled back to the size asked for.
 */
public final class BlurProcessor {
    // The picture is blurred at this fraction of its size, which also widens the blur.
    private static final int SHRINK = 8;
    private static final int RADIUS = 4;
    private static final int PASSES = 3;

    /** A blurred copy of {@code source} of {@code width} x {@code height} pixels; source stays as it is. */
    @NonNull
    public Bitmap blur(@NonNull Context context, @NonNull Bitmap source, int width, int height) {
        int w = Math.max(1, source.getWidth() / SHRINK);
        int h = Math.max(1, source.getHeight() / SHRINK);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[pixels.length];
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, buffer, w, h, true);
            boxBlur(buffer, pixels, w, h, false);
        }
        Bitmap blurred = small.isMutable() && small != source ? small : small.copy(Bitmap.Config.ARGB_8888, true);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        Bitmap result = Bitmap.createScaledBitmap(blurred, Math.max(1, width), Math.max(1, height), true);
        if (blurred != result && blurred != source) {
            blurred.recycle();
        }
        if (small != result && small != source && !small.isRecycled()) {
            small.recycle();
        }
        return result;
    }

    // One pass of a box blur along rows (horizontal) or columns, from {@code in} into {@code out}.
    private static void boxBlur(int[] in, int[] out, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = in[horizontal ? line * w + k : k * w + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
