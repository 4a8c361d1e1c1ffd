// Stand-in for the video player's VAST error model (com.renlarix.videoplayer.model), which is not
// served: the error of a VAST ad, with the VAST error code the tracking macros are given.
package com.renlarix.videoplayer.model

/** An error met while playing a VAST ad; [code] is its VAST error code. */
class VastError(val code: Int)
