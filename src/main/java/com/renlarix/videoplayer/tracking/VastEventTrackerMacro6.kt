/*
 * Turns any VastError into the fixed text "-1", ignoring the error passed in.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

internal object VastEventTrackerMacro6 : (VastError) -> String {
   override fun invoke(e: VastError) = "-1"
}
