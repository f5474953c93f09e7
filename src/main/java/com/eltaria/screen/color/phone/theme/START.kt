/*
 * Serves as the screen that asks for call, camera, phone-state, contact and storage permissions,
 * loads ads and offers two actions. onCreate inflates the layout, starts the ads SDK, requests any
 * missing permissions and wires two buttons through findCachedView. Both buttons first call
 * requestDefaultDialerChange; then one opens animationset and the other saves a value in shared
 * preferences. A denied answer in onRequestPermissionsResult closes the activity, and the banner
 * follows the activity lifecycle.
 */
package com.eltaria.screen.color.phone.theme

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telecom.TelecomManager
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import java.util.HashMap

class START : AppCompatActivity() {

    private var adView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    /** Request code of the permission request in onCreate, checked in onRequestPermissionsResult. */
    private var permissionRequestCode = 1

    /**
     * Created on the first findCachedView call; maps each looked-up view id to its result, which
     * may be null.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * True when context is null, below API 23 (where permissions are granted at install), or when
     * every listed permission is granted; with no permissions passed, all returns true.
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean = context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * A cached null counts as a miss, so an id absent from the layout is searched again on each
     * call; call only after setContentView, otherwise findViewById finds nothing.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        MobileAds.initialize(this, getString(R.string.app_id))
        initAds()
        val permissions = arrayOf(
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // The request is asynchronous: onCreate goes on to wire the buttons, and the answer
        // arrives later in onRequestPermissionsResult.
        if (!hasPermissions(this, *permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
        }

        // The cast throws if the layout has no view with this id.
        val setBackgroundButton = findCachedView(R.id.setba) as Button
        setBackgroundButton.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(view: android.view.View?) {
                requestDefaultDialerChange()
                val i = Intent(this@START, animationset::class.java)
                startActivity(i)
            }
        })

        val transbutton = findCachedView(R.id.transb) as Button
        transbutton.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: View?) {
                requestDefaultDialerChange()
                // Mode 0 is MODE_PRIVATE; apply updates the in-memory value 12 under key password
                // at once and writes it to disk in the background.
                val sharedPref = getSharedPreferences("PREFS", 0)
                val editor = sharedPref.edit()
                editor.putInt("password", 12)
                editor.apply()
                Toast.makeText(applicationContext, "Transparent call set successfully", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Starts the system prompt only when another package is the default dialer, passing this app's
     * package name; when this app already holds the role nothing happens.
     */
    private fun requestDefaultDialerChange() {
        val telecomManager = getSystemService(TelecomManager::class.java)
        if (telecomManager!!.defaultDialerPackage != packageName) {
            startActivity(Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, packageName))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // Only the first result is checked, which is the CALL_PHONE answer given the array
            // order in onCreate; an empty result array, as when the request is interrupted, counts
            // as a denial too.
            if (grantResults.size <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(applicationContext, "You cannot proceed ...Please Allow Permissions", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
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
