/*
 * Non-cancelable popup that shows how many apps are locked and offers premium or continuing with
 * ads. The count is read from the "lock_count_prefs" preferences under "lockCount". Callers assign
 * premiumAction and continueAction before showing it, and each button runs its action, if set, and
 * then dismisses. onResume widens the window to 90% of the screen width.
 */
package com.eldedex.applock.utils.alertdialog.permissionlessdialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.eldedex.applock.R
import unnamed.BaseDialogFragment
import unnamed.DialogUtils

class LockCountPopupForPermissionless : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val inflater: LayoutInflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_lock_count_popup, null)
        builder.setView(view)

        // Back presses and outside taps no longer close the dialog, so only the two buttons
        // dismiss it.
        isCancelable = false

        val lockedCountTitleTextView = view.findViewById<TextView>(R.id.lockedCountTitleTextView)
        val lockedCountDescTextView = view.findViewById<TextView>(R.id.lockedCountDescTextView)
        val getPremiumButton = view.findViewById<View>(R.id.getPremiumButton)
        val continueWithAdsButton = view.findViewById<View>(R.id.continueWithAdsButton)

        val sharedPreferences = requireActivity().getSharedPreferences("lock_count_prefs", Context.MODE_PRIVATE)
        // Falls back to 0 when no count has been stored yet.
        val lockedAppCount = sharedPreferences.getInt("lockCount", 0)

        // The count fills the placeholder in the title string.
        val title = requireActivity().getString(R.string.locked_app_count_title_text, lockedAppCount)
        val description = requireActivity().getString(R.string.locked_app_count_desc_text)

        lockedCountTitleTextView.text = title
        lockedCountDescTextView.text = description

        getPremiumButton?.setOnClickListener {
            premiumAction?.run()
            dismiss()
        }

        continueWithAdsButton?.setOnClickListener {
            continueAction?.run()
            // Both listeners are cleared before dismissing, so further taps during dismissal do
            // nothing.
            getPremiumButton.setOnClickListener(null)
            continueWithAdsButton.setOnClickListener(null)
            dismiss()
        }

        builder.create()
        return DialogUtils.buildDialog(builder)
    }

    /**
     * When left null, the button only dismisses the dialog.
     */
    var premiumAction: Runnable? = null

    var continueAction: Runnable? = null

    override fun onResume() {
        super.onResume()

        // For a screen 1080 px wide this gives 972 px; the height wraps the content.
        val screenWidth = (resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog?.window?.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
