/*
 * Turns a Drawable into a Bitmap and masks bitmaps to a squircle, the curve |x|³ + |y|³ = r³.
 * convertDrawableToBitmap picks a route by drawable type. Bitmap drawables are clipped onto white,
 * vectors are rasterized at their intrinsic size, and adaptive icons are flattened, center-cropped
 * and clipped. getClippedBitmap draws the source and then erases everything outside the path built
 * by getSquirclePath.
 */
package com.dramevo.glidesupport.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.VectorDrawable
import android.os.Build

object IconUtils {
    /**
     * Returns null for a null drawable and for any type not matched below, including adaptive
     * icons below API 26.
     */
    fun convertDrawableToBitmap(drawable: Drawable?): Bitmap? {
        var bitmap: Bitmap? = null

        if (drawable == null) {
            return bitmap
        }

        if (drawable is BitmapDrawable) {
            // Some drawables are BitmapDrawables, surround them with a colored
            // background (A solid white one in this case)
            val bitmapDrawable = drawable
            bitmap = bitmapDrawable.bitmap

            bitmap = getClippedBitmap(bitmap, true)

        } else if (drawable is VectorDrawable) {
            // convert to bitmap through canvas
            bitmap = Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (drawable is AdaptiveIconDrawable) {
                val backgroundDr: Drawable? = drawable.background
                val foregroundDr: Drawable? = drawable.foreground

                val drr = arrayOfNulls<Drawable>(2)
                drr[0] = backgroundDr
                drr[1] = foregroundDr

                val layerDrawable = LayerDrawable(drr)
                val width = layerDrawable.intrinsicWidth
                val height = layerDrawable.intrinsicHeight
                val layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(layerBitmap)
                layerDrawable.setBounds(0, 0, canvas.width, canvas.height)
                layerDrawable.draw(canvas)

                // Keeps the central 75% of the icon, using width for both axes. For a 108-pixel
                // width, fc is 81 and ofs is 13, so an 81×81 square starting at (13, 13) is cut
                // out.
                val fc = (width * (7.5 / 10.0)).toInt()
                val ofs = (width * (1.25 / 10.0)).toInt()

                val reducedBitmap = Bitmap.createBitmap(
                        layerBitmap, ofs, ofs, fc, fc)

                bitmap = getClippedBitmap(reducedBitmap)

                val paint = Paint()
                paint.isAntiAlias = true
                paint.isFilterBitmap = true

                canvas.drawBitmap(bitmap, Matrix(), paint)

                layerBitmap.recycle()
            }
        }

        return bitmap
    }

    /**
     * convert to squircled icon
     */
    fun getClippedBitmap(bitmap: Bitmap, whiteBackground: Boolean = false): Bitmap {
        // The output is a square as wide as the source, so a taller source loses its bottom rows.
        val bitmapWidth = bitmap.width

        val output = Bitmap.createBitmap(bitmapWidth, bitmapWidth, Bitmap.Config.ARGB_8888)

        val paint = Paint()

        // DST_IN with a transparent paint zeroes the alpha of pixels wherever the path is filled.
        // The path's inverse fill makes that the area outside the squircle.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        paint.isAntiAlias = true
        paint.color = Color.TRANSPARENT

        val canvas = Canvas(output)

        // The white fill is drawn first, so transparent parts of the source show white inside the
        // shape.
        if (whiteBackground) canvas.drawColor(Color.WHITE)

        canvas.drawBitmap(bitmap, 0f, 0f, null)
        canvas.drawPath(getSquirclePath(bitmapWidth / 2), paint)

        return output
    }

    /**
     * Traces the curve at integer x from -n to n. The upper run uses y = cbrt(n³ − |x|³), and the
     * return run uses its negative. For n = 2: x = 0 gives 2, x = 1 gives about 1.91, and x = ±2
     * gives 0. The matrix then moves the center to (n, n), filling a 2n-wide square.
     */
    private fun getSquirclePath(n: Int): Path {
        val path = Path()
        val a = n
        val f = (a * a * a).toDouble()
        val matrix = Matrix().also {
            it.postTranslate(a.toFloat(), a.toFloat())
        }
        var x = -a
        val y = 0f
        path.moveTo(x.toFloat(), y)
        while (x <= a) {
            val g = Math.abs(x * x * x).toDouble()
            val h = Math.cbrt(f - g).toFloat()
            path.lineTo(x.toFloat(), h)
            x++
        }
        x = a
        while (x >= -a) {
            val g = Math.abs(x * x * x).toDouble()
            val h = Math.cbrt(f - g).toFloat()
            path.lineTo(x.toFloat(), -h)
            x--
        }
        path.close()
        path.transform(matrix)
        path.fillType = Path.FillType.INVERSE_WINDING
        return path
    }
}
