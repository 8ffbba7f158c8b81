/*
 * Confirms a decline of the agreement: decline reports onDisagree, review reports onCheck and
 * leaves the user at the agreement.
 */
package com.xd.intl.common.ui

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import com.xd.intl.common.R

/**
 * The listener is handed over in memory by newInstance. A fragment the system recreates from saved
 * state has no listener, and its buttons then report nothing.
 */
class AgreementDisagreeTipsDialogFragment : DialogFragment() {

    interface IButtonClickListener {
        fun onDisagree()
        fun onCheck()
    }

    companion object {
        fun newInstance(listener: IButtonClickListener): AgreementDisagreeTipsDialogFragment {
            return AgreementDisagreeTipsDialogFragment().also { it.listener = listener }
        }
    }

    private var listener: IButtonClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Review is the positive button and decline the negative one. Either button calls the
        // listener, if one is set, and the AlertDialog then closes.
        return AlertDialog.Builder(activity)
            .setMessage(R.string.xdg_agreement_disagree_tips)
            .setPositiveButton(R.string.xdg_agreement_review) { _, _ -> listener?.onCheck() }
            .setNegativeButton(R.string.xdg_common_decline) { _, _ -> listener?.onDisagree() }
            .create()
    }
}
