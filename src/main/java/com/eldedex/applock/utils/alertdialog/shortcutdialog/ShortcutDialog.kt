/*
 * Shows a popup about an app's lock shortcut in one of two modes. ShortcutStart asks the user to
 * create the shortcut and cannot be cancelled, while ShortcutFinish shows a confirmation and can
 * be. onCreateDialog inflates the layout for the mode, sets the icon and title, sends an analytics
 * view event and wires the buttons. A create click runs any action given to setConfirmAction, then
 * asks ShortcutHelper to build the shortcut and closes the dialog.
 */
package com.eldedex.applock.utils.alertdialog.shortcutdialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.syvano.analytics.Analytics
import unnamed.BaseDialogFragment
import com.eldedex.applock.R
import com.eldedex.applock.activities.BaseMainActivity
import unnamed.DialogUtils
import shortcut.ShortcutHelper

class ShortcutDialog(
    private val appName: String?,
    private val packageName: String,
    private val type: ShortcutType,
    private val activity: BaseMainActivity?,
) : BaseDialogFragment() {

    /**
     * The system re-creates a shown dialog with this constructor after a configuration change or a
     * process restore. Such a copy knows no app, so it closes at once (onCreate).
     */
    constructor() : this(null, "", ShortcutType.ShortcutFinish, null)

    private var iconView: ImageView? = null
    private var titleView: TextView? = null
    private var messageView: TextView? = null
    private var createButton: TextView? = null
    private var closeButton: ImageView? = null

    /**
     * Set through setConfirmAction; it runs before the shortcut is requested, and only if it is
     * not null.
     */
    private var confirmAction: Runnable? = null

    enum class ShortcutType {
        ShortcutStart,
        ShortcutFinish
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the no-argument constructor leaves activity null. Turning showsDialog off before
        // dismissing keeps the fragment from building its dialog, so the empty package name is
        // never used for an icon lookup.
        if (activity == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())

        val inflater: LayoutInflater = requireActivity().layoutInflater
        val view: View?

        if (type == ShortcutType.ShortcutStart) {
            view = inflater.inflate(R.layout.dialog_shortcut_start, null)
            // Only the start layout has a create button and a message. In finish mode they stay
            // null, and the safe calls below skip them.
            createButton = view?.findViewById(R.id.BGND_btnCreateShortcut)
            messageView = view?.findViewById(R.id.BGND_tvMessage)
            isCancelable = false
        } else {
            view = inflater.inflate(R.layout.dialog_shortcut_finish, null)
            isCancelable = true
        }

        builder.setView(view)

        iconView = view?.findViewById(R.id.BGND_ivAppIcon)
        titleView = view?.findViewById(R.id.BGND_tvAppName)
        closeButton = view?.findViewById(R.id.iv_close)

        iconView?.setImageDrawable(context?.packageManager?.getApplicationIcon(packageName))

        if (type == ShortcutType.ShortcutStart) {
            // In start mode the title is the app's own name. In finish mode it is a fixed string.
            titleView?.text = appName
            messageView?.text = getString(R.string.create_shortcut_message, appName)
            Analytics.event(requireContext(), "create_lock_shortcut_popup_view").send()
        } else {
            titleView?.text = getString(R.string.shortcut_app_lock)
            Analytics.event(requireContext(), "lock_shortcut_created_popup_view").send()
        }

        createButton?.setOnClickListener { onCreateShortcutClicked() }
        closeButton?.setOnClickListener { onCloseClicked() }

        builder.create()
        return DialogUtils.buildDialog(builder)
    }

    fun getDialogTag() = "ShortcutDialog"

    private fun onCreateShortcutClicked() {
        confirmAction?.run()

        // With a null appName no shortcut is made, but the dialog still closes.
        appName?.let {
            ShortcutHelper.createShortcut(requireContext(), packageName, it, activity!!)
        }
        dismiss()
    }

    private fun onCloseClicked() {
        dismiss()
    }

    fun setConfirmAction(action: Runnable?) {
        this.confirmAction = action
    }
}
