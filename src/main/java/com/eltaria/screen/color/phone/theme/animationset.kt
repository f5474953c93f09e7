/*
 * Lists twelve choices, each a button that opens showactivity with an integer extra named bg from
 * 0 to 11, so each choice is identified by its number. onCreate inflates the layout, starts the
 * ads SDK, loads a banner and an interstitial through initAds and then wires the buttons through
 * findCachedView. Pressing back shows the interstitial when one has finished loading and closes
 * the screen once it is dismissed; otherwise it closes at once. The banner is paused, resumed and
 * destroyed together with the activity.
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

class animationset : AppCompatActivity() {

    private var adView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Filled lazily by findCachedView, one entry per looked-up id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns the cached view when present; otherwise runs findViewById and stores the result, so
     * a null result is looked up again next time. Works only after setContentView in onCreate.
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

    /**
     * Runs once from onCreate after setContentView, since the banner is found in that layout. The
     * banner request registers a test device; the interstitial takes its unit id from resources
     * and starts loading at once, so it may still be loading when back is pressed.
     */
    private fun initAds() {
        adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build()
        adView!!.loadAd(adRequest)
        interstitialAd = InterstitialAd(this)
        interstitialAd!!.setAdUnitId(getString(R.string.interstitial_key))
        val interstitialRequest = AdRequest.Builder().build()
        interstitialAd!!.loadAd(interstitialRequest)
    }

    /**
     * Does not call super, so finish is the only way out. With an ad ready, the screen stays open
     * until the listener's onAdClosed runs; the listener is attached right after show, before the
     * user can dismiss the ad. Without a ready ad, the screen closes immediately.
     */
    override fun onBackPressed() {
        // interstitialAd is set by initAds in onCreate, which runs before any back press can
        // arrive.
        if (interstitialAd!!.isLoaded){
            interstitialAd!!.show()
            interstitialAd!!.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    finish()
                }
            })
        }
        else
            finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must precede initAds and every findCachedView call, since all of them look up ids inside
        // activity_animbg.
        setContentView(R.layout.activity_animbg)
        MobileAds.initialize(this, getString(R.string.app_id))
        initAds()
        // Each button passes its position to showactivity as bg: b11 gives 0, b21 gives 1 and so
        // on, one step per button.
        val a1 = findCachedView(R.id.b11) as Button
        a1.setOnClickListener(object : android.view.View.OnClickListener {

            override fun onClick(view: android.view.View?) {
                val openNumber1 = Intent(this@animationset, showactivity::class.java)
                openNumber1.putExtra("bg", 0)
                startActivity(openNumber1)
            }
        })


        val a2 = findCachedView(R.id.b21) as Button
        a2.setOnClickListener(object : android.view.View.OnClickListener {

            override fun onClick(view: android.view.View?) {
                val openNumber1 = Intent(this@animationset, showactivity::class.java)
                openNumber1.putExtra("bg", 1)
                startActivity(openNumber1)
            }
        })


        val a3 = findCachedView(R.id.b31) as Button
        a3.setOnClickListener(object : android.view.View.OnClickListener {

            override fun onClick(view: android.view.View?) {
                val openNumber1 = Intent(this@animationset, showactivity::class.java)
                openNumber1.putExtra("bg", 2)
                startActivity(openNumber1)
            }
        })


        val a4 = findCachedView(R.id.b41) as Button
        a4.setOnClickListener(object : android.view.View.OnClickListener {

            override fun onClick(view: android.view.View?) {
                val openNumber1 = Intent(this@animationset, showactivity::class.java)
                openNumber1.putExtra("bg", 3)
                startActivity(openNumber1)
            }
        })


        val a5 = findCachedView(R.id.b51) as Button
        a5.setOnClickListener(object : android.view.View.OnClickListener {

            override fun onClick(view: android.view.View?) {
                val openNumber1 = Intent(this@animationset, showactivity::class.java)
                openNumber1.putExtra("bg", 4)
                startActivity(openNumber1)
            }
        })

        val a6 = findCachedView(R.id.b61) as Button
        a6.setOnClickListener(object : android.view.View.OnClickListener {

            override fun onClick(view: android.view.View?) {
                val openNumber1 = Intent(this@animationset, showactivity::class.java)
                openNumber1.putExtra("bg", 5)
                startActivity(openNumber1)
            }
        })


        val a7 = findCachedView(R.id.b71) as Button
        a7.setOnClickListener(object : android.view.View.OnClickListener {

            override fun onClick(view: android.view.View?) {
                val openNumber1 = Intent(this@animationset, showactivity::class.java)
                openNumber1.putExtra("bg", 6)
                startActivity(openNumber1)
            }
        })


        val a8 = findCachedView(R.id.b81) as Button
        a8.setOnClickListener(object : android.view.View.OnClickListener {

            override fun onClick(view: android.view.View?) {
                val openNumber1 = Intent(this@animationset, showactivity::class.java)
                openNumber1.putExtra("bg", 7)
                startActivity(openNumber1)
            }
        })


        // The last four ids break the b11 to b81 pattern: b771 sends 8, b881 sends 9, b7711 sends
        // 10 and b8811 sends 11.
        val a9 = findCachedView(R.id.b771) as Button
        a9.setOnClickListener(object : android.view.View.OnClickListener {

            override fun onClick(view: android.view.View?) {
                val openNumber1 = Intent(this@animationset, showactivity::class.java)
                openNumber1.putExtra("bg", 8)
                startActivity(openNumber1)
            }
        })


        val a10 = findCachedView(R.id.b881) as Button
        a10.setOnClickListener(object : android.view.View.OnClickListener {

            override fun onClick(view: android.view.View?) {
                val openNumber1 = Intent(this@animationset, showactivity::class.java)
                openNumber1.putExtra("bg", 9)
                startActivity(openNumber1)
            }
        })

        val a11 = findCachedView(R.id.b7711) as Button
        a11.setOnClickListener(object : android.view.View.OnClickListener {

            override fun onClick(view: android.view.View?) {
                val openNumber1 = Intent(this@animationset, showactivity::class.java)
                openNumber1.putExtra("bg", 10)
                startActivity(openNumber1)
            }
        })

        val a12 = findCachedView(R.id.b8811) as Button
        a12.setOnClickListener(object : android.view.View.OnClickListener {

            override fun onClick(view: android.view.View?) {
                val openNumber1 = Intent(this@animationset, showactivity::class.java)
                openNumber1.putExtra("bg", 11)
                startActivity(openNumber1)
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

    /**
     * Releases the banner; adView must not be used after this.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }
}
