/*
 * Builds an informational dialog about hiding apps. It inflates a custom layout into an
 * AlertDialog builder, fills the description from a string resource and makes the close icon
 * dismiss the fragment. The Dialog handed back comes from DialogUtils.buildDialog using that
 * builder.
 */
package com.eldedex.applock.utils.alertdialog.info

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.eldedex.applock.R
import unnamed.BaseDialogFragment
import unnamed.DialogUtils

class HideAppsInfoDialog : BaseDialogFragment() {

    fun getDialogTag() = "HideAppsInfoDialog"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val inflater: LayoutInflater = requireActivity().layoutInflater
        val view: View = inflater.inflate(R.layout.dialog_hide_app_info_layout, null)
        builder.setView(view)

        val descriptionTextView = view.findViewById<TextView>(R.id.descriptionTextView)
        val closeButton = view.findViewById<ImageView>(R.id.closeButton)

        // Safe calls skip the text and click setup if a view is absent from the layout.
        descriptionTextView?.text = getString(R.string.hide_apps_info_desc)

        closeButton?.setOnClickListener {
            dismiss()
        }

        builder.create()
        return DialogUtils.buildDialog(builder)
    }
}
