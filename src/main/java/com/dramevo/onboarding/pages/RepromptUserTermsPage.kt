/*
 * Adds nothing to NewUserTermsPage; it only narrows the constructor to take a
 * DataCollectionOnboardingRepromptActivity.
 */
package com.dramevo.onboarding.pages

import android.annotation.SuppressLint
import android.os.Build
import androidx.annotation.RequiresApi
import com.dramevo.onboarding.DataCollectionOnboardingRepromptActivity

@SuppressLint("ViewConstructor")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class RepromptUserTermsPage(activity: DataCollectionOnboardingRepromptActivity):
    NewUserTermsPage(activity)
