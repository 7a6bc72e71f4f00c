/*
 * Drives the invoice, business-licence and AI-font capture screens under Robolectric against a
 * StubServer, checking the requests each flow sends and the JSON it hands to its listener on
 * GarvoRixMax. setUp installs one listener per screen, and all of them write into the single
 * received field, so every test reads one result whatever screen produced it. Most tests open a
 * screen with extras, wait with await or awaitDialog while Host runs the looper, and tap dialog
 * buttons to steer the capture loop. They then parse received and the recorded requests. Some
 * tests hand a canned recognition reply straight to a screen's presenter, which checks type and
 * amount mapping without the camera.
 */
package com.garvorix.max_library

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.garvorix.max_library.aifont.AiFontActivityXG
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.business_license.BusinessLicenseActivity
import com.garvorix.max_library.interfaces.*
import com.garvorix.max_library.receipt.ReceiptSacnActivity
import com.garvorix.max_library.receipt_bx.ReceiptSacnBXActivity
import com.garvorix.max_library.receipt_multiple.ReceiptSacnMultipleActivity
import com.garvorix.max_library.view.TextJavaCamerView
import org.json.JSONArray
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReceiptTest {
    private lateinit var server: StubServer
    /**
     * Shared by all five listeners and reset to null only by the test runner's fresh instance or
     * an explicit assignment.
     */
    private var received: String? = null
    /**
     * The reimbursement and continuous flows upload to different paths, and tests tell the two
     * apart by which one is hit.
     */
    private val bxUpload = "invoice/app/reimbursement/upload_verify_result.json"
    private val multipleUpload = "invoice/app/verify/upload_verify_result.json"

    @Before
    fun setUp() {
        server = Host.start()
        // The one-invoice listener keeps only its first value, so a later call cannot overwrite
        // the result under test.
        GarvoRixMax.receiptLinstener = object : ReceiptLinstener { override fun onSuccess(data: String) { received = received ?: data } }
        GarvoRixMax.receiptBXLinstener = object : ReceiptBXLinstener { override fun onSuccess(data: String) { received = data } }
        GarvoRixMax.receiptMultipleLinstener = object : ReceiptMultipleLinstener { override fun onSuccess(data: String) { received = data } }
        GarvoRixMax.businessLicenseLinstener = object : BusinessLicenseLinstener { override fun onSuccess(data: String) { received = data } }
        GarvoRixMax.aiFountImgLinstener = object : AiFontLinstener { override fun onSuccess(data: String) { received = data } }
    }

    @After
    fun tearDown() = Host.stop()

    private fun <T : Activity> open(cls: Class<T>, extras: Map<String, Any> = emptyMap()): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        // Int values go in as Int and anything else is cast to String, so a value of any other
        // type throws ClassCastException.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as String) }
        return Host.open(cls, intent)
    }

    private fun requests(path: String) = server.requests().filter { it.path == path }

    /**
     * Throws if the request has no reqData field, failing the test at that point.
     */
    private fun reqData(r: StubServer.Request) = JSONObject(r.fields["reqData"]!!)

    /**
     * what names the failing wait in the assertion message.
     */
    private fun await(what: String, cond: () -> Boolean) = assertTrue(what, Host.runUntil(60, cond))

    /** Waits for the showing MsgShargooDialog's [id] text to read [text]. */
    private fun awaitDialog(id: Int, text: String) =
        await(text) { Host.dialog()?.findViewById<TextView>(id)?.text?.toString() == text }

    /**
     * received must hold a JSON array. Each element is read as a string and parsed on its own, and
     * array order is kept.
     */
    private fun results(): List<JSONObject> = JSONArray(received).let { a -> (0 until a.length()).map { JSONObject(a.getString(it)) } }

    /**
     * Reads details from the first entry of the result array.
     */
    private fun details(o: JSONObject) = o.getJSONArray("result").getJSONObject(0).getJSONObject("details")

    @Test
    fun oneInvoiceAutoCapturedGuidedByTheBox() {
        val act = open(ReceiptSacnActivity::class.java)
        await("receiptLinstener") { received != null }
        val json = JSONObject(received!!)
        assertEquals("01234567", details(json).getString("number"))
        // The camera view's hint reads done once the result is in.
        assertEquals("完成", act.findViewById<TextJavaCamerView>(R.id.cameraview).msg)
        val up = requests("gauss/api/multiple_invoice.json").single()
        assertEquals("host-token", up.token)
        assertEquals("multiple_invoice", up.fields["serviceName"])
        assertEquals("host-platform", up.fields["platformNo"])
        assertEquals("host-order-1", reqData(up).getString("outside_no"))
        // The upload carries exactly the bytes of the saved picture.
        assertEquals(File(json.getString("imgPath")).length(), up.imageBytes.toLong())
        assertTrue(act.isFinishing)
    }

    @Test
    fun oneInvoiceCaptureButtonAppearsAndFailureDialogRetries() {
        // With an empty token, the screen toasts instead of fetching a model, and the capture
        // button appears so a manual capture is still possible.
        GarvoRixMax.token = ""
        val act = open(ReceiptSacnActivity::class.java)
        val capt = act.findViewById<View>(R.id.ll_capt)
        assertEquals(View.GONE, capt.visibility)
        await("ll_capt shown") { capt.visibility == View.VISIBLE }
        assertTrue(requests("gauss/sdk/getModel.json").isEmpty())
        assertEquals("token不能为空", ShadowToast.getTextOfLatestToast())
        Host.tap(act, R.id.ll_capt)
        // A capture without a token is still posted, and it ends in the missing-token dialog.
        awaitDialog(R.id.tv_title2, "缺少token")
        GarvoRixMax.token = "host-token"
        Host.tapDialog(R.id.btn_break)
        Host.tap(act, R.id.ll_capt)
        await("receiptLinstener") { received != null }
        val ups = requests("gauss/api/multiple_invoice.json")
        // Two uploads are seen: the first with no token (null is mapped to ""), the second with
        // the token restored before tapping break.
        assertEquals(listOf("", "host-token"), ups.map { it.token ?: "" })
        val json = JSONObject(received!!)
        assertEquals("01234567", details(json).getString("number"))
        assertEquals(File(json.getString("imgPath")).length(), ups[1].imageBytes.toLong())
    }

    @Test
    fun reimbursementInvoicesUploadedWithTheExtrasInCaptureOrder() {
        val act = open(ReceiptSacnBXActivity::class.java,
            mapOf("token" to "bx-token", "device_id" to "dev-1", "maxNumber" to 5, "reimbursementId" to "r-9"))
        // After each capture a dialog counts the current invoice. Yes takes the next one, center
        // retakes the current one, and cancel finishes.
        awaitDialog(R.id.tv_message, "当前第1张")
        assertEquals("采集完成", Host.dialogText(R.id.tv_title))
        assertEquals(listOf("下一张", "重新采集", "完成"), listOf(R.id.tv_yes, R.id.tv_center, R.id.tv_cancel).map { Host.dialogText(it) })
        val first = act.infoImagePath
        Host.tapDialog(R.id.tv_yes)
        awaitDialog(R.id.tv_message, "当前第2张")
        Host.tapDialog(R.id.tv_center)
        // A retake keeps the count at 2 but saves a new picture path.
        awaitDialog(R.id.tv_message, "当前第2张")
        val second = act.infoImagePath
        assertNotEquals(first, second)
        Host.tapDialog(R.id.tv_cancel)
        await("receiptBXLinstener") { received != null }

        val list = results()
        // Results follow capture order, and the retaken second picture replaces its first take.
        assertEquals(listOf(first, second), list.map { it.getString("imgPath") })
        for (r in list) {
            assertEquals("07654321", details(r).getString("number"))
            assertEquals("核验一致", r.getString("chaeck_receipt_state"))
            assertEquals(200, r.getInt("code"))
            assertTrue(r.getString("upLoadId").toInt() > 1000)
        }
        val ocr = requests("gauss/api/multiple_invoice_sdk.json")
        assertEquals(listOf(first, second).map { File(it).length() }, ocr.map { it.imageBytes.toLong() })
        val verify = requests("gauss/api/invoice_verify_sdk.json").map { reqData(it) }
        // Verification sends type 03 and the date reduced to digits, so 2023年07月02日 becomes
        // 20230702.
        assertEquals(listOf("03", "03"), verify.map { it.getString("type") })
        assertEquals(listOf("20230702", "20230702"), verify.map { it.getString("createDate") })
        val ups = requests(bxUpload)
        assertEquals(2, ups.size)
        for (u in ups) {
            assertEquals("bx-token", u.token)
            // Every upload carries the reimbursementId extra r-9 and a verifyResult of 200,
            // matching the code each result reports.
            assertEquals(mapOf("no" to "07654321", "type" to "031", "verifyResult" to "200", "reimbursementId" to "r-9"),
                u.fields.filterKeys { it in setOf("no", "type", "verifyResult", "reimbursementId") })
        }
    }

    @Test
    fun reimbursementLimitRefusesOnceMaxNumberUploadsSucceeded() {
        val act = open(ReceiptSacnBXActivity::class.java, mapOf("token" to "bx-token", "device_id" to "dev-1", "maxNumber" to 1))
        awaitDialog(R.id.tv_message, "当前第1张")
        val first = act.infoImagePath
        Host.tapDialog(R.id.tv_yes)
        // successNumber counts successful uploads. With maxNumber 1, the capture after the first
        // one is refused.
        await("first upload answered") { act.successNumber == 1 }
        awaitDialog(R.id.tv_message, "当前第2张")
        Host.tapDialog(R.id.tv_yes)
        awaitDialog(R.id.tv_title, "剩余次数不足")
        assertEquals("无法继续识别", Host.dialogText(R.id.tv_message))
        Host.tapDialog(R.id.tv_yes)
        await("receiptBXLinstener") { received != null }
        // Only the first invoice is reported, and only one recognition and one upload were sent.
        assertEquals(listOf(first), results().map { it.getString("imgPath") })
        assertEquals(1, requests("gauss/api/multiple_invoice_sdk.json").size)
        assertEquals(1, requests(bxUpload).size)
    }

    @Test
    fun invoiceScreensWithoutTokenOrDeviceIdClose() {
        // A missing token closes the reimbursement screen and a missing device_id closes the
        // continuous one, both with the same toast.
        val bx = open(ReceiptSacnBXActivity::class.java, mapOf("device_id" to "dev-1", "maxNumber" to 3))
        assertTrue(bx.isFinishing)
        assertEquals("Token或者设备id不能为空", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        val multiple = open(ReceiptSacnMultipleActivity::class.java, mapOf("token" to "m-token"))
        assertTrue(multiple.isFinishing)
        assertEquals("Token或者设备id不能为空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun continuousInvoicesUploadedWithTheExtrasInCaptureOrder() {
        val act = open(ReceiptSacnMultipleActivity::class.java, mapOf("token" to "m-token", "device_id" to "m-dev"))
        awaitDialog(R.id.tv_message, "当前第1张")
        val first = act.infoImagePath
        Host.tapDialog(R.id.tv_yes)
        awaitDialog(R.id.tv_message, "当前第2张")
        val second = act.infoImagePath
        Host.tapDialog(R.id.tv_cancel)
        await("receiptMultipleLinstener") { received != null }

        val list = results()
        assertEquals(listOf(first, second), list.map { it.getString("imgPath") })
        for (r in list) {
            assertEquals("07654321", details(r).getString("number"))
            assertEquals("核验一致", r.getString("chaeck_receipt_state"))
            assertTrue(r.getString("upLoadId").toInt() > 1000)
        }
        val ocr = requests("gauss/api/multiple_invoice_sdk.json")
        assertEquals(listOf(first, second).map { File(it).length() }, ocr.map { it.imageBytes.toLong() })
        val ups = requests(multipleUpload)
        assertEquals(2, ups.size)
        for (u in ups) {
            assertEquals("m-token", u.token)
            assertEquals("031", u.fields["type"])
            assertEquals("07654321", u.fields["no"])
            // Unlike the reimbursement upload, the continuous upload has no verifyResult field.
            assertFalse(u.fields.containsKey("verifyResult"))
        }
        // The continuous flow never touches the reimbursement upload path.
        assertTrue(requests(bxUpload).isEmpty())
    }

    /**
     * A canned recognition reply holding one invoice. Only type varies between calls, and
     * check_code ends in 193847.
     */
    private fun invoice(type: String) = "{\"result\":[{\"type\":\"$type\",\"details\":{\"number\":\"07654321\",\"code\":\"031001900111\"," +
            "\"check_code\":\"04829173645502193847\",\"date\":\"2023年07月02日\",\"pretax_amount\":\"265.49\",\"total\":\"300.00\"}}]}"

    /** Hands [json], as the recognition reply for [path], to [act]'s presenter for verification and upload. */
    private fun verify(act: Activity, path: String, json: String) =
        if (act is ReceiptSacnBXActivity) act.p.getReceiptType(path, json) else (act as ReceiptSacnMultipleActivity).p.getReceiptType(path, json)

    /** Runs one recognised invoice of [type] through [act]'s verification and upload; returns their reqData and fields. */
    private fun verifyAndUpload(act: Activity, type: String): Pair<JSONObject, Map<String, String>> {
        // The request count is taken first, so only requests caused by this call are inspected.
        val before = server.requests().size
        val upload = if (act is ReceiptSacnBXActivity) bxUpload else multipleUpload
        verify(act, "/x/$type.jpg", invoice(type))
        await("upload of $type") { server.requests().drop(before).any { it.path == upload } }
        val sent = server.requests().drop(before)
        // single() fails if the call sent zero or several verifications or uploads.
        return reqData(sent.single { it.path == "gauss/api/invoice_verify_sdk.json" }) to sent.single { it.path == upload }.fields
    }

    @Test
    fun presentersMapInvoiceTypesAndAmountsForVerificationAndUpload() {
        val bx = open(ReceiptSacnBXActivity::class.java, mapOf("token" to "bx-token", "device_id" to "dev-1", "maxNumber" to 5))
        val multiple = open(ReceiptSacnMultipleActivity::class.java, mapOf("token" to "m-token", "device_id" to "m-dev"))
        // type -> verification type/total, upload type/total
        val bxRules = mapOf("10101" to listOf("04", "265.49", "04", "265.49"), "10105" to listOf("03", "300.00", "032", "300.00"))
        // The continuous presenter differs only for 10101. It verifies with an empty total yet
        // uploads the pretax amount.
        val multipleRules = mapOf("10101" to listOf("04", "", "04", "265.49"), "10105" to listOf("03", "300.00", "032", "300.00"))
        for ((act, rules) in listOf(bx to bxRules, multiple to multipleRules)) {
            for ((type, want) in rules) {
                val (verify, upload) = verifyAndUpload(act, type)
                val got = listOf(verify.getString("type"), verify.getString("total"), upload["type"], upload["total"])
                assertEquals("${act.javaClass.simpleName} $type", want, got)
                // These are the last six characters of the check_code 04829173645502193847.
                assertEquals("193847", verify.getString("codeLast6"))
                assertEquals("20230702", verify.getString("createDate"))
                // The upload keeps the recognised date text unchanged.
                assertEquals("2023年07月02日", upload["invoiceTime"])
            }
        }
    }

    @Test
    fun oneInvoiceVerificationOutcomeReachesTheListener() {
        // With no token at opening, no automatic capture competes with the direct call below. The
        // token is restored before that call.
        GarvoRixMax.token = ""
        val act = open(ReceiptSacnActivity::class.java)
        GarvoRixMax.token = "host-token"
        act.jsonData = JSONObject()
        // The number 99999999 differs from the recognised 07654321, and the reported state is the
        // mismatch state.
        act.p.getReceiptType("03", "99999999", "031001900111", "193847", "300.00", "20230702")
        await("receiptLinstener") { received != null }
        assertEquals("发票信息不一致", JSONObject(received!!).getString("chaeck_receipt_state"))
    }

    @Test
    fun presentersReportARecognitionReplyWithoutInvoice() {
        for (act in listOf(open(ReceiptSacnBXActivity::class.java, mapOf("token" to "bx-token", "device_id" to "dev-1")),
                open(ReceiptSacnMultipleActivity::class.java, mapOf("token" to "m-token", "device_id" to "m-dev")))) {
            // A reply whose result array is empty.
            verify(act, "/x/none.jpg", "{\"result\":[]}")
            val stored = if (act is ReceiptSacnBXActivity) act.mapDta else (act as ReceiptSacnMultipleActivity).mapDta
            // The presenter stores, under the picture path, a JSON entry whose code is 201.
            assertEquals(act.javaClass.simpleName, 201, JSONObject(stored["/x/none.jpg"]!!).getInt("code"))
        }
    }

    /**
     * Takes the last screen out of Host.screens and drives it through pause, stop and destroy.
     */
    private fun closeLast() = Host.screens.removeAt(Host.screens.lastIndex).pause().stop().destroy()

    @Test
    fun invoiceScreensEndTheirModelThreadWhenClosed() {
        for (cls in listOf(ReceiptSacnBXActivity::class.java, ReceiptSacnMultipleActivity::class.java)) {
            val act = open(cls, mapOf("token" to "t", "device_id" to "d"))
            // A lambda, so each call reads the handler's current value, which is null until the
            // model thread's looper exists.
            val handler = { if (act is ReceiptSacnBXActivity) act.checkPbThreadHandler else (act as ReceiptSacnMultipleActivity).checkPbThreadHandler }
            await("model looper") { handler() != null }
            // The thread is captured before closing, so it can still be checked after the screen
            // is destroyed.
            val thread = handler()!!.looper.thread
            closeLast()
            assertTrue("${cls.simpleName} model thread ends", Host.runUntil(10) { !thread.isAlive })
        }
    }

    @Test
    fun invoiceScreenClosedDuringVerificationDropsTheReply() {
        for (cls in listOf(ReceiptSacnBXActivity::class.java, ReceiptSacnMultipleActivity::class.java)) {
            open(cls, mapOf("token" to "t", "device_id" to "d", "maxNumber" to 5))
            // Paused and stopped but not yet destroyed, and no longer in Host.screens.
            val screen = Host.screens.removeAt(Host.screens.lastIndex).pause().stop()
            val before = server.requests().size
            verify(screen.get(), "/x/late.jpg", invoice("10104"))
            val sent = { server.requests().drop(before).any { it.path == "gauss/api/invoice_verify_sdk.json" } }
            // Waits without running the main looper: the reply is handled only after the screen is gone.
            val end = System.currentTimeMillis() + 30_000
            while (!sent() && System.currentTimeMillis() < end) Thread.sleep(50)
            assertTrue("verification sent", sent())
            // Destroyed before the main looper runs again, so the queued reply is handled only
            // after destruction.
            screen.destroy()
            // runUntil is expected to time out, since neither flow may upload for a destroyed
            // screen.
            assertFalse(cls.simpleName, Host.runUntil(2) { server.requests().drop(before).any { it.path in setOf(bxUpload, multipleUpload) } })
        }
    }

    /** Without a model no frame goes to detection; 60 frames kept would hold about 70 MB. */
    @Test
    fun invoiceScreensReleaseTheFramesTheyDoNotKeep() {
        // An empty token keeps the screens from loading a model.
        GarvoRixMax.token = ""
        // A white 640 by 480 frame of 4-byte pixels takes 1,228,800 bytes. It is built once and
        // returned for every call, so 60 kept copies would be about 74 MB.
        val frame by lazy { Mat(480, 640, CvType.CV_8UC4, Scalar.all(255.0)) }
        val input = CameraBridgeViewBase.CvCameraViewFrame { frame }
        for (cls in listOf(ReceiptSacnActivity::class.java, ReceiptSacnBXActivity::class.java, ReceiptSacnMultipleActivity::class.java)) {
            val view = open(cls, mapOf("token" to "t", "device_id" to "d")).findViewById<TextJavaCamerView>(R.id.cameraview)
            // Stops the real camera, so only the frames passed in below reach the listener.
            view.disableView()
            val listener = Host.frameListener(view)
            // One warm-up frame before measuring, so allocations made on the first frame are not
            // counted.
            listener.onCameraFrame(input)
            val before = Host.rssKb()
            repeat(60) { listener.onCameraFrame(input) }
            val grown = Host.rssKb() - before
            // Growth must stay under 20,000 kB, far below the roughly 72,000 kB that 60 kept
            // frames would add.
            assertTrue("${cls.simpleName} grew $grown kB", grown < 20_000)
        }
    }

    @Test
    fun businessLicenceCaptureTapPostsThePicture() {
        val act = open(BusinessLicenseActivity::class.java)
        Host.tap(act, R.id.iv_capt)
        await("businessLicenseLinstener") { received != null }
        val json = JSONObject(received!!)
        // Name and RegNum come from the server's OCR reply.
        assertEquals("北京星河科技有限公司", json.getString("Name"))
        assertEquals("91110105MA01ABCD3X", json.getString("RegNum"))
        val up = requests("gauss/api/bizlicense_ocr.json").single()
        assertEquals("host-token", up.token)
        assertEquals("bizlicense_ocr", up.fields["serviceName"])
        assertEquals("host-order-1", reqData(up).getString("outside_no"))
        assertEquals(File(json.getString("imgPath")).length(), up.imageBytes.toLong())
        assertTrue(act.isFinishing)
    }

    @Test
    fun businessLicenceSavesTheTappedFrameThoughTheCameraRefillsIt() {
        val act = open(BusinessLicenseActivity::class.java)
        // Frames are overwritten after each use. Zero red pixels, as Host counts them, shows the
        // saved picture is the frame as it was at the tap.
        Host.refillFramesAfterUse(act.findViewById<JavaCameraView>(R.id.camera))
        Host.tap(act, R.id.iv_capt)
        await("businessLicenseLinstener") { received != null }
        assertEquals(0, Host.redPixels(JSONObject(received!!).getString("imgPath")))
    }

    @Test
    fun businessLicenceFailureDialogRetriesAndExits() {
        GarvoRixMax.token = ""
        val act = open(BusinessLicenseActivity::class.java)
        // tv_capt starts a capture just as iv_capt does.
        Host.tap(act, R.id.tv_capt)
        awaitDialog(R.id.tv_title, "获取数据失败")
        assertEquals(listOf("重试", "退出"), listOf(R.id.tv_yes, R.id.tv_cancel).map { Host.dialogText(it) })
        Host.tapDialog(R.id.tv_yes)
        Host.tap(act, R.id.iv_capt)
        // Retry only closes the dialog, and the following tap sends a second OCR request.
        await("second attempt") { requests("gauss/api/bizlicense_ocr.json").size == 2 }
        awaitDialog(R.id.tv_title, "获取数据失败")
        assertFalse(act.isFinishing)
        Host.tapDialog(R.id.tv_cancel)
        assertTrue(act.isFinishing)
        // Exiting after a failure reports nothing to the listener.
        assertNull(received)
    }

    @Test
    fun aiFontCaptureHandsTheFramedPicture() {
        val start = System.currentTimeMillis()
        val act = open(AiFontActivityXG::class.java)
        Host.tap(act, R.id.iv_capt)
        await("aiFountImgLinstener") { received != null }
        val json = JSONObject(received!!)
        assertEquals(0, json.getInt("type"))
        val img = File(json.getString("img"))
        assertEquals(RuntimeEnvironment.getApplication().externalCacheDir, img.parentFile)
        // The file name starts with a millisecond timestamp before the underscore, taken no
        // earlier than the test start.
        assertTrue(img.name.substringBefore("_").toLong() >= start)
        // The first two bytes are 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, img.readBytes().let { (it[0].toInt() and 0xff shl 8) or (it[1].toInt() and 0xff) })
        assertTrue(act.isFinishing)
    }

    @Test
    fun aiFontMenuHandsTypesOneToFourWithoutPicture() {
        // Each menu entry reports its type synchronously with an empty img, so received is read
        // right after the tap without waiting.
        for ((id, type) in listOf(R.id.ll_my_production to 1, R.id.tv_1 to 2, R.id.tv_2 to 3, R.id.tv_3 to 4)) {
            received = null
            val act = open(AiFontActivityXG::class.java)
            Host.tap(act, id)
            val json = JSONObject(received!!)
            assertEquals(type, json.getInt("type"))
            assertEquals("", json.getString("img"))
            assertTrue(act.isFinishing)
        }
    }
}
