/*
 * Pins a tutorial page's first child to the bottom of the screen: when that child is added, its
 * params become full width, content height and bottom gravity, with margins.
 */
package xyz.fenvaria.android.floating_tutorial

import xyz.klinker.android.floating_tutorial.FloatingTutorialActivity as HostActivity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import unnamed.DimensionUtils
import xyz.klinker.android.floating_tutorial.TutorialPage

abstract class BottomSheetTutorialPage(activity: HostActivity) : TutorialPage(activity) {

    fun getRootLayoutParams(): FrameLayout.LayoutParams {
        val rootParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        rootParams.gravity = Gravity.BOTTOM

        // 12 dp converted to pixels for the activity, applied left, right and bottom; the top
        // margin stays 0.
        val margin = DimensionUtils.dpToPx(getActivity(), 12f)
        rootParams.setMargins(margin, 0, margin, margin)

        return rootParams
    }

    /** The page's card is its first child: placed at the bottom instead of the library's centre. */
    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (indexOfChild(child) == 0) {
            // Setting layoutParams requests a new layout with these params.
            child.layoutParams = getRootLayoutParams()
        }
    }
}
