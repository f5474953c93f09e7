/*
 * Robolectric tests that drive the call screen end to end. A CallService is built and bound, calls
 * are pushed through its IInCallService binder as ParcelableCalls, and a proxy adapter records
 * which telecom methods the app invokes. ringingCallScreen adds a ringing call, takes the activity
 * the service started and sets it up; the tests then push state updates, click buttons and check
 * views. RxJava's computation scheduler is replaced by a TestScheduler, so timed work runs only
 * when a test advances time. The contacts authority is served by a provider that knows one number.
 */
package com.eltaria.screen.color.phone.theme

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.telecom.Call
import android.telecom.InCallService
import android.telecom.ParcelableCall
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.android.internal.telecom.IInCallAdapter
import com.android.internal.telecom.IInCallService
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

/**
 * Calls come in as Android's telecom hands them on: through the binder of the app's in-call service.
 */
@RunWith(RobolectricTestRunner::class)
class CallTest {

    /** The contacts provider, with one contact. */
    class Contacts : ContentProvider() {
        /**
         * Answers with the requested columns and the single row "Ada" only when the URI's last
         * segment is 5551234, the number every test call uses; other numbers get an empty cursor.
         * The row has one value, so the projection must name exactly one column, or MatrixCursor
         * rejects the row.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(projection).apply { if (uri.lastPathSegment == "5551234") addRow(arrayOf("Ada")) }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()
    private val clock = TestScheduler()
    /** What the app asked telecom to do. */
    private val telecomRequests = mutableListOf<String>()
    private lateinit var telecom: IInCallService
    private var calls = 0
    private lateinit var screenController: ActivityController<CallingActivity>

    @Before
    fun setUp() {
        // Every use of the computation scheduler now goes through clock, so its timers fire only
        // on advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val service = Robolectric.buildService(CallService::class.java).create().get()
        // onBind with the InCallService action returns the binder telecom talks to, which lets the
        // test call addCall and updateCall as the system would.
        telecom = service.onBind(Intent(InCallService.SERVICE_INTERFACE)) as IInCallService
        // Every request the app makes to telecom appends the method's name and returns null, so
        // tapping answer records "answerCall".
        telecom.setInCallAdapter(Proxy.newProxyInstance(IInCallAdapter::class.java.classLoader, arrayOf(IInCallAdapter::class.java)) { _, method, _ ->
            telecomRequests += method.name
            null
        } as IInCallAdapter)
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Ids are "call" plus the counter; after one ringingCallScreen the counter is 1, so updateCall
     * sends id call1 and updates the call just added.
     */
    private fun call(state: Int) = ParcelableCall.ParcelableCallBuilder().setId("call$calls").setState(state)
        .setHandle(Uri.parse("tel:5551234")).setChildCallIds(listOf()).setConferenceableCallIds(listOf())
        .setCannedSmsResponses(listOf()).createParcelableCall()

    private fun updateCall(state: Int) {
        telecom.updateCall(call(state))
        // The service handles binder calls on the main looper, so the looper is idled to run them,
        // and the callbacks they trigger, before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A ringing call is added; the screen the app opens for it is started. */
    private fun ringingCallScreen(): CallingActivity {
        calls++
        telecom.addCall(call(Call.STATE_RINGING))
        shadowOf(Looper.getMainLooper()).idle()
        // The intent the service launched is read back and used to build the screen, so the
        // activity gets the same extras the app gave it.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(CallingActivity::class.java.name, opened.component!!.className)
        screenController = Robolectric.buildActivity(CallingActivity::class.java, opened).setup()
        return screenController.get()
    }

    /**
     * The state appears as "Ringing", with the number on a second line, and the name comes from
     * the Contacts provider's row.
     */
    @Test
    fun ringingCallShowsStateNumberAndContactName() {
        val screen = ringingCallScreen()

        assertEquals("Ringing\n5551234", screen.findViewById<TextView>(R.id.callInfo).text.toString())
        assertEquals("Ada", screen.findViewById<TextView>(R.id.nameinfo).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.acceptcall).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.hangup).visibility)
    }

    @Test
    fun answerAnswersAndHangUpDisconnects() {
        val screen = ringingCallScreen()

        screen.findViewById<View>(R.id.acceptcall).performClick()
        // The click only asks telecom; the screen changes only once the ACTIVE update is pushed
        // back through the binder.
        assertEquals(listOf("answerCall"), telecomRequests)
        updateCall(Call.STATE_ACTIVE)
        assertEquals("Active\n5551234", screen.findViewById<TextView>(R.id.callInfo).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.acceptcall).visibility)

        screen.findViewById<View>(R.id.hangup).performClick()
        assertEquals(listOf("answerCall", "disconnectCall"), telecomRequests)
    }

    @Test
    fun disconnectedCallClosesTheScreenOneSecondLater() {
        val screen = ringingCallScreen()

        updateCall(Call.STATE_DISCONNECTED)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.hangup).visibility)
        // The screen is still open at 999 ms and finishes at 1000 ms, so the close is delayed
        // exactly one second on the test clock.
        clock.advanceTimeBy(999, TimeUnit.MILLISECONDS)
        assertFalse(screen.isFinishing)
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS)
        assertTrue(screen.isFinishing)

        // Destroying the activity must also unregister its CallStateReceiver.
        screenController.pause().stop().destroy()
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is CallingActivity.CallStateReceiver })
    }

    @Test
    fun previewIsSetUpOnlyWhenCameraAndStorageAreGranted() {
        val screen = ringingCallScreen()
        // The screen requests its permissions as it starts; that request's permission list is
        // reused below to grant both.
        val request = shadowOf(screen).lastRequestedPermission
        val surface = screen.findViewById<View>(R.id.surfaceView)

        // An interrupted request answers with no results, which grants nothing
        screen.onRequestPermissionsResult(100, arrayOf(), intArrayOf())
        assertEquals(View.GONE, surface.visibility)
        val granted = PackageManager.PERMISSION_GRANTED
        screen.onRequestPermissionsResult(100, request.requestedPermissions, intArrayOf(granted, granted))
        assertEquals(View.VISIBLE, surface.visibility)
    }

    @Test
    fun backgroundFollowsTheStoredChoice() {
        val prefs = app.getSharedPreferences("PREFS", 0)
        // Stored value 3 selects anim5 and starts the animation; value 12 selects the trans
        // drawable.
        prefs.edit().putInt("password", 3).commit()
        val animated = ringingCallScreen().findViewById<View>(R.id.rela).background
        assertEquals(R.drawable.anim5, shadowOf(animated).createdFromResId)
        assertTrue((animated as AnimationDrawable).isRunning)

        prefs.edit().putInt("password", 12).commit()
        val transparent = ringingCallScreen().findViewById<View>(R.id.rela).background
        assertEquals(R.drawable.trans, shadowOf(transparent).createdFromResId)
    }

    @Test
    fun outgoingCallStartingClosesTheScreen() {
        val screen = ringingCallScreen()
        fun phoneState(state: String) {
            app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state))
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Answering a ringing call is not an outgoing call
        phoneState(TelephonyManager.EXTRA_STATE_RINGING)
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertFalse(screen.isFinishing)

        // Idle then off-hook with no ringing between them counts as a new outgoing call, which
        // must close the screen.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE)
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertTrue(screen.isFinishing)
    }
}
