/*
 * Plays the host app around the SDK screens in Robolectric tests: start prepares the process, open
 * and openNext bring screens up, runUntil lets them work, and stop undoes it all. Shared state
 * lives in server and screens, both filled by start and open and emptied by stop, so every start
 * needs a matching stop. Tests read results back through the dialog helpers, the camera frame hook
 * and redPixels. redPixels counts pixels whose red exceeds 160 while green and blue stay under
 * 100.
 */
package com.garvorix.max_library

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.GarvoRixFileProvider
import org.opencv.android.CameraBridgeViewBase
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2
import org.opencv.core.Mat
import org.opencv.core.Scalar
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** Plays the host app under Robolectric: what an app does before and while it shows a screen. */
object Host {
    /**
     * Set only by start; stop, and the tests that read requests from it, need start to have run
     * first.
     */
    lateinit var server: StubServer
    /** Every screen opened, closed again by [stop]. */
    val screens = ArrayList<ActivityController<*>>()

    /** App start: the manifest's provider, the stub service, the SDK's settings and the granted permissions. */
    fun start(): StubServer {
        // Registers the file provider as the manifest would, so screens that use it find it.
        Robolectric.setupContentProvider(GarvoRixFileProvider::class.java)
        // Every base and upload URL the SDK uses is built from the stub server's url(), so no
        // request leaves the process.
        server = StubServer.start()
        val url = server.url()
        Api.API_BASE_URL = url
        Api.API_BASE_URL_2 = url
        Api.RECEIPT_BX_UPLOAD_URL = url + "invoice/app/reimbursement/upload_verify_result.json"
        Api.RECEIPT_MULTIPLE_UPLOAD_URL = url + "invoice/app/verify/upload_verify_result.json"
        Api.OSS_UPLOAD_URL = url + "oss/upload"
        Api.H5_PARAM_URL = url + "h5/param_url"
        // These are the values the tests expect on every OCR request. Tests may blank token or
        // outside_no afterwards to provoke refusals, and the next start resets them.
        GarvoRixMax.token = "host-token"
        GarvoRixMax.outside_no = "host-order-1"
        GarvoRixMax.platformNo = "host-platform"
        // Granting the permissions up front lets screens open the camera and storage without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return server
    }

    /**
     * setup runs the screen through create, start, resume and visible. The controller is kept in
     * screens so stop can destroy it later.
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get()

    /** After a test: closes the screens (which stops their cameras), forgets the listeners, stops the service. */
    fun stop() {
        // runCatching keeps one screen that fails to close from stopping the others from closing.
        screens.forEach { runCatching { it.pause().stop().destroy() } }
        screens.clear()
        // The listeners sit in static GarvoRixMax fields and would outlast the test unless nulled
        // here; mVRC is cleared along with them.
        GarvoRixMax.apply {
            idcard = null; bankCardLinstener = null; bankOcrLinstener = null; carPlateLinstener = null; carDriver = null
            carDriving = null; carCertificateLinstener = null; receiptLinstener = null; receiptBXLinstener = null
            receiptMultipleLinstener = null; businessLicenseLinstener = null; aiFountImgLinstener = null
            liveListener = null; authentication = null; mVRC = null
        }
        server.stop()
    }

    /** The screen the last one started, opened as Android would. */
    fun openNext(): Activity {
        // Takes and consumes the most recent startActivity intent. If nothing was started, or the
        // intent has no component, this throws.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Runs the main looper, and its clock, until [done] holds or [seconds] of real time pass. */
    fun runUntil(seconds: Int = 40, done: () -> Boolean): Boolean {
        // The deadline is real wall-clock time, while each pass advances the looper's clock by 50
        // ms. The 10 ms sleep gives other threads time to post back. done is checked after each
        // idle pass, so a condition that already holds still costs one pass.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    fun tap(activity: Activity, id: Int) {
        // performClick runs the view's click listener directly; an id that is missing from the
        // layout throws.
        activity.findViewById<View>(id).performClick()
    }

    /** The latest dialog shown, if it is still showing. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Both dialog helpers use !!, so they throw when no dialog is showing.
     */
    fun dialogText(id: Int): String = dialog()!!.findViewById<TextView>(id).text.toString()

    fun tapDialog(id: Int) {
        dialog()!!.findViewById<View>(id).performClick()
    }

    /** The listener a screen gave its camera view. */
    fun frameListener(camera: CameraBridgeViewBase): CvCameraViewListener2 =
        CameraBridgeViewBase::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(camera) as CvCameraViewListener2

    /** As a camera does with its buffer: once the screen's listener has returned a frame, it is refilled with a red one. */
    fun refillFramesAfterUse(camera: CameraBridgeViewBase) {
        // The screen's own listener is read by reflection from the private mListener field.
        val screen = frameListener(camera)
        // Every callback is delegated to the screen's listener. Only after onCameraFrame returns
        // is that same frame's rgba Mat painted red, so a screen that kept the Mat rather than a
        // copy would save red pixels.
        camera.setCvCameraViewListener(object : CvCameraViewListener2 by screen {
            override fun onCameraFrame(frame: CameraBridgeViewBase.CvCameraViewFrame): Mat =
                screen.onCameraFrame(frame).also { frame.rgba().setTo(Scalar(255.0, 0.0, 0.0, 255.0)) }
        })
    }

    /** How many pixels of the picture at [path] are red. */
    fun redPixels(path: String) = BitmapFactory.decodeFile(path).let { b ->
        IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
            .count { Color.red(it) > 160 && Color.green(it) < 100 && Color.blue(it) < 100 }
    }

    /** kB of memory the process holds. */
    fun rssKb() = File("/proc/self/status").readLines().first { it.startsWith("VmRSS:") }.split(Regex("\\s+"))[1].toLong()
}
