/*
 * One agreement document listed in the agreement config: its name and the page that shows it.
 */
package com.xd.intl.common.entities

data class SubAgreement(
    val name: String?,
    val url: String?
)
