/*
 * The DialogFragment builds a platform AlertDialog with a title, a message and one OK button;
 * since it is built in onCreateDialog, it is built again after a configuration change.
 */
package app.shared.main.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import app.ui.base.BaseDialogFragment
import com.trithuc.supermangapro.R

/**
 * The donation prompt, shown from the profile's donate row and from MainActivity's resume count
 * while the config's DonateEnable is on.
 */
class DonationDialog : BaseDialogFragment() {

    /**
     * OK only dismisses the dialog; nothing else is recorded.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.donate_us)
            .setMessage(R.string.donate_message)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .create()
    }
}
