/*
 * Matches the disconnected call state exactly as CallEndedFilter does; CallingActivity filters
 * with both.
 */
package com.eltaria.screen.color.phone.theme

import android.telecom.Call
import io.reactivex.functions.Predicate

internal object CallEndedFilterAlt: Predicate<Int> {
    override fun test(it: Int): Boolean = it == Call.STATE_DISCONNECTED
}
