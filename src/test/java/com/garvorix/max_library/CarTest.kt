/*
 * Robolectric tests that open the plate, driver's licence, vehicle licence and certificate
 * scanning screens against a local stub server. Each test checks what a screen hands to the host
 * listeners, what it uploads and which dialogs it shows. setUp starts the stub and points every
 * GarvoRixMax listener at one shared list, so a test reads the one answer a screen delivered;
 * tearDown stops the stub. Tests change Api.API_BASE_URL_2 and GarvoRixMax.outside_no to make
 * requests fail or be refused, and restore them when the test goes on. Camera frames are fed
 * directly to the listener a screen gave its camera view.
 */
package com.garvorix.max_library

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvorix.max_library.adapter.BankOcrItemAdapter
import com.garvorix.max_library.adapter.CarDengjiAdapter
import com.garvorix.max_library.adapter.OnItemclickChildListener
import com.garvorix.max_library.adapter.OnItemclickListener
import com.garvorix.max_library.bank_receipt.BankOcrReciptBean
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.bean.CarDengjiAdapterBean
import com.garvorix.max_library.car_certificate.CarCertificateActivity
import com.garvorix.max_library.car_driver.CarDriverActivity
import com.garvorix.max_library.car_plate.CarPlateActivity
import com.garvorix.max_library.carverify.CarDengjiContentFragment
import com.garvorix.max_library.carverify.CarInfoFragment
import com.garvorix.max_library.driving.CarDrivingActivity
import com.garvorix.max_library.interfaces.*
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.AppExecutors
import com.garvorix.max_library.view.dialog.FullExampleDialog
import com.garvorix.max_library.view.dialog.LoadingDialog2
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.CameraBridgeViewBase
import org.opencv.android.JavaCameraView
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Scalar
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer
import java.io.File
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class CarTest {
    private lateinit var server: StubServer
    /**
     * A concurrent list, so the test thread can read it while listener calls add to it from
     * whatever thread the screens use.
     */
    private val answers = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        server = Host.start()
        // All four listeners feed the same list, so answer() also catches a screen that delivers
        // more than once.
        GarvoRixMax.carPlateLinstener = object : CarPlateLinstener { override fun onSuccess(data: String) { answers.add(data) } }
        GarvoRixMax.carDriver = object : CarDriverLinstener { override fun onSuccess(data: String) { answers.add(data) } }
        GarvoRixMax.carDriving = object : CarDrivingLinstener { override fun onSuccess(data: String) { answers.add(data) } }
        GarvoRixMax.carCertificateLinstener = object : CarCertificateLinstener { override fun onSuccess(data: String) { answers.add(data) } }
    }

    @After
    fun tearDown() = Host.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun answer(): JSONObject {
        assertTrue("no answer", Host.runUntil(60) { answers.isNotEmpty() })
        // single() throws when more than one answer arrived, so a doubled hand-off fails the test.
        return JSONObject(answers.single())
    }

    /**
     * The path is relative to the directory the tests run in.
     */
    private fun specimen(name: String) = JSONObject(File("stubs/specimens/$name.json").readText())

    private fun assertFields(spec: JSONObject, got: JSONObject) =
        spec.keys().forEach { assertEquals(it, spec.getString(it), got.getString(it)) }

    /**
     * single() also asserts that the path was requested exactly once.
     */
    private fun request(path: String) = server.requests().single { it.path == path }

    /** The picture handed to the listener is the one this run uploaded. */
    private fun assertUploaded(imgPath: String, req: StubServer.Request) {
        // The saved file's byte count must equal the image bytes the stub received, and the token,
        // platform number and outside_no inside reqData must carry the values the host set.
        assertTrue(File(imgPath).isFile)
        assertEquals(File(imgPath).length().toInt(), req.imageBytes)
        assertEquals("host-token", req.token)
        assertEquals("host-platform", req.fields["platformNo"])
        assertEquals("host-order-1", JSONObject(req.fields["reqData"]!!).getString("outside_no"))
    }

    /**
     * The error dialog counts as shown once its btn_right is on screen.
     */
    private fun errorDialogShown() = Host.runUntil(60) { Host.dialog()?.findViewById<View>(R.id.btn_right)?.isShown == true }

    private fun loadingShown() = ShadowDialog.getShownDialogs().any { it is LoadingDialog2 && it.isShowing }

    /** The listener a screen gave its camera view, stopped so that the test hands it the frames. */
    private fun frames(screen: android.app.Activity, camera: Int): CameraBridgeViewBase.CvCameraViewListener2 {
        return Host.frameListener(screen.findViewById<CameraBridgeViewBase>(camera).apply { disableView() })
    }

    @Test
    fun plateScanChargesAndHandsNumberAndPicture() {
        // With paid set, the charge succeeds and the screen reads the plate from frames on its
        // own.
        server.setPaid(true)
        val screen = Host.open(CarPlateActivity::class.java)
        val got = answer()
        // license_ocr.pb reads 1,1,65,32,32,60,65,60,61,65,61,61,62,65: repeats collapse, the blank 65 is dropped
        assertEquals("沪B55667", got.getString("number"))
        assertEquals("", got.getString("color"))
        assertEquals("1", got.getString("type"))
        val img = File(got.getString("img"))
        assertTrue(img.isFile && img.name.matches(Regex("car_plate_\\d+\\.jpg")))
        val charge = request("gauss/sdk/charge.json")
        assertEquals("host-token", charge.token)
        assertEquals("host-order-1", charge.fields["outSideNo"])
        assertEquals("license_plate_ocr_sdk_v2", charge.fields["serviceName"])
        // The start time must be four digits followed by five dash-separated two-digit groups.
        assertTrue(charge.fields["startTime"]!!.matches(Regex("\\d{4}(-\\d\\d){5}")))
        // Handing the answer on also finishes the screen.
        assertTrue(screen.isFinishing)
    }

    /** deductions hands the plate on any answer of charge.json and only logs a failed request. */
    @Test
    fun plateChargeManualInputAndFlash() {
        Host.open(CarPlateActivity::class.java) // the stub answers "unpaid" (success false), which the code does not read
        assertEquals("沪B55667", answer().getString("number"))
        answers.clear()

        // Pointing the base URL under down/ makes charge.json fail for the screen built next.
        Api.API_BASE_URL_2 = server.url() + "down/" // charge.json fails
        val controller = Robolectric.buildActivity(CarPlateActivity::class.java).also { Host.screens.add(it) }
        // Driven only up to resume and not yet made visible, so the flash can be checked before
        // any frame arrives.
        val screen = controller.create().start().postCreate(null).resume().get() // camera open, no frames until shown
        val camera = screen.findViewById<JavaCameraView>(R.id.camera)
        val flashText = screen.findViewById<TextView>(R.id.tv_flash)
        Host.tap(screen, R.id.iv_flash)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.mCamera.parameters.flashMode)
        assertEquals(screen.getColor(R.color.garvorix_title_blue), flashText.currentTextColor)
        // iv_flash and tv_flash switch the same torch state: the first tap turns it on and colours
        // the text blue, and the second turns it off and colours it white.
        Host.tap(screen, R.id.tv_flash)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.mCamera.parameters.flashMode)
        assertEquals(screen.getColor(R.color.garvorix_white), flashText.currentTextColor)
        controller.visible()
        // After a failed charge the screen only logs under its class tag; it hands nothing on and
        // stays open.
        assertTrue(Host.runUntil(60) { ShadowLog.getLogsForTag("CarPlateActivity").any { it.msg.startsWith("扣费失败") } })
        assertTrue(answers.isEmpty())
        assertFalse(screen.isFinishing)

        // The capture button asks for confirmation first. Cancel closes the dialog with no answer,
        // and confirming hands on a JSON holding only type "2" and finishes the screen.
        Host.tap(screen, R.id.iv_capt)
        idle()
        assertEquals("确定手动输入?", Host.dialogText(R.id.tv_title))
        Host.tapDialog(R.id.tv_cancel)
        assertNull(Host.dialog())
        assertTrue(answers.isEmpty())
        Host.tap(screen, R.id.iv_capt)
        idle()
        Host.tapDialog(R.id.tv_yes)
        assertEquals("2", JSONObject(answers.single()).getString("type"))
        assertEquals(1, JSONObject(answers.single()).length())
        assertTrue(screen.isFinishing)
    }

    /** The capture button, tapped before any automatic reading, uploads the framed plate. */
    private fun captureTap(): CarPlateActivity {
        val controller = Robolectric.buildActivity(CarPlateActivity::class.java).also { Host.screens.add(it) }
        val screen = controller.create().start().postCreate(null).resume().get()
        // Set before the tap so the capture comes from the button and not from an automatic
        // reading.
        screen.isTextRun = true // no automatic reading: the tap alone captures
        Host.tap(screen, R.id.btn_capat)
        controller.visible()
        return screen
    }

    @Test
    fun plateCaptureButtonUploadsTheFramedPlate() {
        val screen = captureTap()
        val got = answer()
        // The recognition request names the v2 service, and the answer matches the specimen field
        // by field.
        val req = request("gauss/api/license_plate_ocr_sdk.json")
        assertEquals("license_plate_ocr_sdk_v2", req.fields["serviceName"])
        assertFields(specimen("license_plate_ocr_sdk"), got)
        assertEquals("1", got.getString("type"))
        assertUploaded(got.getString("img"), req)
        assertTrue(screen.isFinishing)
    }

    /** A recognition answer without a body shows each screen's error dialog. */
    @Test
    fun answersWithoutABodyShowTheErrorDialog() {
        // A second server on a port the system picks answers every path with status 200 and a body
        // of a single space.
        val blank = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 1); it.responseBody.use { out -> out.write(' '.code) } }
            start()
        }
        try {
            val blankUrl = "http://127.0.0.1:${blank.address.port}/"
            Api.API_BASE_URL_2 = blankUrl
            captureTap()
            assertTrue(Host.runUntil(60) { Host.dialog()?.findViewById<View>(R.id.tv_yes)?.isShown == true })
            assertEquals("服务器异常...", Host.dialogText(R.id.tv_title))
            Host.tapDialog(R.id.tv_cancel)
            // Plate and certificate screens use a dialog with tv_yes and tv_title, while driver
            // and driving screens use one with btn_right and tv_title2.
            Host.tap(Host.open(CarCertificateActivity::class.java), R.id.iv_capt)
            assertTrue(Host.runUntil(60) { Host.dialog()?.findViewById<View>(R.id.tv_yes)?.isShown == true })
            assertEquals("获取数据失败", Host.dialogText(R.id.tv_title))
            Host.tapDialog(R.id.tv_cancel)
            Host.tap(Host.open(CarDriverActivity::class.java), R.id.btn_capt)
            assertTrue(errorDialogShown())
            assertEquals("服务器异常...", Host.dialogText(R.id.tv_title2))
            Host.tapDialog(R.id.btn_left)
            // The driving screen first fetches its models from the real stub, and only then is the
            // base switched, so its recognition request reaches the blank server.
            Api.API_BASE_URL_2 = server.url()
            Host.open(CarDrivingActivity::class.java) // has asked for its models
            Api.API_BASE_URL_2 = blankUrl
            assertTrue(errorDialogShown())
            assertEquals("服务器异常...", Host.dialogText(R.id.tv_title2))
            // None of the failures hands anything to a listener.
            assertTrue(answers.isEmpty())
        } finally {
            blank.stop(0)
        }
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeFramesAreReadUnrotated() {
        Host.open(CarPlateActivity::class.java)
        assertEquals("沪B55667", answer().getString("number"))
        answers.clear()
        Host.open(CarDrivingActivity::class.java)
        assertEquals("face", answer().getString("config_str"))
        answers.clear()
        Host.tap(Host.open(CarDriverActivity::class.java), R.id.btn_capt)
        assertEquals("0", answer().getString("type"))
    }

    @Test
    fun driverFrontTapPostsPictureAndHandsFields() {
        val screen = Host.open(CarDriverActivity::class.java)
        Host.tap(screen, R.id.btn_capt)
        val got = answer()
        val req = request("gauss/api/drivinglicence_ocr.json")
        // The front side is sent as type "0" and answered with the specimen's "0" object.
        assertEquals("0", req.fields["type"])
        assertEquals("drivinglicence_ocr", req.fields["serviceName"])
        assertFields(specimen("drivinglicence_ocr").getJSONObject("0"), got)
        assertEquals("0", got.getString("type"))
        assertUploaded(got.getString("imgPath"), req)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun driverExampleFailureDialogRetryAndBackTap() {
        val screen = Host.open(CarDriverActivity::class.java)
        Host.tap(screen, R.id.tv_example)
        val example = Host.dialog() as FullExampleDialog
        // The example dialog fills the window and shows the driving-licence example picture until
        // iv_close dismisses it.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, example.window!!.attributes.width)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, example.window!!.attributes.height)
        val picture = example.findViewById<ImageView>(R.id.iv_full_img).drawable
        assertEquals(R.drawable.garvorix_car_driving_ex, shadowOf(picture).createdFromResId)
        example.findViewById<View>(R.id.iv_close).performClick()
        assertNull(Host.dialog())

        // An empty outside_no makes the stub refuse, and its message reaches tv_title2.
        GarvoRixMax.outside_no = "" // the service refuses the request
        Host.tap(screen, R.id.btn_capt)
        assertTrue(errorDialogShown())
        assertEquals("reqData缺少outside_no", Host.dialogText(R.id.tv_title2))
        assertTrue(answers.isEmpty())
        GarvoRixMax.outside_no = "host-order-1"
        Host.tapDialog(R.id.btn_right) // retry restarts the preview; the back side is taken next
        Host.tap(screen, R.id.btn_capt_back)
        val got = answer()
        assertFields(specimen("drivinglicence_ocr").getJSONObject("1"), got)
        assertEquals("1", got.getString("type"))
        val sent = server.requests().filter { it.path == "gauss/api/drivinglicence_ocr.json" }
        // The refused front request and the later back request are both sent, so the upload check
        // applies to the second one.
        assertEquals(listOf("0", "1"), sent.map { it.fields["type"] })
        assertUploaded(got.getString("imgPath"), sent[1])
    }

    @Test
    fun drivingDetectsTheLicenceAndHandsItsFields() {
        val screen = Host.open(CarDrivingActivity::class.java)
        val got = answer()
        // The model list is requested with productCode vehicle_ocr before the recognition request.
        assertEquals("vehicle_ocr", request("gauss/sdk/getModel.json").fields["productCode"])
        val req = request("gauss/api/vehicle_ocr.json")
        assertEquals("face", req.fields["type"]) // vehicle_which.pb scores class 0
        assertEquals("vehicle_ocr", req.fields["serviceName"])
        assertFields(specimen("vehicle_ocr").getJSONObject("face"), got)
        assertEquals("face", got.getString("config_str"))
        assertUploaded(got.getString("imgPath"), req)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun drivingFailureShowsTheErrorDialog() {
        GarvoRixMax.outside_no = ""
        val screen = Host.open(CarDrivingActivity::class.java)
        assertTrue(errorDialogShown())
        assertEquals("错误", Host.dialogText(R.id.tv_title1))
        assertEquals("reqData缺少outside_no", Host.dialogText(R.id.tv_title2))
        assertTrue(answers.isEmpty())
        Host.tapDialog(R.id.btn_left)
        // btn_left on the error dialog closes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun driverAndDrivingUploadFailuresStopTheLoading() {
        val driver = Host.open(CarDriverActivity::class.java)
        Api.API_BASE_URL_2 = server.url() + "down/"
        Host.tap(driver, R.id.btn_capt)
        assertTrue(errorDialogShown())
        // After an upload failure the loading dialog is gone and only the error dialog remains.
        assertFalse(loadingShown())
        Host.tapDialog(R.id.btn_left)
        Api.API_BASE_URL_2 = server.url()
        Host.open(CarDrivingActivity::class.java) // has asked for its models
        Api.API_BASE_URL_2 = server.url() + "down/"
        assertTrue(errorDialogShown())
        assertFalse(loadingShown())
    }

    /** Both screens scan when a garbage collection runs between their construction and their start. */
    @Test
    fun driverAndDrivingScanAfterAGarbageCollection() {
        val driving = Robolectric.buildActivity(CarDrivingActivity::class.java).also { Host.screens.add(it) }
        val driver = Robolectric.buildActivity(CarDriverActivity::class.java).also { Host.screens.add(it) }
        // The weak probe is cleared only by a collection, so the loop ends after at least one GC
        // has run between construction and setup().
        val probe = WeakReference(Any())
        while (probe.get() != null) System.gc()
        driving.setup()
        assertEquals("face", answer().getString("config_str"))
        answers.clear()
        Host.tap(driver.setup().get(), R.id.btn_capt)
        assertEquals("0", answer().getString("type"))
    }

    /** Preview frames that start no reading free their rotated copy, a full frame of native memory each. */
    @Test
    fun driverAndDrivingPreviewFramesFreeTheirCopies() {
        // A 2000x2000 four-channel frame takes 16,000,000 bytes, about 15,625 kB per copy. Thirty
        // leaked copies would add about 468,750 kB, while the 160,000 kB limit allows only about
        // ten.
        val frame = Mat(2000, 2000, CvType.CV_8UC4, Scalar(255.0, 255.0, 255.0, 255.0))
        for (screen in listOf(Host.open(CarDriverActivity::class.java), Host.open(CarDrivingActivity::class.java))) {
            val listener = frames(screen, R.id.cameraview)
            (screen as? CarDrivingActivity)?.isRuning = true // no automatic reading
            // Three warm-up frames come before the baseline, so one-time allocations are not
            // counted.
            repeat(3) { listener.onCameraFrame { frame } }
            val before = Host.rssKb()
            repeat(30) { listener.onCameraFrame { frame } }
            assertTrue("grew ${Host.rssKb() - before} kB", Host.rssKb() - before < 160_000)
        }
    }

    /** A tap on the frame that also starts an automatic reading hands the frame to one reading only. */
    @Test
    fun drivingTapOnTheTenthFrameStartsOneReading() {
        val crashes = CopyOnWriteArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions thrown on background threads are collected instead of ending the run, and the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            val screen = Host.open(CarDrivingActivity::class.java)
            val listener = frames(screen, R.id.cameraview)
            // With nine frames counted, the next frame is the tenth, and it arrives together with
            // the tap.
            screen.indexNumber = 9
            Host.tap(screen, R.id.btn_capt)
            listener.onCameraFrame { Mat(480, 640, CvType.CV_8UC4, Scalar(255.0, 255.0, 255.0, 255.0)) }
            // Waits until a task submitted to diskIO after the frame has run.
            val drained = CountDownLatch(1)
            AppExecutors.getInstance().diskIO().execute { drained.countDown() }
            assertTrue(Host.runUntil(60) { drained.count == 0L })
            // Gives late crashes a short chance to appear; the result is ignored, and the check is
            // the assertion that follows.
            Host.runUntil(2) { crashes.isNotEmpty() }
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    /** A tap copies the frame before the camera gets it back, as the camera reuses a frame's buffer. */
    @Test
    fun certificateTapCopiesTheFrameAtOnce() {
        val screen = Host.open(CarCertificateActivity::class.java)
        val listener = frames(screen, R.id.camera)
        var copiedOn: Thread? = null
        // This frame records the thread that copies it.
        val frame = object : Mat(480, 640, CvType.CV_8UC4, Scalar(255.0, 255.0, 255.0, 255.0)) {
            override fun clone(): Mat = super.clone().also { copiedOn = Thread.currentThread() }
        }
        Host.tap(screen, R.id.iv_capt)
        listener.onCameraFrame { frame }
        // The copy happened on the thread that called onCameraFrame, so it was made before the
        // callback returned the frame.
        assertSame(Thread.currentThread(), copiedOn)
        // The copied frame is still saved and handed on.
        assertTrue(File(answer().getString("imgPath")).isFile)
    }

    @Test
    fun certificateTapPostsPictureAndHandsFields() {
        val screen = Host.open(CarCertificateActivity::class.java)
        Host.tap(screen, R.id.iv_capt)
        val got = answer()
        val req = request("gauss/api/vehicle_certificate_ocr.json")
        assertEquals("vehicle_certificate_ocr", req.fields["serviceName"])
        assertFields(specimen("vehicle_certificate_ocr"), got)
        assertUploaded(got.getString("imgPath"), req)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun certificateFailureDialogRetries() {
        GarvoRixMax.outside_no = ""
        val screen = Host.open(CarCertificateActivity::class.java)
        Host.tap(screen, R.id.iv_capt)
        // The failure dialog's tv_yes reads as a retry button.
        assertTrue(Host.runUntil(60) { Host.dialog()?.findViewById<TextView>(R.id.tv_yes)?.text?.toString() == "重试" })
        assertEquals("获取数据失败", Host.dialogText(R.id.tv_title))
        assertTrue(answers.isEmpty())
        GarvoRixMax.outside_no = "host-order-1"
        // The retry only dismisses the dialog; the next tap sends the request again, and the
        // second request succeeds.
        Host.tapDialog(R.id.tv_yes)
        assertNull(Host.dialog())
        Host.tap(screen, R.id.iv_capt)
        val got = answer()
        assertEquals(specimen("vehicle_certificate_ocr").getString("VinNo"), got.getString("VinNo"))
        val sent = server.requests().filter { it.path == "gauss/api/vehicle_certificate_ocr.json" }
        assertEquals(2, sent.size)
        assertUploaded(got.getString("imgPath"), sent[1])
    }

    /**
     * For each row, reads the texts of tv1 and et1, giving a flat label-then-value list.
     */
    private fun texts(rows: ViewGroup) = (0 until rows.childCount).flatMap { i ->
        listOf(R.id.tv1, R.id.et1).map { rows.getChildAt(i).findViewById<TextView>(it).text.toString() }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun registrationFragmentsShowFieldsOrTheEmptyState() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fun show(fragment: Fragment, data: String?): View {
            fragment.arguments = Bundle().apply { if (data != null) putString("data", data) }
            // commitNow attaches the fragment synchronously, so its view exists when requireView()
            // runs.
            host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
            return fragment.requireView()
        }
        val info = show(CarInfoFragment(), """{"res":{"jdcdjzsbh":"310001234567","cllx":"小型轿车","fzrq":"2019-05-10",
            "jdcsyrOrSfzmmcOrHm0":"张伟/居民身份证","djrq0":"2019-05-10","jdcdjbh0":"沪B55667"}}""")
        assertEquals("信息栏", info.text(R.id.tv_ymbq))
        assertEquals("310001234567", info.text(R.id.et_jdcdjzsbh))
        assertEquals("小型轿车", info.text(R.id.edit_cllx))
        assertEquals("2019-05-10", info.text(R.id.edit_fzrq))
        // The keys ending in 0 become one row of label and value pairs, with labels numbered from
        // 1.
        assertEquals(listOf("身份证明1", "张伟/居民身份证", "登记日期1", "2019-05-10", "登记编号1", "沪B55667"),
            texts(info.findViewById(R.id.ll_idCard)))
        // Data without a res object leaves the fields empty and adds no rows.
        val infoEmpty = show(CarInfoFragment(), """{"flag":true}""")
        assertEquals("信息栏", infoEmpty.text(R.id.tv_ymbq))
        assertEquals("", infoEmpty.text(R.id.et_jdcdjzsbh))
        assertEquals(0, infoEmpty.findViewById<LinearLayout>(R.id.ll_idCard).childCount)

        val dengji = show(CarDengjiContentFragment(), """{"res":{"机动车登记证书编号":"310001234567","注册登记":"2019-05-10 上海","转移登记":""}}""")
        assertEquals("登记栏", dengji.text(R.id.tv_ymbq))
        assertEquals("310001234567", dengji.text(R.id.et_jdcdjzsbh))
        assertEquals(View.VISIBLE, dengji.findViewById<View>(R.id.ll_jdcdjbh).visibility)
        assertEquals(View.GONE, dengji.findViewById<View>(R.id.tv_empty).visibility)
        // The registration number goes to its own field, the entry with an empty value adds no
        // row, and only the entry with a value is listed.
        assertEquals(listOf("登记栏1", "2019-05-10 上海"), texts(dengji.findViewById(R.id.ll_content)))
        // A missing argument and data without res both show the empty state.
        for (data in listOf(null, """{"flag":true}""")) {
            val empty = show(CarDengjiContentFragment(), data)
            assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.tv_empty).visibility)
            assertEquals(0, empty.findViewById<LinearLayout>(R.id.ll_content).childCount)
        }
    }

    @Test
    fun registrationListsShowRowsAndReportTaps() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Each list gets a 600 px tall slot, so both can lay out their rows.
        val titles = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host) }
        val pictures = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host) }
        host.setContentView(LinearLayout(host).apply {
            orientation = LinearLayout.VERTICAL
            addView(titles, LinearLayout.LayoutParams(-1, 600))
            addView(pictures, LinearLayout.LayoutParams(-1, 600))
        })
        val taps = ArrayList<String>()
        titles.adapter = CarDengjiAdapter(listOf(CarDengjiAdapterBean(true, "登记栏"), CarDengjiAdapterBean(false, "信息栏"))).apply {
            setOnClickItemListener(OnItemclickListener { p, item -> taps.add("$p ${item.title}") })
        }
        // A real 40x30 JPEG is written to the external cache so the adapter has a file it can
        // decode.
        val pic = File(GarvoRixMax.application!!.externalCacheDir, "slip.jpg")
        pic.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        pictures.adapter = BankOcrItemAdapter(listOf(BankOcrReciptBean(pic.path, true), BankOcrReciptBean("add", false))).apply {
            setOnClickItemListener(OnItemclickListener { p, item -> taps.add("$p ${item.imgPath}") })
            setOnClickItemChildListener(OnItemclickChildListener { v, p, item -> taps.add("close ${v.id == R.id.iv_close} $p ${item.imgPath}") })
        }
        // Runs pending main-looper work, so both lists have laid out their rows before getChildAt.
        idle()

        val (selected, other) = listOf(titles.getChildAt(0), titles.getChildAt(1))
        // the AppCompat inflater makes tv_title an AppCompatTextView: setText(CharSequence) is inherited, not declared
        assertTrue(selected.findViewById<View>(R.id.tv_title) is AppCompatTextView)
        assertEquals("登记栏", selected.text(R.id.tv_title))
        assertEquals("信息栏", other.text(R.id.tv_title))
        assertEquals("信息栏", other.text(R.id.tv_center))
        // The literals are ARGB values; toInt() is needed because they exceed the Int range as
        // Long literals.
        assertEquals(0xFFF0F9FD.toInt(), (selected.findViewById<View>(R.id.cl_root).background as ColorDrawable).color)
        assertEquals(0xFF333333.toInt(), selected.findViewById<TextView>(R.id.tv_center).currentTextColor)
        assertEquals(0xFF419FFF.toInt(), other.findViewById<TextView>(R.id.tv_center).currentTextColor)
        // A tap on the unselected row reports position 1 and that row's title.
        other.performClick()

        val (shot, add) = listOf(pictures.getChildAt(0), pictures.getChildAt(1))
        assertEquals(View.VISIBLE, shot.findViewById<View>(R.id.iv_close).visibility)
        assertTrue(shot.findViewById<ImageView>(R.id.iv_img).drawable is BitmapDrawable)
        // The "add" item hides its image but keeps its space, and its close button takes no space.
        assertEquals(View.INVISIBLE, add.findViewById<View>(R.id.iv_img).visibility)
        assertEquals(View.GONE, add.findViewById<View>(R.id.iv_close).visibility)
        shot.findViewById<View>(R.id.iv_close).performClick()
        add.performClick()
        // The close button is reported through the child listener with its own view, and a tap on
        // the item through the item listener.
        assertEquals(listOf("1 信息栏", "close true 0 ${pic.path}", "1 add"), taps)
    }
}
