/*
 * Shows the agreement tip when any option needs one; when toggling, returns the new checked state
 * only if some tip-requiring option would change, else null.
 */
package com.xd.intl.common.ui

import com.xd.intl.common.entities.AgreementOptionConfig

fun shouldShowAllOptionsAgreementTip(options: List<AgreementOptionConfig>?): Boolean {
    return options.orEmpty().any { it.needTip }
}

fun resolveAgreementTipCheckedStatus(
    options: List<AgreementOptionConfig>?,
    targetSelected: Boolean,
): Boolean? {
    val changed = options.orEmpty().any { it.needTip && it.isSelected != targetSelected }
    return if (changed) targetSelected else null
}
