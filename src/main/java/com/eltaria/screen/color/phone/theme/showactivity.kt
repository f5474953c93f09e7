/*
 * Shows an animated background chosen by the launching intent's "bg" index next to an animated
 * accept-call image, and a tick button stores that index in shared preferences. It also runs a
 * camera preview in surfaceView1 once the camera and storage permissions are held. onCreate either
 * starts the surface setup at once or requests the missing permissions under code 100, and the
 * result handler then runs the same setup. The surface callbacks drive the camera: creation opens
 * it, each change restarts the preview, and destruction releases it.
 */
package com.eltaria.screen.color.phone.theme

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Registers itself as the holder's callback, so the surface lifecycle events below reach this
 * activity, and it receives captured JPEG bytes through onPictureTaken.
 */
class showactivity : AppCompatActivity(), SurfaceHolder.Callback, Camera.PictureCallback {
    private var surfaceView: SurfaceView? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var camera: Camera? = null

    // Background animation
    var bgIndex: Int? = null
        /**
         * Outside code can read it but not set it; onCreate sets it from the "bg" extra, and the
         * tick button saves it.
         */
        private set

    /**
     * All of these are checked on every onCreate, and any missing ones are requested together in
     * one batch.
     */
    private val requiredPermissions: Array<String> = arrayOf(
        "android.permission.CAMERA",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    /**
     * Entries 0 to 11 are the selectable backgrounds, so bg=3 shows anim5, and entry 12 is
     * reserved for the accept-call view. Every entry must be an animation-list drawable, because
     * onCreate casts each background to AnimationDrawable.
     */
    private val animationFrames: Array<Int> = arrayOf(
        R.drawable.anim2,
        R.drawable.anim3,
        R.drawable.anim4,
        R.drawable.anim5,
        R.drawable.anim6,
        R.drawable.anim7,
        R.drawable.anim8,
        R.drawable.anim9,
        R.drawable.animc1,
        R.drawable.animc2,
        R.drawable.animc3,
        R.drawable.animc4,
        R.drawable.acc
    )

    private fun setViewVisibility(viewId: Int, visibility: Int) {
        val view = findViewById<View>(viewId)
        view.visibility = visibility
    }

    /**
     * The millisecond timestamp keeps successive captures from overwriting each other; failures
     * only print a stack trace, and the toast appears only after a successful write.
     */
    private fun savePicture(bytes: ByteArray) {
        try {
            val fileName = "TUTORIALWING_" + System.currentTimeMillis() + ".jpg"
            val file = File(Environment.getExternalStorageDirectory(), fileName)
            // use closes the stream even when write throws.
            FileOutputStream(file).use { outputstream ->
                outputstream.write(bytes)
            }

            Toast.makeText(this, "Picture Saved: " + fileName, Toast.LENGTH_LONG).show()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun requestPermissions(permissions: Array<String>) {
        // Code 100 must match the branch in onRequestPermissionsResult, or the surface setup never
        // runs after a grant.
        ActivityCompat.requestPermissions(this, permissions, 100)
    }

    private fun showPermissionRationale(permissions: Array<String>) {
        val alertBuilder = AlertDialog.Builder(this)
        alertBuilder.setCancelable(true)
        alertBuilder.setTitle(".permission_required")
        alertBuilder.setMessage("permission_message")
        alertBuilder.setPositiveButton(
            android.R.string.yes,
            DialogInterface.OnClickListener { dialog, which -> requestPermissions(permissions) })
        val alert: AlertDialog = alertBuilder.create()
        alert.show()
    }

    /**
     * Returns true at once below API 23. Otherwise a missing permission gives false and starts an
     * asynchronous request, so the caller must wait for onRequestPermissionsResult before setting
     * up the surface.
     */
    private fun checkPermissions(): Boolean {
        var allowed = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionsNotGranted: MutableList<String> = ArrayList<String>()
            for (permission in requiredPermissions) {
                if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    permissionsNotGranted.add(permission)
                }
            }

            if (permissionsNotGranted.size > 0) {
                allowed = false

                var shouldShowAlert = false
                for (permission in permissionsNotGranted) {
                    // Each pass overwrites the flag, so the last missing permission alone decides
                    // whether the rationale dialog appears.
                    shouldShowAlert =
                        ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
                }

                val array = permissionsNotGranted.toTypedArray()
                if (shouldShowAlert) {
                    showPermissionRationale(array)
                } else {
                    requestPermissions(array)
                }
            }
        }

        return allowed
    }

    private fun setupSurface() {
        setViewVisibility(R.id.surfaceView1, View.VISIBLE)

        surfaceHolder = surfaceView!!.holder
        // Adding the callback before the surface exists lets surfaceCreated open the camera;
        // surfaceView must already be assigned, as onCreate does first.
        surfaceHolder!!.addCallback(this)

        onCameraReady()
    }

    /**
     * Repeats setupSurface's steps; it is reached from the permission result instead of from
     * onCreate.
     */
    private fun setupSurfaceAfterGrant() {
        setViewVisibility(R.id.surfaceView1, View.VISIBLE)

        surfaceHolder = surfaceView!!.holder
        surfaceHolder!!.addCallback(this)

        onCameraReady()
    }

    private fun onCameraReady() {
    }

    private fun openCamera() {
        camera = Camera.open()
        // Rotates the preview by 90 degrees; if setPreviewDisplay throws, the camera stays open
        // without a preview.
        camera!!.setDisplayOrientation(90)
        try {
            camera!!.setPreviewDisplay(surfaceHolder)
            camera!!.startPreview()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun releaseCamera() {
        // The preview is stopped before release, and nulling the field means only a new
        // surfaceCreated can reopen the camera.
        camera!!.stopPreview()
        camera!!.release()
        camera = null
    }

    private fun restartPreview() {
        // Runs after each surface change and after a capture, and it skips all work when there is
        // no surface to bind.
        if (surfaceHolder!!.surface == null) {
            // preview surface does not exist
            return
        }

        // stop preview before making changes

        camera!!.stopPreview()

        // start preview again on the current surface
        try {
            camera!!.setPreviewDisplay(surfaceHolder)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Runs even when rebinding failed above.
        camera!!.startPreview()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_showactivity)
        surfaceView = findViewById(R.id.surfaceView1)

        // When this is false, the surface setup waits for the permission result; the animations
        // below start either way.
        if (checkPermissions()) {
            setupSurface()
        }
        // A missing extra gives 0; a value above 12 would throw at the array lookup.
        this.bgIndex = intent.getIntExtra("bg", 0)
        val imageView = findViewById<ImageView>(R.id.imv)
        imageView.setBackgroundResource(
            animationFrames[bgIndex!!]
        )
        val animation = imageView.background as AnimationDrawable
        animation.start()
        val answerCall = findViewById<ImageView>(R.id.acceptcalla)
        // Always uses entry 12, whatever bg was.
        answerCall.setBackgroundResource(animationFrames[12])
        val answerCallBackground = answerCall.background as AnimationDrawable
        answerCallBackground.start()
        findViewById<Button>(R.id.tick)
            .setOnClickListener(View.OnClickListener { v: View? ->
                val mode: String
                // The copy into a local val lets the null checks below smart-cast.
                val bgIndex = this@showactivity.bgIndex
                if (bgIndex == 0) {
                    // Index 0 stores 0 directly here, and the range check further down skips it.
                    val editor = getSharedPreferences("PREFS", 0).edit()
                    editor.putInt("password", 0)
                    editor.apply()
                    mode = "Background set successfully"
                } else {
                    // only indexes 1..11 are stored
                    if (bgIndex == null || bgIndex < 1 || bgIndex > 11) {
                        return@OnClickListener
                    }
                    // For example, bg=9 gives "Animation set successfully", while bg=5 gives
                    // "Background set successfully".
                    mode = if (bgIndex > 7) {
                        "Animation set successfully"
                    } else {
                        "Background set successfully"
                    }
                }
                // Saves 1 to 11 under "password" in the private "PREFS" file, so bg=9 stores 9.
                if (bgIndex != null && bgIndex <= 11 && bgIndex >= 1) {
                    val editor = getSharedPreferences("PREFS", 0).edit()
                    editor.putInt("password", bgIndex)
                    editor.apply()
                }
                Toast.makeText(applicationContext, mode, Toast.LENGTH_SHORT).show()
            })
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Clears only the image drawable; the animated background set with setBackgroundResource
        // is left as it is.
        findViewById<ImageView>(R.id.imv).setImageDrawable(null)
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // The holder reports creation before any change, so camera is already open here.
        restartPreview()
    }

    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        openCamera()
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        releaseCamera()
    }

    override fun onPictureTaken(bytes: ByteArray, camera: Camera) {
        // The picture is saved first, and the preview is then rebound and restarted.
        savePicture(bytes)
        restartPreview()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // Other request codes skip this branch and reach only the super call.
        when (requestCode) {
            100 -> {
                // An empty result array, as when the request is interrupted, grants nothing.
                if (grantResults.isEmpty()) return
                for (result in grantResults) {
                    // A single denial shows the warning and leaves the surface setup undone.
                    if (result == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, "permission_warning", Toast.LENGTH_LONG).show()
                        return
                    }
                }
                // Permission granted
                setupSurfaceAfterGrant()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
