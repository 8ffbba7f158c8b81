/*
 * Asks the user, who accepted without checking a required option, to check it: confirm reports
 * true (check and go on), cancel reports false.
 */
package com.xd.intl.common.ui

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import com.xd.intl.common.R

class UncheckAgreementTipsDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(listener: (Boolean) -> Unit): UncheckAgreementTipsDialogFragment {
            return UncheckAgreementTipsDialogFragment().also { it.listener = listener }
        }
    }

    private var listener: ((Boolean) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
            .setMessage(R.string.xdg_agreement_uncheck_tips)
            .setPositiveButton(R.string.xdg_agreement_check_and_accept) { _, _ -> listener?.invoke(true) }
            .setNegativeButton(R.string.xdg_common_cancel) { _, _ -> listener?.invoke(false) }
            .create()
    }
}
