// Stand-in for Google's User Messaging Platform consent SDK (com.google.android.ump): only the
// dismissal callback type; the stand-in never shows a form.
package com.google.android.ump;

import androidx.annotation.Nullable;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(@Nullable FormError formError);
    }
}
