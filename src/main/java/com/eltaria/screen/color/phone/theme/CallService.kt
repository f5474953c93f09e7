/*
 * When telecom adds a call, it is stored in OngoingCall and the call screen is launched for it;
 * any removal clears the stored call.
 */
package com.eltaria.screen.color.phone.theme

import android.telecom.Call
import android.telecom.InCallService

/**
 * Bound by telecom once the app is the default dialer: each call is shown on the call screen.
 */
class CallService : InCallService() {

    override fun onCallAdded(call: Call) {
        OngoingCall.call = call
        CallingActivity.launch(this, call)
    }

    override fun onCallRemoved(call: Call) {
        OngoingCall.call = null
    }
}
