/*
 * Holds the text for the agreement dialog, shown either on first consent or on an update, together
 * with its option list. The check and uncheck tips get their date placeholders filled from the
 * device's current local date each time they are formatted.
 */
package com.xd.intl.common.entities

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

data class AgreementConfigV2(
    val agreementVersion: String?,
    val agreementRegion: String?,
    // 用户首次协议弹框文案
    val titleFirst: String?,
    val summaryFirst: String?,
    val promptFirst: String?,
    // 用户更新协议弹框文案
    val title: String?,
    val summary: String?,
    val prompt: String?,
    // 同意、不同意及全选文案
    val agree: String?,
    val disagree: String?,
    val agreeAll: String?,
    // 协议列表
    val options: List<AgreementOptionConfig>?,
    val agreements: List<SubAgreement>?,
    // 勾选与未勾选提示文案
    val checkTip: String?,
    val uncheckTip: String?
) {
    fun formattedCheckTip(): String? = checkTip.formatAgreementTipTemplate()
    fun formattedUncheckTip(): String? = uncheckTip.formatAgreementTipTemplate()
}

// Replaces {{year}}, {{month}} and {{day}} with the current local date; null or empty input yields null
internal fun String?.formatAgreementTipTemplate(): String? {
    // Null or empty input exits with null through the non-local return. After this line the
    // receiver is smart-cast to a non-null String.
    this?.ifEmpty { return null } ?: return null

    val calendar = GregorianCalendar(TimeZone.getDefault())

    // Calendar.MONTH is zero-based, so March yields 2 and is shown as "3". Values are not
    // zero-padded, so the 5th day gives "5".
    return replace("{{year}}", calendar[Calendar.YEAR].toString())
        .replace("{{month}}", (calendar[Calendar.MONTH] + 1).toString())
        .replace("{{day}}", calendar[Calendar.DAY_OF_MONTH].toString())
}
