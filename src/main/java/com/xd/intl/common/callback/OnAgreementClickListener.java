/*
 * Receives the user's answer to the agreement dialog: true for accept, false for decline.
 */
package com.xd.intl.common.callback;

public interface OnAgreementClickListener {
    void onResult(boolean agree);
}
