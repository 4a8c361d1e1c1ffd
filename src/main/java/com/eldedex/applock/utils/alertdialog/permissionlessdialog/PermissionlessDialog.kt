/*
 * Non-cancelable dialog that lets the user grant permissions or continue without them. Each button
 * runs its optional Runnable and then dismisses. Every time the dialog is built, it sends an
 * analytics view event marking the close-permission popup as its source.
 */
package com.eldedex.applock.utils.alertdialog.permissionlessdialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.syvano.analytics.Analytics
import com.eldedex.applock.R
import unnamed.BaseDialogFragment
import unnamed.DialogUtils

class PermissionlessDialog : BaseDialogFragment() {

    /**
     * These are filled in onCreateDialog and stay null until then.
     */
    var givePermissionButton: TextView? = null
    var continueButton: TextView? = null

    fun getDialogTag(): String = "PermissionlessDialog"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val inflater: LayoutInflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.permissionless_dialog, null)
        builder.setView(view)

        isCancelable = false

        givePermissionButton = view?.findViewById(R.id.givePermissionButton)
        continueButton = view?.findViewById(R.id.continueWithoutPermissionsButton)

        givePermissionButton?.setOnClickListener {
            givePermissionAction?.run()
            dismiss()
        }

        continueButton?.setOnClickListener {
            continueAction?.run()
            dismiss()
        }

        builder.create()

        // This sits in onCreateDialog, so the event is sent each time the dialog is built,
        // including when the fragment is recreated.
        Analytics.event(requireContext(), "use_without_permission_popup_view")
            .param("from", "close_request_permission_popup")
            .send()

        return DialogUtils.buildDialog(builder)
    }

    /**
     * Set by the caller before showing; a null action makes its button only dismiss.
     */
    var givePermissionAction: Runnable? = null
    var continueAction: Runnable? = null
}
