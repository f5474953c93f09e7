/*
 * Stand-in for the views that the kotlin-android-extensions plugin would give CallingActivity from
 * layout activity_call: that plugin is built for Gradle's compiler and kotlin-maven-plugin refuses it.
 */
package kotlinx.android.synthetic.main.activity_call

import android.app.Activity
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.eltaria.screen.color.phone.theme.R

/**
 * Each read calls findViewById again, whereas the plugin caches found views per activity.
 */
val Activity.rela: RelativeLayout get() = findViewById(R.id.rela)
val Activity.callInfo: TextView get() = findViewById(R.id.callInfo)
val Activity.nameinfo: TextView get() = findViewById(R.id.nameinfo)
val Activity.acceptcall: Button get() = findViewById(R.id.acceptcall)
val Activity.hangup: Button get() = findViewById(R.id.hangup)
