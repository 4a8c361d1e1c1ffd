/*
 * Turns any VastError into the constant "-1"; the error is never read.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

internal object VastEventTrackerMacro7 : (VastError) -> String {
   override fun invoke(e: VastError) = "-1"
}
