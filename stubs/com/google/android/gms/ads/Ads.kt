/*
 * Stand-in for the Google Mobile Ads SDK, which is an ad service and is not rebuilt here: only the
 * members the screens call. No ad server is reached, so no ad is shown and an interstitial never
 * becomes loaded.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}

class AdRequest private constructor() {
    class Builder {
        /**
         * The device id is ignored here, whereas the real builder records it so that device
         * receives test ads.
         */
        fun addTestDevice(deviceId: String): Builder = this
        fun build(): AdRequest = AdRequest()
    }
}

open class AdListener {
    open fun onAdClosed() {}
}

/** The banner: an empty view. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
    fun pause() {}
    fun resume() {}
    fun destroy() {}
}

class InterstitialAd(context: Context) {
    val isLoaded: Boolean = false
    fun setAdUnitId(adUnitId: String) {}
    fun loadAd(request: AdRequest) {}
    fun setAdListener(listener: AdListener) {}
    fun show() {}
}
