/*
 * Reuses the terms page unchanged for the legacy onboarding activity, handing that activity to the
 * parent constructor.
 */
package com.dramevo.onboarding.pages

import android.annotation.SuppressLint
import android.os.Build
import androidx.annotation.RequiresApi
import com.dramevo.onboarding.DataCollectionOnboardingLegacyActivity

@SuppressLint("ViewConstructor")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class LegacyUserTermsPage(activity: DataCollectionOnboardingLegacyActivity) : NewUserTermsPage(activity)
