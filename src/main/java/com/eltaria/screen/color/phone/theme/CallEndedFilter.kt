/*
 * Passes only call state values equal to Call.STATE_DISCONNECTED, for filtering state streams.
 */
package com.eltaria.screen.color.phone.theme

import android.telecom.Call
import io.reactivex.functions.Predicate

internal object CallEndedFilter: Predicate<Int> {
    override fun test(it: Int): Boolean = it == Call.STATE_DISCONNECTED
}
