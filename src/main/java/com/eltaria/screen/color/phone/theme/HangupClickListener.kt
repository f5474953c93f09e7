/*
 * Ends the current call through OngoingCall when the hang-up view is clicked.
 */
package com.eltaria.screen.color.phone.theme

import android.view.View

internal object HangupClickListener: View.OnClickListener {

    override fun onClick(view: View?) {
        OngoingCall.hangup()
    }


}
