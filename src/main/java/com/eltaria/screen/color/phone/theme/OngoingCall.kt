/*
 * Holds the single current telecom Call and republishes its state changes on a BehaviorSubject.
 * Setting call moves the one shared callback from the old call to the new one and emits the new
 * call's state at once. Setting null emits nothing, so subscribers keep the last state. answer and
 * hangup throw NullPointerException when no call is set.
 */
package com.eltaria.screen.color.phone.theme

import android.telecom.Call
import android.telecom.VideoProfile
import io.reactivex.subjects.BehaviorSubject

/**
 * The call the in-call service is handling. [state] gives each new subscriber the current state,
 * then every change.
 */
object OngoingCall {
    val state: BehaviorSubject<Int> = BehaviorSubject.create()

    private val callback = object : Call.Callback() {
        override fun onStateChanged(call: Call, newState: Int) {
            state.onNext(newState)
        }
    }

    var call: Call? = null
        set(value) {
            field?.unregisterCallback(callback)
            value?.let {
                it.registerCallback(callback)
                state.onNext(it.state)
            }
            field = value
        }

    fun answer() {
        call!!.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    fun hangup() {
        call!!.disconnect()
    }
}
