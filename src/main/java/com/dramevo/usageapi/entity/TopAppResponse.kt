/*
 * Carries one app's average with an optional name and icon URL.
 */
package com.dramevo.usageapi.entity

data class TopAppResponse(
    val appId: String,
    val average: Double,
    val name: String?,
    val iconUrl: String?,
) {
    /**
     * Multiplies average by 1000 and truncates toward zero, so 2.5 gives 2500.
     */
    val averageMs: Long
        get() = (average * 1000).toLong()
}
