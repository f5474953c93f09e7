/*
 * Resolves the manifest's launcher activity through the package manager instead of naming it,
 * builds it with the launch intent, and checks that its oneone button starts START. Renaming the
 * launcher activity keeps the test valid; changing that button or its target makes it fail.
 */
package com.eltaria.screen.color.phone.theme

import android.app.Activity
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as Android's launcher would: the MAIN/LAUNCHER activity of the manifest.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherActivityOpensStart() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()

        activity.findViewById<Button>(R.id.oneone).performClick()

        assertEquals(START::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
