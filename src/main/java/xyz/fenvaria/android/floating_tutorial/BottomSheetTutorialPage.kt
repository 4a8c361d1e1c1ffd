package xyz.fenvaria.android.floating_tutorial

import al.HostActivity
import android.view.Gravity
import android.widget.FrameLayout
import bl.DisplayUtils

abstract class BottomSheetTutorialPage(activity: HostActivity) : TutorialPage(activity) {

    override fun getRootLayoutParams(): FrameLayout.LayoutParams {
        val rootParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        rootParams.gravity = Gravity.BOTTOM

        val margin = DisplayUtils.Dp.toPx(activity, 12)
        // Top margin stays 0 since BOTTOM gravity anchors the sheet; sides and bottom get the same
        // inset.
        rootParams.setMargins(margin, 0, margin, margin)

        return rootParams
    }
}
