/*
 * Robolectric tests for the library's start-up, its HTTP client, a screen's countdown and
 * teardown, model downloads, asset copies and the camera permission flow. setUp takes a StubServer
 * from Host.start() for every test and tearDown stops it. Tests that must see the raw request, or
 * need a failing or held answer, also run their own Recorder, an HttpServer on a free loopback
 * port, and stop it in finally. Answers collects what a request's callback receives and flags any
 * delivery off the main looper. Asynchronous results are awaited through Host.runUntil, while
 * timers are stepped exactly by advancing the main looper's clock with idle().
 */
package com.garvorix.max_library

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.bean.ModelDataBean
import com.garvorix.max_library.business_license.BusinessLicenseActivity
import com.garvorix.max_library.businessconnect.BusinessConnectActivity
import com.garvorix.max_library.idverifyFromh5.IdInputInfoActivity
import com.garvorix.max_library.util.GetJsonDataUtils
import com.garvorix.max_library.util.HttpClientUtils
import com.garvorix.max_library.util.ModelDownLoadHelper
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.JavaCameraView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SetupTest {
    /**
     * Replaced before every test; only the model test reads it, building its download URL from
     * url().
     */
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = Host.start()
    }

    @After
    fun tearDown() = Host.stop()

    /** Records each request's Content-Type and body; /fail answers 500, /slow waits for [release]. */
    private class Recorder {
        class Hit(val type: String?, val body: ByteArray)

        // Keyed by path, so a second request to the same path replaces the first; handlers run on
        // pool threads, hence the concurrent map.
        val hits = java.util.concurrent.ConcurrentHashMap<String, Hit>()
        // The /slow handler blocks on this for up to 30 s; stop() counts it down so a handler
        // still waiting is freed before the server goes.
        val release = CountDownLatch(1)
        // Written on a pool thread and polled by the test, hence volatile; it is set in finally so
        // it turns true even when writing the answer fails.
        @Volatile var slowDone = false
        // A cached pool lets a held /slow request block one thread while other requests are still
        // answered.
        private val pool = Executors.newCachedThreadPool()
        // Port 0 lets the system pick a free port, which url reads back; backlog 0 takes the
        // system default.
        val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = pool
            createContext("/") { ex ->
                val path = ex.requestURI.path
                // The body is read in full before answering, so it holds exactly the bytes the
                // client sent.
                hits[path] = Hit(ex.requestHeaders.getFirst("Content-Type"), ex.requestBody.readBytes())
                // An IOException, such as the caller having closed the connection before the
                // answer, is swallowed so the handler still reaches finally.
                try {
                    if (path == "/slow") release.await(30, TimeUnit.SECONDS)
                    // Tests match callbacks against this text, e.g. a request to /multi must
                    // report "ok:answer /multi".
                    val out = "answer $path".toByteArray()
                    ex.sendResponseHeaders(if (path == "/fail") 500 else 200, out.size.toLong())
                    ex.responseBody.use { it.write(out) }
                } catch (e: IOException) {
                } finally {
                    if (path == "/slow") slowDone = true
                }
            }
            start()
        }
        val url = "http://127.0.0.1:${http.address.port}"
        // Releasing first ends any held /slow handler; stop(0) then closes with no grace period,
        // and shutdownNow interrupts whatever still runs.
        fun stop() { release.countDown(); http.stop(0); pool.shutdownNow() }
    }

    /** What a request's callback received, and whether every delivery came on the main thread. */
    private class Answers : HttpClientUtils.OnRequestCallBack {
        val got = CopyOnWriteArrayList<String>()
        @Volatile var offMain = false
        override fun onSuccess(json: String?) = note("ok:$json")
        override fun onError(errorMsg: String?) = note("error:$errorMsg")
        private fun note(s: String) {
            // Sticky: a single delivery off the main looper keeps offMain true for the rest of the
            // test.
            if (Looper.myLooper() != Looper.getMainLooper()) offMain = true
            got += s
        }
    }

    /**
     * Moves the main looper's clock forward by ms and runs the tasks that fall due, so countdown
     * ticks are checked without real waiting.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun appStartAdaptsScreensAndStartsThemFromTheApplication() {
        assertSame(app, GarvoRixMax.application)
        GarvoRixMax.startIdVerify()
        val intent = shadowOf(app).peekNextStartedActivity()
        // Starting an activity from the application context rather than an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val screen = Host.openNext()
        assertTrue(screen is IdInputInfoActivity)
        // AutoSize: the design width (360 dp in the manifest) fills the screen's width
        val m = screen.resources.displayMetrics
        // Using the shorter side keeps the check independent of orientation; e.g. a 1080 px short
        // side must give density 3.0.
        assertEquals(minOf(m.widthPixels, m.heightPixels) / 360f, m.density, 0.001f)
    }

    @Test
    fun requestsCarryTheBodyTheirCallerBuilt() {
        val rec = Recorder()
        try {
            val img = File(app.cacheDir, "pic.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, 0, 13, 10, 45, 45, 7)) }
            val multi = Answers().also {
                // The caller sets multipart/form-data without a boundary; the checks below need
                // the library to add one.
                HttpClientUtils().post("${rec.url}/multi").setHead("Content-Type", "multipart/form-data")
                    .setHead("token", "t1").addParameter("serviceName", "bankcard_ocr").addFile("image", img)
                    .setCallBack(it).build()
            }
            val form = Answers().also {
                HttpClientUtils().post("${rec.url}/form")
                    .setHead("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .addParameter("name", "张 三&x=1").addParameter(mapOf("productCode" to "idcard_api_v3"))
                    .setCallBack(it).build()
            }
            // The '+' and '=' would change if the body were form-encoded, so the exact-text check
            // below catches any re-encoding.
            val rawText = "{\"name\":\"张三\",\"sign\":\"a+b=\"}"
            val raw = Answers().also {
                // Header names are case-insensitive in HTTP, so this spelling must still arrive as
                // the Content-Type checked below.
                HttpClientUtils().post("${rec.url}/raw").setHead("Content-type", "application/json;charset=UTF-8")
                    .addRawData(rawText).setCallBack(it).build()
            }
            // The three requests run at once; this waits until each has had an answer.
            assertTrue(Host.runUntil(60) { listOf(multi, form, raw).all { it.got.isNotEmpty() } })
            for ((a, path) in listOf(multi to "/multi", form to "/form", raw to "/raw")) {
                assertEquals(listOf("ok:answer $path"), a.got)
                assertFalse(a.offMain)
            }

            // multipart: its own boundary in the header, the parts split by it
            val m = rec.hits["/multi"]!!
            // Fails unless the library appended "; boundary=…" to the type it was given; the
            // captured token is the delimiter used below.
            val boundary = Regex("^multipart/form-data; *boundary=(\\S+)$").find(m.type!!)!!.groupValues[1]
            // ISO-8859-1 maps each byte to one char and back, so the binary file part survives the
            // round trip compared below.
            val body = String(m.body, Charsets.ISO_8859_1)
            assertTrue(body.endsWith("--$boundary--\r\n"))
            // Splitting on the delimiter leaves a preamble and the closing "--\r\n" piece, which
            // hold no blank line and are dropped; each part's name comes from its headers, and its
            // value is what follows the blank line minus the CRLF before the next delimiter.
            val parts = body.split("--$boundary").filter { it.contains("\r\n\r\n") }.associate { part ->
                val head = part.substringBefore("\r\n\r\n")
                Regex("name=\"([^\"]*)\"").find(head)!!.groupValues[1] to part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            }
            assertEquals("bankcard_ocr", parts["serviceName"])
            assertArrayEquals(img.readBytes(), parts["image"]!!.toByteArray(Charsets.ISO_8859_1))

            // urlencoded form
            val f = rec.hits["/form"]!!
            assertTrue(f.type!!.startsWith("application/x-www-form-urlencoded"))
            // The split on raw '&' comes before decoding, so an unencoded '&' in a value would
            // break the map comparison, e.g. "x=1" turning up as its own field.
            val fields = String(f.body).split("&").associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            assertEquals(mapOf("name" to "张 三&x=1", "productCode" to "idcard_api_v3"), fields)

            // raw body, sent as given with the caller's type
            assertEquals("application/json;charset=UTF-8", rec.hits["/raw"]!!.type)
            assertEquals(rawText, String(rec.hits["/raw"]!!.body, Charsets.UTF_8))
        } finally {
            rec.stop()
        }
    }

    @Test
    fun failuresReachOnErrorOnTheMainThread() {
        val rec = Recorder()
        // Binds a free loopback port and closes it at once, so nothing listens there and the
        // connection is refused.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        try {
            val refused = Answers().also {
                HttpClientUtils().post("http://127.0.0.1:$closedPort/x").addParameter("a", "1").setCallBack(it).build()
            }
            val status = Answers().also {
                HttpClientUtils().post("${rec.url}/fail").addParameter("a", "1").setCallBack(it).build()
            }
            assertTrue(Host.runUntil(60) { refused.got.isNotEmpty() && status.got.isNotEmpty() })
            for (a in listOf(refused, status)) {
                assertEquals(1, a.got.size)
                // The error text must be present, not null; it doubles as the assertion message.
                assertTrue(a.got[0], a.got[0].startsWith("error:") && a.got[0] != "error:null")
                assertFalse(a.offMain)
            }
            assertTrue(status.got[0].contains("500"))
        } finally {
            rec.stop()
        }
    }

    @Test
    fun countdownTicksEverySecondAndDestroyStopsTimersAndTrackedRequests() {
        val rec = Recorder()
        try {
            val screen = Robolectric.buildActivity(BusinessConnectActivity::class.java).setup()
            val act = screen.get()
            val ticks = ArrayList<Long>()
            var finished = 0
            // A 2.5 s countdown ticks at once with 2500 ms left, then every 1000 ms: 1500 at 1 s
            // and 500 at 2 s; the finish, due at 2.5 s, falls between the 2400 ms and 2600 ms
            // marks the two idles reach.
            act.startDonwTime(2.5f) { left, done -> if (done) { assertEquals(0L, left); finished++ } else ticks += left }
            idle(2400)
            assertEquals(listOf(2500L, 1500L, 500L), ticks)
            assertEquals(0, finished)
            idle(200)
            assertEquals(1, finished)

            // a running timer and a request in flight when the screen is destroyed: neither reports
            val late = CopyOnWriteArrayList<String>()
            var destroyed = false
            // Records only ticks that arrive after the destroy.
            act.startDonwTime(5f) { left, _ -> if (destroyed) late += "timer $left" }
            val answers = Answers()
            act.addNetCall(HttpClientUtils().post("${rec.url}/slow").addParameter("a", "1").setCallBack(answers).build())
            // Once the Recorder holds it, the request is in flight and blocked on release.
            assertTrue(Host.runUntil(60) { rec.hits.containsKey("/slow") })
            destroyed = true
            screen.pause().stop().destroy()
            // The answer is let go only after destroy, so it can only arrive afterwards.
            rec.release.countDown()
            // Waits until the handler has finished, then the next wait gives any late callback
            // time to appear.
            assertTrue(Host.runUntil(60) { rec.slowDone })
            assertFalse(Host.runUntil(2) { late.isNotEmpty() || answers.got.isNotEmpty() })
        } finally {
            rec.stop()
        }
    }

    @Test
    fun modelsDownloadOnceAndAgainOnlyWhenTheVersionChanges() {
        val reports = CopyOnWriteArrayList<Pair<String?, String>>()
        val helper = ModelDownLoadHelper(object : ModelDownLoadHelper.ModelStateListener {
            override fun modelIsDone(modelFilePath: String?, modelCode: String) {
                reports += modelFilePath to modelCode
            }
        })
        val url = server.url() + "models/face_detect.pb"
        // The bytes the StubServer is expected to serve for models/face_detect.pb, read relative
        // to the working directory.
        val served = File(System.getProperty("user.dir"), "stubs/models/face_detect.pb").readBytes()
        fun run(version: String): String {
            reports.clear()
            // Both entries share URL and version; only the one without "ios" should be fetched and
            // reported.
            helper.handlerModelVersion(listOf(ModelDataBean("face_detect_ios", url, version), ModelDataBean("face_detect", url, version)))
            assertTrue(Host.runUntil(60) { reports.any { it.second == "face_detect" } })
            return reports.first { it.second == "face_detect" }.first!!
        }

        val path = run("1")
        assertArrayEquals(served, File(path).readBytes())
        assertEquals(app.externalCacheDir!!.canonicalFile, File(path).canonicalFile.parentFile)
        // Overwriting the file makes any refetch show up as changed content.
        File(path).writeText("kept")
        // same version: the stored file is reported, not fetched again
        assertEquals(path, run("1"))
        assertEquals("kept", File(path).readText())
        // new version: fetched again to the same place
        assertEquals(path, run("2"))
        assertArrayEquals(served, File(path).readBytes())
        // "ios" models are never fetched nor reported
        assertFalse(Host.runUntil(1) { reports.any { it.second.contains("ios") } })
        assertFalse(File(app.externalCacheDir, "face_detect_ios.pb").exists())
    }

    @Test
    fun failedAssetCopyLeavesNoFileAndALaterCopyTakes() {
        // A missing asset gives null and must leave no file, partial or empty, under the target
        // name.
        assertNull(GetJsonDataUtils.copyAsstesToSD(app, "missing.pb", "license.pb"))
        assertFalse(File(app.externalCacheDir, "license.pb").exists())
        val path = GetJsonDataUtils.copyAsstesToSD(app, "license.pb", "license.pb")!!
        assertArrayEquals(app.assets.open("license.pb").use { it.readBytes() }, File(path).readBytes())
    }

    @Test
    fun permissionsPassOrTakeTheScreensForbidPath() {
        val perms = arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        fun camera(a: BusinessLicenseActivity) = a.findViewById<JavaCameraView>(R.id.camera)

        // already granted: the camera opens at once
        val granted = Robolectric.buildActivity(BusinessLicenseActivity::class.java).setup()
        // Nothing has been denied yet, so the screen opens the camera without asking; a non-null
        // mCamera shows it is open.
        assertTrue(Host.runUntil(60) { camera(granted.get()).mCamera != null })
        granted.pause().stop().destroy()

        // asked, then allowed: the pass path opens the camera
        shadowOf(app).denyPermissions(*perms)
        val asked = Robolectric.buildActivity(BusinessLicenseActivity::class.java).setup()
        val request = shadowOf(asked.get()).lastRequestedPermission
        // The screen must ask for all three permissions at once under request code 100.
        assertEquals(100, request.requestCode)
        assertArrayEquals(perms, request.requestedPermissions)
        assertNull(camera(asked.get()).mCamera)
        shadowOf(app).grantPermissions(*perms)
        // Robolectric does not answer the request itself, so the result is delivered by hand,
        // after granting, so any check the screen makes also passes.
        asked.get().onRequestPermissionsResult(100, perms, IntArray(3) { PERMISSION_GRANTED })
        assertTrue(Host.runUntil(60) { camera(asked.get()).mCamera != null })
        asked.pause().stop().destroy()

        // asked, then refused: the settings dialog's "取消" takes the screen's forbid path, which closes it
        shadowOf(app).denyPermissions(*perms)
        val refused = Robolectric.buildActivity(BusinessLicenseActivity::class.java).setup().get()
        // One grant among two denials still counts as refused.
        refused.onRequestPermissionsResult(100, perms, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The dialog alone must not close the screen; only the click below does.
        assertFalse(refused.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(Host.runUntil(30) { refused.isFinishing })
        assertNull(camera(refused).mCamera)
    }

    @Test
    fun interruptedPermissionRequestIsNoGrant() {
        shadowOf(app).denyPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val screen = Host.open(BusinessLicenseActivity::class.java)
        // an interrupted request answers with empty arrays: the settings dialog shows, the camera stays shut
        screen.onRequestPermissionsResult(100, emptyArray(), IntArray(0))
        // An empty result takes the same refused path as explicit denials.
        assertTrue(Host.dialog() is AlertDialog)
        assertNull(screen.findViewById<JavaCameraView>(R.id.camera).mCamera)
    }
}
