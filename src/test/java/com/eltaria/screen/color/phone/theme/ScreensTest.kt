/*
 * Robolectric tests of the screens outside a call. START asks for permissions and writes a
 * background index under the "password" key of PREFS. animationset opens showactivity with an
 * index in its "bg" extra, and showactivity stores that index, shows a camera preview once camera
 * and storage are granted, and saves pictures. Checks read back shared preferences, toasts and
 * started intents; only the camera is read by reflection.
 */
package com.eltaria.screen.color.phone.theme

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Environment
import android.telecom.TelecomManager
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * Mode 0 is MODE_PRIVATE; this is the PREFS file whose "password" value the call screen reads
     * for its background.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", 0)

    private fun showactivity(bg: Int) = Robolectric.buildActivity(
        showactivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), showactivity::class.java).putExtra("bg", bg)
    ).setup().get()

    /** With camera and storage granted, the preview's surface is created as Android would. */
    private fun previewingScreen(): showactivity {
        // The permissions are granted before the activity is set up, so the screen finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = showactivity(2)
        screen.surfaceCreated(screen.findViewById<SurfaceView>(R.id.surfaceView1).holder)
        return screen
    }

    @Test
    fun startAsksForPermissionsAndClosesWhenTheFirstIsDenied() {
        val start = Robolectric.buildActivity(START::class.java).setup().get()
        val request = shadowOf(start).lastRequestedPermission
        // START asks with request code 1 for five permissions in this order, and only the first
        // result, CALL_PHONE, decides whether it closes.
        assertEquals(1, request.requestCode)
        assertArrayEquals(
            arrayOf(
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            request.requestedPermissions
        )

        // A later denial alone does not close it
        val granted = PackageManager.PERMISSION_GRANTED
        val denied = PackageManager.PERMISSION_DENIED
        // Denying the second entry, CAMERA, leaves the screen open.
        start.onRequestPermissionsResult(1, request.requestedPermissions, intArrayOf(granted, denied, granted, granted, granted))
        assertFalse(start.isFinishing)

        // Denying CALL_PHONE at index 0 shows the toast and finishes the screen.
        start.onRequestPermissionsResult(1, request.requestedPermissions, intArrayOf(denied, granted, granted, granted, granted))
        assertEquals("You cannot proceed ...Please Allow Permissions", ShadowToast.getTextOfLatestToast())
        assertTrue(start.isFinishing)
    }

    @Test
    fun setBackgroundAsksToBeDefaultDialerOnlyWhenNotAndOpensThePicker() {
        val start = Robolectric.buildActivity(START::class.java).setup().get()
        val screen = shadowOf(start)
        screen.clearNextStartedActivities()

        // Robolectric hands back the last started activity first
        start.findViewById<Button>(R.id.setba).performClick()
        // The picker is started after the default-dialer prompt, so it comes out first and the
        // prompt comes next.
        assertEquals(animationset::class.java.name, screen.nextStartedActivity.component!!.className)
        val prompt = screen.nextStartedActivity
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, prompt.action)
        assertEquals(start.packageName, prompt.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME))

        // Once the app is the default dialer, the same click starts only the picker, so nothing
        // follows it.
        shadowOf(start.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(start.packageName)
        start.findViewById<Button>(R.id.setba).performClick()
        assertEquals(animationset::class.java.name, screen.nextStartedActivity.component!!.className)
        assertNull(screen.nextStartedActivity)
    }

    @Test
    fun transparentStoresTwelve() {
        val start = Robolectric.buildActivity(START::class.java).setup().get()

        start.findViewById<Button>(R.id.transb).performClick()

        // The transparent choice still prompts for the dialer role and stores 12, the value the
        // call screen maps to the trans drawable.
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, shadowOf(start).nextStartedActivity.action)
        assertEquals(12, prefs().getInt("password", -1))
        assertEquals("Transparent call set successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pickerButtonOpensItsIndexAndBackCloses() {
        val picker = Robolectric.buildActivity(animationset::class.java).setup().get()

        // Button b771 opens showactivity with index 8 in its bg extra.
        picker.findViewById<Button>(R.id.b771).performClick()
        val opened = shadowOf(picker).nextStartedActivity
        assertEquals(showactivity::class.java.name, opened.component!!.className)
        assertEquals(8, opened.getIntExtra("bg", -1))

        picker.onBackPressed()
        assertTrue(picker.isFinishing)
    }

    @Test
    fun tickStoresTheIndexWithItsMessage() {
        // Indexes 0 and 5 give the background message and 9 gives the animation one; each index is
        // stored under password as it is.
        for ((bg, message) in listOf(0 to "Background set successfully", 5 to "Background set successfully", 9 to "Animation set successfully")) {
            showactivity(bg).findViewById<Button>(R.id.tick).performClick()
            assertEquals(bg, prefs().getInt("password", -1))
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun previewNeedsCameraAndStorage() {
        val denied = showactivity(2)
        val request = shadowOf(denied).lastRequestedPermission
        // showactivity uses request code 100, unlike START's code of 1.
        assertEquals(100, request.requestCode)
        assertEquals(View.GONE, denied.findViewById<View>(R.id.surfaceView1).visibility)
        // An interrupted request answers with no results, which grants nothing
        denied.onRequestPermissionsResult(100, arrayOf(), intArrayOf())
        assertEquals(View.GONE, denied.findViewById<View>(R.id.surfaceView1).visibility)
        // A single denial ends with the permission_warning toast, and the surface stays hidden.
        denied.onRequestPermissionsResult(100, arrayOf<String?>(*request.requestedPermissions), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("permission_warning", ShadowToast.getTextOfLatestToast())

        val screen = previewingScreen()
        val surface = screen.findViewById<SurfaceView>(R.id.surfaceView1)
        assertEquals(View.VISIBLE, surface.visibility)
        // camera is a private field read by name, so renaming it breaks these checks.
        val camera = shadowOf(ReflectionHelpers.getField<Camera>(screen, "camera"))
        assertTrue(camera.isPreviewing)
        // Destroying the surface must release the camera.
        screen.surfaceDestroyed(surface.holder)
        assertTrue(camera.isReleased)
    }

    @Test
    fun pictureIsSaved() {
        val screen = previewingScreen()
        val camera = ReflectionHelpers.getField<Camera>(screen, "camera")

        // The callback is invoked directly with three known bytes, which must reach the file
        // unchanged.
        screen.onPictureTaken(byteArrayOf(1, 2, 3), camera)

        // The text after the prefix is the file name under external storage. The bytes must match
        // exactly, and the preview must be running again afterwards.
        val name = ShadowToast.getTextOfLatestToast().removePrefix("Picture Saved: ")
        assertArrayEquals(byteArrayOf(1, 2, 3), File(Environment.getExternalStorageDirectory(), name).readBytes())
        assertTrue(shadowOf(camera).isPreviewing)
    }
}
