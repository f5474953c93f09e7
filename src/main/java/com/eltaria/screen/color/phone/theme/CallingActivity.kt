/*
 * Full-screen call screen that shows the call's number, contact name and state, offers answer and
 * hang-up buttons, and runs a camera preview behind them. It is started through launch with the
 * call's handle as intent data; onCreate reads the number, picks an animated background from
 * preferences, registers a phone-state receiver and looks up the contact name. Each onStart
 * subscribes to OngoingCall.state to redraw the UI and to close the screen one second after a
 * disconnect, and onStop drops those subscriptions. The surface callbacks open and release the
 * camera, and they are attached only once camera and storage permissions are granted.
 */
package com.eltaria.screen.color.phone.theme

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.ContactsContract
import android.telecom.Call
import android.telephony.TelephonyManager
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_call.*
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit
import android.database.Cursor

class CallingActivity : AppCompatActivity(), SurfaceHolder.Callback, Camera.PictureCallback {
    /**
     * Holds the state subscriptions made in onStart; onStop clears it rather than disposing it, so
     * the next onStart can add to it again.
     */
    private val disposables = CompositeDisposable()
    private var surfaceView: SurfaceView? = null
    /**
     * Taken from the intent data in onCreate and shown under the state label.
     */
    private lateinit var number: String
    /**
     * Preference index of the chosen background: 0 to 11 pick an animation from animarr, and 12
     * picks a plain drawable.
     */
    private var selectedBackground: Int? = null
    /**
     * Set by setupPreview and read when the camera attaches its preview.
     */
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * Opened in surfaceCreated and set back to null in releaseCamera, so it is non-null only while
     * the surface exists.
     */
    private var camera: Camera? = null
    /** Registered in onCreate for phone-state broadcasts and unregistered in onDestroy. */
    private lateinit var myReceiver: CallStateReceiver
    /**
     * Both must be granted before the camera preview is set up.
     */
    private val requiredPermissions = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Thirteen animations: indices 0 to 11 are backgrounds chosen by selectedBackground, and index
     * 12 is the accept button's animation.
     */
    private val animarr = arrayOf(R.drawable.anim2
            , R.drawable.anim3
            , R.drawable.anim4
            , R.drawable.anim5
            , R.drawable.anim6
            , R.drawable.anim7
            , R.drawable.anim8
            , R.drawable.anim9
            , R.drawable.animc1
            , R.drawable.animc2
            , R.drawable.animc3
            , R.drawable.animc4
            , R.drawable.acc
    )

    companion object {
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen, and the
        // handle set as data becomes number in onCreate.
        fun launch(
            context: Context,
            call: Call
        ) {
            context.startActivity(
                Intent(
                    context,
                    CallingActivity::class.java
                )
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(call.details.handle)
            )
        }
    }

