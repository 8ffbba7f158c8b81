/*
 * The login types offered to the user, in the order they were added, built through Builder.
 */
package com.xd.intl.account.entity

import com.xd.intl.common.entities.LoginEntryType

class LoginEntriesConfig private constructor(val entries: List<LoginEntryType>) {

    class Builder {
        private val entries = mutableListOf<LoginEntryType>()

        fun addLoginEntry(type: LoginEntryType) = apply { entries.add(type) }

        fun build() = LoginEntriesConfig(entries.toList())
    }
}
