/*
 * Reuses the age-entry page unchanged for the legacy onboarding activity, which the constructor
 * hands to the parent as its activity.
 */
package com.dramevo.onboarding.pages

import android.annotation.SuppressLint
import android.os.Build
import androidx.annotation.RequiresApi
import com.dramevo.onboarding.DataCollectionOnboardingLegacyActivity

@SuppressLint("ViewConstructor")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class LegacyUserAgePage(activity: DataCollectionOnboardingLegacyActivity) : NewUserAgePage(activity)
