/*
 * Derives call start and end events from phone-state broadcasts by comparing each state with the
 * last distinct one, which is kept in instance fields along with the number, the direction and the
 * start time. Subclasses implement the three hooks that onReceive calls. Off-hook not preceded by
 * ringing starts an outgoing call, and idle ends whichever kind was recorded last. Ringing only
 * records an incoming call and calls no hook. Because lastState starts as idle, a first idle
 * broadcast does nothing.
 */
package com.eltaria.screen.color.phone.theme

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import java.util.Date

/**
 * Turns TelephonyManager.ACTION_PHONE_STATE_CHANGED broadcasts into the start and end of calls,
 * from the state of the broadcast before.
 */
abstract class MyCallReceiver : BroadcastReceiver() {
    private var lastState = TelephonyManager.CALL_STATE_IDLE
    private var isIncoming = false
    private var callStart = Date()
    private var savedNumber = ""

    override fun onReceive(context: Context, intent: Intent) {
        val state = when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
            TelephonyManager.EXTRA_STATE_RINGING -> TelephonyManager.CALL_STATE_RINGING
            TelephonyManager.EXTRA_STATE_OFFHOOK -> TelephonyManager.CALL_STATE_OFFHOOK
            else -> TelephonyManager.CALL_STATE_IDLE
        }
        // The number is saved before the repeat check, so even a repeated state updates it, and a
        // broadcast that carries no number keeps the old one.
        intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)?.let { savedNumber = it }
        if (state == lastState) {
            return
        }
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
                isIncoming = true
                callStart = Date()
            }
            // Off-hook after ringing is an answered incoming call, else an outgoing one.
            TelephonyManager.CALL_STATE_OFFHOOK -> if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                isIncoming = false
                callStart = Date()
                onOutgoingCallStarted(context, savedNumber, callStart)
            }
            else -> if (isIncoming) {
                // Both ringing then idle and ringing, off-hook, idle end here, with the start
                // taken at ringing rather than at answering.
                onIncomingCallEnded(context, savedNumber, callStart, Date())
            } else {
                onOutgoingCallEnded(context, savedNumber, callStart, Date())
            }
        }
        lastState = state
    }

    protected abstract fun onOutgoingCallStarted(ctx: Context, number: String, start: Date)

    protected abstract fun onIncomingCallEnded(ctx: Context, number: String, start: Date, end: Date)

    protected abstract fun onOutgoingCallEnded(ctx: Context, number: String, start: Date, end: Date)
}
