/*
 * Offers a single start button that leads to START, showing an interstitial first when one is
 * ready. initAds loads a banner and an interstitial in onCreate; each click replaces the
 * interstitial with a newly created, loading one and then opens START, either after the shown ad
 * is dismissed or at once when none was ready. The banner is paused, resumed and destroyed with
 * the activity.
 */
package com.eltaria.screen.color.phone.theme

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import java.util.HashMap

class one : AppCompatActivity() {

    private var adView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A cached null counts as a miss, so missing ids are searched again; valid only after
     * setContentView.
     */
    fun findCachedView(viewId: Int): View? {
        var view = viewCache?.get(viewId)

        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }

        return view
    }

    private fun initAds() {
        adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build()
        adView!!.loadAd(adRequest)
        interstitialAd = InterstitialAd(this)
        interstitialAd!!.setAdUnitId(getString(R.string.interstitial_key))
        val interstitialRequest = AdRequest.Builder().build()
        interstitialAd!!.loadAd(interstitialRequest)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one)
        MobileAds.initialize(this, getString(R.string.app_id))
        initAds()
        val startButton = findCachedView(R.id.oneone) as Button
        startButton.setOnClickListener(object : android.view.View.OnClickListener {

            override fun onClick(v: View?) {
                // The !! throws only if interstitialAd is null; initAds has set it before the
                // button can be clicked.
                if (interstitialAd?.isLoaded!!){
                    interstitialAd?.show()
                    // Attached after show; its onAdClosed both reloads an ad and opens START, so
                    // START is not opened while the ad is on screen.
                    interstitialAd?.setAdListener(object : AdListener() {
                        override fun onAdClosed() {
                            super.onAdClosed()
                            // A new InterstitialAd replaces the one just shown; the next click
                            // sees isLoaded true only after this request completes.
                            interstitialAd = InterstitialAd(this@one)
                            interstitialAd!!.setAdUnitId(getString(R.string.interstitial_key))
                            val interstitialRequest = AdRequest.Builder().build()
                            interstitialAd!!.loadAd(interstitialRequest)
                            val startIntent = Intent(this@one, START::class.java)
                            startActivity(startIntent)
                        }
                    })
                }
                else {
                    // Same reload as in onAdClosed, but START opens right away; this activity is
                    // not finished, so back from START returns here.
                    interstitialAd = InterstitialAd(this@one)
                    interstitialAd!!.setAdUnitId(getString(R.string.interstitial_key))
                    val interstitialRequest = AdRequest.Builder().build()
                    interstitialAd!!.loadAd(interstitialRequest)
                    val startIntent = Intent(this@one, START::class.java)
                    startActivity(startIntent)
                }
            }
        })
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        adView?.resume()
        super.onResume()
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }
}
