/*
 * Gives onboarding tutorial pages the bottom-sheet placement plus a per-instance mutable map from
 * Int keys to View objects.
 */
package com.dramevo.onboarding.pages

import xyz.klinker.android.floating_tutorial.FloatingTutorialActivity as HostActivity
import android.view.View
import xyz.fenvaria.android.floating_tutorial.BottomSheetTutorialPage

abstract class UsageSdkTutorialPage(
    activity: HostActivity,
) : BottomSheetTutorialPage(activity) {
    val viewCache = mutableMapOf<Int, View>()
}