    private fun savePicture(bytes: ByteArray) {

        try {

            // The millisecond timestamp gives each saved picture a distinct file name.
            val timesaved = System.currentTimeMillis()
            val savename = "TUTORIALWING_$timesaved.jpg"
            // Written to the root of external storage; use closes the stream even when write
            // throws.
            FileOutputStream(File(Environment.getExternalStorageDirectory(), savename)).use { outStream ->
                outStream.write(bytes)
            }

            Toast.makeText(this@CallingActivity, "Picture Saved: $savename", Toast.LENGTH_LONG).show()

        } catch (e: FileNotFoundException) {
            // A failed save is only logged, and the toast is skipped because it comes after the
            // write.
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


    private fun askPermissions(permissions: Array<String>) {
        // Request code 100 is what onRequestPermissionsResult checks to match this request.
        ActivityCompat.requestPermissions(this, permissions, 100)
    }

    private fun showPermissionRationale(permissions: Array<String>) {
        // The positive button asks for the same permissions again; cancelling the dialog requests
        // nothing.
        val permissionRequestListener = { _: DialogInterface, _: Int ->
            askPermissions(permissions)
        }
        val dialog = AlertDialog.Builder(this)
            .setCancelable(true)
            .setTitle(".permission_required")
            .setMessage("permission_message")
            .setPositiveButton(android.R.string.yes, permissionRequestListener)
            .create()
        dialog.show()
    }

    @SuppressLint("SetTextI18n")
    private fun updateUi(state: Int) {
        // The label is lowercased and then capitalized, so a label such as RINGING shows as
        // Ringing, with the number on a second line.
        callInfo.text = "${CallStateLabels.labelOf(state).toLowerCase().capitalize()}\n$number"
        // contactName starts as "", so without a contact match the name view is set to an empty
        // string.
        if (contactName != null) {
            nameinfo.text = contactName.toString()
        }
        // The accept button shows only while ringing; hang-up shows while dialing, ringing or
        // active and is hidden in every other state.
        acceptcall.visibility = if (state == Call.STATE_RINGING) View.VISIBLE else View.GONE
        hangup.visibility =
            if (state in listOf(Call.STATE_DIALING, Call.STATE_RINGING, Call.STATE_ACTIVE)) {
                View.VISIBLE
            } else {
                View.GONE
            }

    }

    /**
     * Wrapper for [android.view.View.setVisibility] that uses a view according to its `viewId`.
     */
    private fun setViewVisibility(viewId: Int, visibility: Int) = findViewById<View>(viewId)!!.setVisibility(visibility)

    private fun checkPermissions(): Boolean {
        // Below Android M there is no runtime request, so the method returns true without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Retrieve the list of required permissions that haven't been granted yet.
            val missingPermissions =
                requiredPermissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
            if (missingPermissions.isNotEmpty()) {
                // Only the answer for the last missing permission decides whether the rationale is shown.
                var showRationale = false
                for (permission in missingPermissions) {
                    showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
                }
                val missingPermissionsArray = missingPermissions.toTypedArray()
                if (showRationale) {
                    showPermissionRationale(missingPermissionsArray)
                } else {
                    askPermissions(missingPermissionsArray)
                }
                // False means a request or rationale is pending, and onRequestPermissionsResult
                // sets up the preview later.
                return false
            }
        }
        return true
    }

    private fun releaseCamera() {
        // Expects camera to have been opened by openCamera; surfaceDestroyed calls this.
        camera!!.stopPreview()
        camera!!.release()
        camera = null
    }

    private fun restartPreview() {
        // Without a surface there is nothing to draw on, so the preview is left as it is.
        if (surfaceHolder!!.surface == null) {
            return
        }
        // The preview is stopped before the holder is reattached and started again afterwards,
        // even if setPreviewDisplay failed.
        camera!!.stopPreview()

        try {
            camera!!.setPreviewDisplay(surfaceHolder)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        camera!!.startPreview()
    }

    private fun onPreviewReady() {
    }

    // Shows [surfaceView] and registers for its surface callbacks, which open the camera preview.
    private fun setupPreview() {
        setViewVisibility(R.id.surfaceView, View.VISIBLE)
        // The holder is stored before the callback is added, because surfaceCreated calls
        // openCamera, which reads surfaceHolder.
        surfaceHolder = surfaceView!!.holder
        surfaceHolder!!.addCallback(this)
        onPreviewReady()
    }

    private fun openCamera() {
        // Opens the default back-facing camera; the 90-degree rotation suits a portrait screen.
        camera = Camera.open()
        camera!!.setDisplayOrientation(90)
        try {
            camera!!.setPreviewDisplay(surfaceHolder)
            camera!!.startPreview()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the call screen appear over the lock screen, wakes the display and keeps it on
        // during the call.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams
                .FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        setContentView(R.layout.activity_call)

        surfaceView = findViewById<SurfaceView>(R.id.surfaceView)
        // If permissions are missing, setupPreview waits for onRequestPermissionsResult.
        if (checkPermissions()) {
            setupPreview()
        }

        val settings = getSharedPreferences("PREFS", 0)
        // The value is read under the key "password" with a default of 0, so with no saved choice
        // the first animation is used.
        selectedBackground = settings.getInt("password", 0)

        val selected = selectedBackground
        // For example, 3 selects animarr[3], anim5; values other than 0 to 12 leave the layout's
        // own background.
        if (selected != null && selected in 0..11) {
            // The cast requires each animarr drawable to be an AnimationDrawable, and its frames
            // run only after start.
            rela.setBackgroundResource(animarr[selected])
            (rela.background as AnimationDrawable).start()
        } else if (selectedBackground == 12) {
            rela.setBackgroundResource(R.drawable.trans)
        }

        // Index 12 sits outside the 0 to 11 background range and is kept for the accept button.
        acceptcall.setBackgroundResource(animarr[12])
        (acceptcall.background as AnimationDrawable).start()
        myReceiver = CallStateReceiver()

        // For a handle such as tel:123 the scheme-specific part is 123; the intent must carry
        // data, as launch sets it.
        number = intent.data!!.schemeSpecificPart

        val filter = IntentFilter()
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        registerReceiver(myReceiver, filter)

        // The number is URI-encoded so characters such as + or # survive in the lookup path.
        val uri: Uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        val projection = arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME)
        val cursor: Cursor? = contentResolver.query(uri, projection, null, null, null)

        if (cursor != null) {
            // Only the first matching contact's name is used; with no match contactName stays "".
            if (cursor.moveToFirst())
                contactName = cursor.getString(0)
            cursor.close()
        }
    }

    /**
     * Taking a picture stops the camera preview, so the preview is restarted after saving.
     */
    override fun onPictureTaken(bytes: ByteArray, camera: android.hardware.Camera) {
        savePicture(bytes)
        restartPreview()
    }

    // Callback executed once the user grants all or denies the required permissions.
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Any single denial aborts, and an empty result array, as when the request is interrupted,
        // grants nothing. The preview is set up only when every permission is granted.
        if (requestCode == 100) {
            if (grantResults.isEmpty()) return
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "permission_warning", Toast.LENGTH_LONG).show()
                    return
                }
            }
            setupPreview()
        }
        // Reached only for other request codes or when every permission is granted, because a
        // denial or an empty result returns first.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Filled by the contact lookup in onCreate and read by updateUi.
     */
    private var contactName: String? = ""

    override fun onStart() {
        super.onStart()

        acceptcall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Once a state other than ringing arrives, updateUi hides this button.
                OngoingCall.answer()
                acceptcall.visibility == View.GONE

            }
        })

        hangup.setOnClickListener(HangupClickListener)

        // Every state emission redraws the labels and buttons.
        OngoingCall.state
            .subscribe(::updateUi)
            .addTo(disposables)
        // The one-second delay keeps the disconnected label on screen before finish, and
        // firstElement ends the chain after the first disconnect.
        OngoingCall.state
            .filter(CallEndedFilter)
            .delay(1, TimeUnit.SECONDS)
            .firstElement()
            .subscribe(Consumer<Int> {
                finish()
            })
            .addTo(disposables)

        OngoingCall.state
            .filter(CallEndedFilterAlt)
            .delay(1, TimeUnit.SECONDS)
            .firstElement()
            .subscribe(Consumer<Int> {
                finish()
            })
            .addTo(disposables)


    }

    override fun onStop() {
        super.onStop()

        // Clear disposes the current subscriptions but keeps the container usable for the next
        // onStart.
        disposables.clear()
    }

    override fun onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(myReceiver)
        super.onDestroy()
    }

    /**
     * As an inner class, its finish closes this activity; only the start of an outgoing call acts,
     * and both ended callbacks do nothing.
     */
    inner class CallStateReceiver : MyCallReceiver() {
        override fun onOutgoingCallStarted(ctx: Context, number: String, start: Date) {
            finish()
        }

        override fun onIncomingCallEnded(ctx: Context, number: String, start: Date, end: Date) {
        }

        override fun onOutgoingCallEnded(ctx: Context, number: String, start: Date, end: Date) {
        }
    }

    /**
     * The surface callbacks drive the camera: creation opens it, a change restarts the preview and
     * destruction releases it.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        restartPreview()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        openCamera()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        releaseCamera()
    }
}
