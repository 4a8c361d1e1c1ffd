/*
 * Turns every VastError into the fixed text "0", unlike its neighbours' "-1".
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

internal object VastEventTrackerMacro8 : (VastError) -> String {
   override fun invoke(e: VastError) = "0"
}
