/*
 * Turns any VastError into the constant "-1", whatever error is passed.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

internal object VastEventTrackerMacro9 : (VastError) -> String {
   override fun invoke(e: VastError) = "-1"
}
