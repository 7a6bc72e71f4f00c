/*
 * Tests the ID card, bank card and bank slip screens against the stub server, checking both what
 * reaches the listener and what the screens sent. setUp starts Host and registers one listener per
 * screen type, all writing into received; tearDown stops Host. Every test therefore begins with
 * the default token, order number and platform. Answers are compared with JSON specimens read from
 * stubs/specimens under the working directory, and uploads are read back from server.requests().
 * Several tests blank a GarvoRixMax field mid-test to make the request fail, then restore it and
 * check that the screen recovers.
 */
package com.garvorix.max_library

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.garvorix.max_library.bank_card.BankCardActivity
import com.garvorix.max_library.bank_receipt.BankReciptDisplayActivity
import com.garvorix.max_library.bank_receipt.BankReciptScanActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.idcard.IdCardActivity
import com.garvorix.max_library.idcard.IdCardDetails
import com.garvorix.max_library.interfaces.BankCardLinstener
import com.garvorix.max_library.interfaces.BankLinstener
import com.garvorix.max_library.interfaces.IdcardResulData
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.JavaCameraView
import org.opencv.core.Rect
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IdCardBankTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Volatile, so a write from whichever thread runs a callback is seen by the polling loop.
     */
    @Volatile private var received: String? = null

    @Before
    fun setUp() {
        // Host.start resets the token, order number and platform each time, so a test that blanks
        // one affects only itself.
        server = Host.start()
        // The ID card listener records errors too, so a failed answer ends a wait on received just
        // like a success.
        GarvoRixMax.idcard = object : IdcardResulData {
            override fun onSuccess(data: String) { received = data }
            override fun onError(code: Int, errorMsg: String) { received = "error $code $errorMsg" }
        }
        GarvoRixMax.bankCardLinstener = object : BankCardLinstener {
            override fun onSuccess(data: String) { received = data }
        }
        GarvoRixMax.bankOcrLinstener = object : BankLinstener {
            override fun onSuccess(data: String) { received = data }
        }
    }

    @After
    fun tearDown() = Host.stop()

    /**
     * The path is relative to user.dir, so the tests must run with the project directory as the
     * working directory.
     */
    private fun specimen(name: String): JsonObject =
        JsonParser.parseString(File(System.getProperty("user.dir"), "stubs/specimens/$name.json").readText()).asJsonObject

    /**
     * An answer that is not a JSON object, such as an error string, fails when read as one.
     */
    private fun json(text: String?): JsonObject = JsonParser.parseString(text).asJsonObject

    /**
     * Keeps only one service's OCR uploads; getModel and other calls are filtered out by path.
     */
    private fun ocr(name: String) = server.requests().filter { it.path == "gauss/api/$name.json" }

    /** What the host sets: the token header and the parameters every OCR request carries. */
    private fun assertHostRequest(r: StubServer.Request, service: String) {
        // token is the recorded header; the other values come from the request's fields, and
        // reqData is itself a JSON string.
        assertEquals("host-token", r.token)
        assertEquals(service, r.fields["serviceName"])
        assertEquals("host-platform", r.fields["platformNo"])
        assertEquals("host-order-1", json(r.fields["reqData"]).get("outside_no").asString)
        // A positive size only shows that a picture was attached; callers compare sizes with saved
        // files to tell which one.
        assertTrue(r.imageBytes > 0)
    }

    private fun cameraOn(activity: Activity, id: Int): JavaCameraView {
        val camera = activity.findViewById<JavaCameraView>(id)
        // Fails the test if the camera is not on within 60 seconds.
        assertTrue(Host.runUntil(60) { camera.mCamera != null })
        return camera
    }

    /**
     * The specimen holds each side's fields under "0" and "1", but the listener gets one flat
     * object, so the expected answer is flattened the same way. add replaces existing keys, so
     * side 1 wins on any key both sides share.
     */
    private fun idCardAnswer() = specimen("idcard_api_v3").let { s ->
        JsonObject().also { o -> listOf("0", "1").forEach { t -> s[t].asJsonObject.entrySet().forEach { o.add(it.key, it.value) } } }
    }

    /**
     * Error dialogs carry their title in tv_title1, not tv_title. Several can be showing at once,
     * one per failed answer.
     */
    private fun errorDialogs(title: String) = ShadowDialog.getShownDialogs()
        .filter { it.isShowing && it.findViewById<TextView>(R.id.tv_title1)?.text?.toString() == title }

    @Test
    fun idCardCapturesBothSidesAndHandsTheirFieldsToTheListener() {
        // There is no tap: the ID card screen captures both sides by itself once opened.
        Host.open(IdCardActivity::class.java)
        assertTrue(Host.runUntil(60) { received != null })
        assertEquals(idCardAnswer(), json(received))

        // The screen also requests its model, sending the service name as productCode.
        assertEquals("idcard_api_v3", server.requests().first { it.path == "gauss/sdk/getModel.json" }.fields["productCode"])
        val uploads = ocr("idcard_api_v3")
        // There is one upload per side, of type "0" and "1"; comparing sets means their order
        // doesn't matter.
        assertEquals(setOf("0", "1"), uploads.map { it.fields["type"] }.toSet())
        uploads.forEach { assertHostRequest(it, "idcard_api_v3") }
        // each side's upload is a picture the screen saved for that run
        val saved = app.externalCacheDir!!.listFiles()!!.filter { it.name.matches(Regex("\\d+\\.jpg")) }.map { it.length().toInt() }
        // Each upload's byte count must equal the size of one of the numbered jpg files in the
        // external cache.
        uploads.forEach { assertTrue(it.imageBytes in saved) }
    }

    @Test
    fun idCardWithoutTokenSendsNothingAndAFailedAnswerOffersRecapture() {
        // With an empty token the request is stopped on the device: a toast shows, and no request
        // arrives within two seconds.
        GarvoRixMax.token = ""
        Host.open(IdCardActivity::class.java)
        assertEquals("token不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(Host.runUntil(2) { server.requests().isNotEmpty() })
        // The first screen is closed and dropped from screens by hand, so stop won't close it a
        // second time.
        Host.screens.removeAt(0).pause().stop().destroy()

        // the service refuses both sides (no outside_no): one "身份证识别错误" dialog per answer
        GarvoRixMax.token = "host-token"
        GarvoRixMax.outside_no = ""
        Host.open(IdCardActivity::class.java)
        // Both sides are sent and both refused, which gives exactly two showing dialogs.
        assertTrue(Host.runUntil(60) { errorDialogs("身份证识别错误").size == 2 })
        val dialog = errorDialogs("身份证识别错误")[0]
        assertEquals("reqData缺少outside_no", dialog.findViewById<TextView>(R.id.tv_title2).text.toString())
        assertEquals("重新采集", dialog.findViewById<TextView>(R.id.btn_break).text.toString())
        // A refused answer never reaches the listener.
        assertNull(received)

        // "重新采集" starts over: the camera comes back, both sides are captured and sent again
        GarvoRixMax.outside_no = "host-order-1"
        errorDialogs("身份证识别错误").forEach { it.findViewById<TextView>(R.id.btn_break).performClick() }
        assertTrue(Host.runUntil(60) { received != null })
        assertEquals(idCardAnswer(), json(received))
        // Two uploads come from the refused run and two from the recapture.
        assertEquals(4, ocr("idcard_api_v3").size)
    }

    @Test
    fun idCardAndBankCardSaveTheFrameTheyGotThoughTheCameraRefillsIt() {
        val idCard = Host.open(IdCardActivity::class.java)
        // From here on, every frame is turned red right after the screen has handled it. Zero red
        // pixels in both saved sides therefore shows that the screen saved copies of its frames.
        Host.refillFramesAfterUse(idCard.findViewById(R.id.camera))
        assertTrue(Host.runUntil(60) { received != null })
        assertEquals(0, Host.redPixels(idCard.renxiangALL) + Host.redPixels(idCard.guohuiAll))

        // received is reset so that the next wait is for the bank card's answer, not the ID
        // card's.
        received = null
        val bankCard = Host.open(BankCardActivity::class.java)
        Host.refillFramesAfterUse(cameraOn(bankCard, R.id.camera))
        Host.tap(bankCard, R.id.iv_capt)
        assertTrue(Host.runUntil(60) { received != null })
        // The bank card answer carries the saved picture's path in imgPath.
        assertEquals(0, Host.redPixels(json(received)["imgPath"].asString))
    }

    @Test
    fun idCardDetailsWithoutDataKeepsTheEmptyFields() {
        val screen = Host.open(IdCardDetails::class.java)
        // Without a data extra the screen still opens, and the name box stays empty.
        assertEquals("", screen.findViewById<EditText>(R.id.text_name).text.toString())
    }

    @Test
    fun idCardDetailsShowsTheEightFields() {
        val data = idCardAnswer()
        // The extra is the same flattened object that the listener receives.
        val screen = Host.open(IdCardDetails::class.java, Intent(app, IdCardDetails::class.java).putExtra("data", data.toString()))
        val boxes = mapOf(R.id.text_name to "name", R.id.text_idno to "id_no", R.id.text_gender to "gender",
            R.id.text_race to "race", R.id.text_birth to "birth", R.id.text_address to "address",
            R.id.text_issued_by to "issued_by", R.id.text_date to "valid_date")
        // The key doubles as the assertion message, naming the box that differs.
        boxes.forEach { (id, key) -> assertEquals(key, data[key].asString, screen.findViewById<EditText>(id).text.toString()) }
    }

    /** A tap on [capture] once the camera is on: the listener gets the specimen's fields and the uploaded picture. */
    private fun captureTapHandsTheSpecimen(cls: Class<out Activity>, camera: Int, capture: Int, service: String) {
        val screen = Host.open(cls)
        cameraOn(screen, camera)
        Host.tap(screen, capture)
        assertTrue(Host.runUntil(60) { received != null })

        val answer = json(received)
        // imgPath differs from run to run, so it is removed before the rest is compared with the
        // specimen.
        val imgPath = answer.remove("imgPath").asString
        assertEquals(specimen(service), answer)
        // single() also asserts that the tap sent exactly one upload.
        val upload = ocr(service).single()
        assertHostRequest(upload, service)
        // The uploaded byte count equals the size of the file at imgPath, which ties the upload to
        // the saved picture.
        assertEquals(File(imgPath).length().toInt(), upload.imageBytes)
        // After handing the answer over, the screen closes itself.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun bankCardCaptureTapPostsTheFramedPictureAndHandsItsFieldsToTheListener() =
        captureTapHandsTheSpecimen(BankCardActivity::class.java, R.id.camera, R.id.iv_capt, "bankcard_ocr")

    @Test
    fun bankCardFlashTogglesAndAFailureOffersRetryOrExit() {
        val screen = Host.open(BankCardActivity::class.java)
        val camera = cameraOn(screen, R.id.camera)
        val icon = screen.findViewById<ImageView>(R.id.iv_flash)
        val text = screen.findViewById<TextView>(R.id.tv_flash)
        // Checks one flash state three ways: the camera's flash mode, the icon's source resource
        // and the label's colour.
        fun assertFlash(mode: String, iconId: Int, colorId: Int) {
            assertEquals(mode, camera.mCamera.parameters.flashMode)
            assertEquals(iconId, shadowOf(icon.drawable).createdFromResId)
            assertEquals(screen.resources.getColor(colorId), text.currentTextColor)
        }
        // Icon and label toggle the same flash: tapping the icon turns the torch on, and tapping
        // the label afterwards turns it off.
        Host.tap(screen, R.id.iv_flash)
        assertFlash(Camera.Parameters.FLASH_MODE_TORCH, R.mipmap.shargoo_open_flash, R.color.garvorix_title_blue)
        Host.tap(screen, R.id.tv_flash)
        assertFlash(Camera.Parameters.FLASH_MODE_OFF, R.mipmap.shargoo_close_flash, R.color.garvorix_white)

        // without a token the service refuses the picture: "获取数据失败" with "重试" and "退出"
        GarvoRixMax.token = ""
        // Each failed capture must end with the 获取数据失败 dialog showing and the camera released.
        fun failedCapture(tap: Int) {
            Host.tap(screen, tap)
            assertTrue(Host.runUntil(60) { Host.dialog()?.findViewById<TextView>(R.id.tv_title)?.text?.toString() == "获取数据失败" })
            assertNull(camera.mCamera)
        }
        failedCapture(R.id.iv_capt)
        assertEquals("重试", Host.dialogText(R.id.tv_yes))
        assertEquals("退出", Host.dialogText(R.id.tv_cancel))
        // 重试 turns the camera back on. The second attempt then uses the tv_capt label, which
        // captures just as the icon does.
        Host.tapDialog(R.id.tv_yes)
        assertTrue(Host.runUntil(60) { camera.mCamera != null })
        failedCapture(R.id.tv_capt)
        // Both failed attempts sent a picture without a token.
        assertEquals(2, ocr("bankcard_ocr").count { it.token.isNullOrEmpty() && it.imageBytes > 0 })
        // 退出 closes the screen, and no answer reached the listener.
        Host.tapDialog(R.id.tv_cancel)
        assertTrue(screen.isFinishing)
        assertNull(received)
    }

    @Test
    fun bankSlipCaptureTapPostsThePictureAndHandsTheSlipToTheListener() =
        captureTapHandsTheSpecimen(BankReciptScanActivity::class.java, R.id.cameraview, R.id.btn_capat, "bank_slips_ocr")

    @Test
    @Config(qualifiers = "land")
    fun bankSlipCaptureTapInLandscapeHandsTheSlipToTheListener() =
        captureTapHandsTheSpecimen(BankReciptScanActivity::class.java, R.id.cameraview, R.id.btn_capat, "bank_slips_ocr")

    @Test
    fun bankSlipFailureShowsTheErrorAndTheCameraStaysOnForAnotherTry() {
        // Here too the picture is sent without a token and refused. This screen's 重试 leaves the
        // camera running and the screen open.
        GarvoRixMax.token = ""
        val screen = Host.open(BankReciptScanActivity::class.java)
        val camera = cameraOn(screen, R.id.cameraview)
        Host.tap(screen, R.id.btn_capat)
        assertTrue(Host.runUntil(60) { errorDialogs("失败").isNotEmpty() })
        assertEquals("缺少token", Host.dialogText(R.id.tv_title2))
        assertEquals("重试", Host.dialogText(R.id.btn_break))
        Host.tapDialog(R.id.btn_break)
        assertNotNull(camera.mCamera)
        assertFalse(screen.isFinishing)

        GarvoRixMax.token = "host-token"
        Host.tap(screen, R.id.btn_capat)
        assertTrue(Host.runUntil(60) { received != null })
        val uploads = ocr("bank_slips_ocr")
        // The first upload went without a token and the second with it; orEmpty treats a missing
        // token as empty.
        assertEquals(listOf("", "host-token"), uploads.map { it.token.orEmpty() })
        // uploads[1] is the accepted upload, and its size matches the saved picture.
        assertEquals(File(json(received)["imgPath"].asString).length().toInt(), uploads[1].imageBytes)
    }

    @Test
    fun bankSlipFromAPictureShowsTheSlipsFields() {
        // A blank white 320×200 JPEG is enough, since the test expects the specimen's fields back
        // for any picture.
        val picture = File(app.cacheDir, "slip.jpg")
        picture.outputStream().use {
            Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        val screen = Host.open(BankReciptDisplayActivity::class.java,
            Intent(app, BankReciptDisplayActivity::class.java).setData(Uri.fromFile(picture)))
        // Boxes are looked up by name as edit_<key>. A key with no matching box gives null and
        // fails the comparison.
        fun box(key: String) = screen.findViewById<EditText>(
            screen.resources.getIdentifier("edit_$key", "id", screen.packageName))?.text?.toString()
        // A filled RN box signals that the answer has arrived and been shown.
        assertTrue(Host.runUntil(60) { !box("RN").isNullOrEmpty() })

        specimen("bank_slips_ocr").entrySet().forEach { assertEquals(it.key, it.value.asString, box(it.key)) }
        val upload = ocr("bank_slips_ocr").single()
        assertHostRequest(upload, "bank_slips_ocr")
        assertEquals(picture.length().toInt(), upload.imageBytes)
    }

    /** The Mend: a crop rectangle whose width is not positive is recomputed before it is used. */
    @Test
    fun cropRectanglesWithoutWidthAreRecomputed() {
        // set while the screen is created but not yet laid out, so before any frame reaches runMode
        val created = Robolectric.buildActivity(IdCardActivity::class.java).create().also { Host.screens += it }
        val idCard = created.get()
        // A crop rectangle with zero width is set after create and before the first frame is
        // processed.
        idCard.rectidcard = Rect(0, 0, 200, 120)
        idCard.saveidcard = Rect(0, 0, 0, 120)
        // These are the lifecycle steps setup would run, done only once the rectangles are in
        // place.
        created.start().postCreate(null).resume().visible().windowFocusChanged(true)
        assertTrue(Host.runUntil(60) { idCard.renxiangALL.isNotEmpty() })
        assertTrue(idCard.saveidcard.width > 0)
        // The saved picture is as wide as the recomputed rectangle, so that rectangle is the one
        // the picture was cropped with.
        assertEquals(idCard.saveidcard.width, BitmapFactory.decodeFile(idCard.renxiangALL).width)
        Host.screens.removeAt(0).pause().stop().destroy()

        val bankCard = Host.open(BankCardActivity::class.java)
        cameraOn(bankCard, R.id.camera)
        // The bank card rectangles are reached through reflection. They are set after the camera
        // is on and before the tap.
        val field = { name: String -> BankCardActivity::class.java.getDeclaredField(name).apply { isAccessible = true } }
        field("rectidcard").set(bankCard, Rect(0, 0, 200, 120))
        field("saveidcard").set(bankCard, Rect(0, 0, 0, 120))
        Host.tap(bankCard, R.id.iv_capt)
        assertTrue(Host.runUntil(60) { received != null })
        assertTrue((field("saveidcard").get(bankCard) as Rect).width > 0)
        // The uploaded picture is the same size as the file saved at imgPath.
        assertEquals(ocr("bankcard_ocr").single().imageBytes, File(json(received)["imgPath"].asString).length().toInt())
    }
}
