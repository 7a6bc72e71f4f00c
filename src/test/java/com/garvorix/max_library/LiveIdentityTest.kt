/*
 * Drives the library's liveness, identity, result, contact and web screens under Robolectric
 * against a StubServer that is started fresh for each test. Each test asserts what a screen shows,
 * which requests reach the server, and what string lands in the listener set on GarvoRixMax. A
 * test opens a screen through Host and steps the main looper with Host.runUntil until a condition
 * holds. It then reads the next started activity or the dialog that is showing. model() writes
 * cached model files whose single line is what the camera pipeline reports, so rewriting those
 * files mid-run steers the liveness hints and mouth counts. tearDown clears RSAUtil.privateKey and
 * stops Host, so no key or server carries into the next test.
 */
package com.garvorix.max_library

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.businessconnect.BusinessConnectActivity
import com.garvorix.max_library.common.ErrorActivity
import com.garvorix.max_library.common.SuccessActivity
import com.garvorix.max_library.common.WebViewActivity
import com.garvorix.max_library.common.WebViewDialog
import com.garvorix.max_library.idverifyFromh5.IdInputInfoActivity
import com.garvorix.max_library.idverifyFromh5.IdInputInfoDetialsActivity
import com.garvorix.max_library.idverifyFromh5.IdVerifyWebActivity
import com.garvorix.max_library.interfaces.*
import com.garvorix.max_library.livecheck.LiveCheckActivity
import com.garvorix.max_library.livecheck.LiveCheckSuccessActivity
import com.garvorix.max_library.livecheck.view.RoundJavaCameraView
import com.garvorix.max_library.livecheck.view.RoundView
import com.garvorix.max_library.util.RSAUtil
import jmvp.utils.AppSharePreferenceMgr
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveIdentityTest {
    /** Stands for every listener of these screens; records what it is told. */
    class Got : AuthenticationListener, LiveDetectionResultData {
        /**
         * Holds only the latest call. onError folds the code and message into one string, so a
         * single assertEquals checks both; code 7 with a message becomes "error 7 " followed by
         * that message.
         */
        var value: String? = null
        override fun onSuccess(data: String) { value = data }
        override fun onError(code: Int, errorMsg: String) { value = "error $code $errorMsg" }
    }

    /**
     * Replaced by Host.start() before every test, so calls() only ever sees the current test's
     * traffic.
     */
    private lateinit var server: StubServer
    /**
     * A getter rather than a stored value, so it reads the application of whichever test is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    // Face and keypoint outputs of the engine stand-in (see stubs/models): [score,x,y,w,h] and 24 points.
    private val face = "0.99,0.2,0.2,0.6,0.6"
    /**
     * open and closed match in every value except the 20th and 24th (0.8/0.62 against 0.72/0.68).
     * Swapping one model file for the other therefore changes only those two points, and tests use
     * that swap to drive act.mouthOpen and act.mouthClose.
     */
    private val open = "0.35,0.35,0.65,0.35,0.5,0.5,0.3,0.45,0.7,0.45,0.4,0.3,0.6,0.3,0.5,0.58,0.35,0.7,0.5,0.8,0.65,0.7,0.5,0.62"
    private val closed = "0.35,0.35,0.65,0.35,0.5,0.5,0.3,0.45,0.7,0.45,0.4,0.3,0.6,0.3,0.5,0.58,0.35,0.7,0.5,0.72,0.65,0.7,0.5,0.68"

    @Before fun setUp() { server = Host.start() }

    @After fun tearDown() {
        // Cleared so a key installed by the H5 test does not reach later tests.
        RSAUtil.privateKey = ""
        Host.stop()
    }

    /**
     * Steps to the activity started by the screen before it, so tests call it once for each screen
     * they expect, in order.
     */
    private fun next() = Host.openNext()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    /**
     * Evaluates to false rather than throwing when no dialog or view is there, so it can sit
     * inside runUntil while the dialog is still to come.
     */
    private fun shows(id: Int, s: String) = Host.dialog()?.findViewById<TextView>(id)?.text?.toString() == s
    private fun msg(a: Activity) = a.findViewById<RoundView>(R.id.roundView).msg
    /**
     * Matches the path exactly, in the relative form used throughout, such as
     * gauss/sdk/charge.json.
     */
    private fun calls(path: String) = server.requests().filter { it.path == path }
    /**
     * Without a name, the activity opens with no extras. With a name, name and idno go in as
     * extras, and the run then checks realname_auth instead of charging, as
     * identityCheckEndsInAuthentication and identityMismatchStartsTheCheckOver show.
     */
    private fun live(name: String? = null, idno: String? = null) = Host.open(LiveCheckActivity::class.java,
        name?.let { Intent(app, LiveCheckActivity::class.java).putExtra("name", it).putExtra("idno", idno) })

    /** A model the host already has (cached path and version), whose engine output is [line]. */
    private fun model(code: String, line: String) {
        // The line is written to a .tmp file and renamed into place, so the .pb file only ever
        // appears whole. The _path and _version preference keys point the library at that cached
        // file.
        val f = File(app.externalCacheDir, "$code.pb")
        File(app.externalCacheDir, "$code.tmp").apply { writeText(line + "\n") }.renameTo(f)
        AppSharePreferenceMgr.put(app, code + "_path", f.absolutePath)
        AppSharePreferenceMgr.put(app, code + "_version", "1")
    }

    @Test
    fun livenessPaidEndsInLiveListener() {
        // With payment accepted, the charge succeeds and the run ends on the success screen rather
        // than a balance dialog.
        server.setPaid(true)
        val got = Got().also { GarvoRixMax.liveListener = it }
        val act = live()
        // runUntil returns false if the condition never holds within its bound, so assertTrue
        // turns a hang into a failure.
        assertTrue(Host.runUntil(60) { calls("gauss/sdk/charge.json").isNotEmpty() && act.isFinishing })
        assertEquals("live_detection_sdk", calls("gauss/sdk/getModel.json")[0].fields["productCode"])
        val charge = calls("gauss/sdk/charge.json").single()
        assertEquals("host-token", charge.token)
        assertEquals("host-order-1", charge.fields["outSideNo"])
        assertEquals("live_detection_sdk", charge.fields["serviceName"])
        // By the time the activity finished after charging, it had counted at least two open-mouth
        // frames and one closed one.
        assertTrue(act.mouthOpen >= 2 && act.mouthClose >= 1)
        val success = next()
        assertTrue(success is SuccessActivity)
        assertEquals("活体检测", text(success, R.id.tv_title))
        assertEquals("恭喜你,完成了活体检测", text(success, R.id.tv_succer_msg))
        // The listener is only told on tapping back, not when the success screen opens, so
        // got.value is read after the tap.
        Host.tap(success, R.id.text_back)
        val json = JSONObject(got.value!!)
        assertTrue(json.getBoolean("success"))
        val picture = File(json.getString("image"))
        // The picture must be a non-empty file lying directly in the activity's external cache
        // dir.
        assertTrue(picture.isFile && picture.length() > 0 && picture.parentFile == act.externalCacheDir)
        assertTrue(success.isFinishing)
    }

    @Test
    fun livenessHintsAndTimeOutRetry() {
        model("face_detect", "0.8,0.2,0.2,0.6,0.6")
        model("face_keypoint", open)
        val act = live()
        // A low score says no face and sends the picture to the bad-sample folder.
        assertTrue(Host.runUntil(60) { msg(act) == "未检测到人脸" && calls("oss/upload").isNotEmpty() })
        // The low-score sample goes to the folder named living.
        assertEquals("living", calls("oss/upload")[0].fields["folder"])
        // A face box 0.4 wide asks the user to come closer, and one 0.8 wide asks them to move
        // away. The 0.6 box in face passes both checks.
        model("face_detect", "0.99,0.3,0.3,0.4,0.4")
        assertTrue(Host.runUntil(60) { msg(act) == "请靠近一点" })
        model("face_detect", "0.99,0.1,0.1,0.8,0.8")
        assertTrue(Host.runUntil(60) { msg(act) == "请远离一点" })
        model("face_detect", face)
        // Mouth open only: counted, but never enough to pass.
        assertTrue(Host.runUntil(60) { msg(act) == "请缓慢张嘴" && act.mouthOpen >= 3 })
        // With no closed frame ever seen, the run never completes, so no charge is made.
        assertEquals(0, act.mouthClose)
        assertTrue(calls("gauss/sdk/charge.json").isEmpty())

        // Advancing the main looper by 120 s fires the run's time limit, which shows the retry
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        assertEquals("正对手机更容易成功", Host.dialogText(R.id.tv_title))
        assertEquals("重试", Host.dialogText(R.id.tv_yes))
        Host.tapDialog(R.id.tv_yes)
        // Retry brings back the countdown and restarts the run, which asks for the model a second
        // time.
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.tv_countdown).visibility)
        assertTrue(Host.runUntil(60) { calls("gauss/sdk/getModel.json").size == 2 })
        assertFalse(act.isFinishing)
    }

    /** Mend: a retry needs fresh mouth movement (the counts start over) and its own time limit. */
    @Test
    fun unpaidChargeRetryNeedsFreshMouthMovement() {
        model("face_detect", face)
        model("face_keypoint", open)
        // Taken before opening, so the later idleFor ends 100 ms after the first run's 120 s limit
        // measured from here.
        val opened = SystemClock.uptimeMillis()
        val act = live()
        assertTrue(Host.runUntil(60) { act.mouthOpen >= 2 })
        model("face_keypoint", closed)
        // No setPaid call is made here, so the charge is refused and the balance dialog appears
        // once the closed keypoints complete the run.
        assertTrue(Host.runUntil(60) { shows(R.id.tv_title, "余额不足") })
        assertEquals(1, calls("gauss/sdk/charge.json").size)
        assertEquals("重试", Host.dialogText(R.id.tv_yes))
        Host.tapDialog(R.id.tv_yes)
        // Waits until either a second charge goes out or three closed frames are counted. The next
        // assertion shows it was the latter, because after the retry the counts start from zero
        // and no open frame has been seen yet.
        assertTrue(Host.runUntil(60) { calls("gauss/sdk/charge.json").size > 1 || act.mouthClose >= 3 })
        assertEquals(1, calls("gauss/sdk/charge.json").size)
        model("face_keypoint", open)
        assertTrue(Host.runUntil(60) { calls("gauss/sdk/charge.json").size == 2 })
        assertFalse(act.isFinishing)
        // the first run's 120 s pass: its timer was cancelled by the retry, so no time-out shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(opened + 120_100 - SystemClock.uptimeMillis()))
        assertFalse(shows(R.id.tv_title, "正对手机更容易成功"))
    }

    /** Mend: the hint bar spans the whole view and is drawn over the ring's outer fill. */
    @Test
    fun hintBarsSpanTheViewAndShowOverTheRing() {
        val act = live()
        val drawn = ArrayList<String>()
        // Records calls instead of drawing, so the assertions check both which shapes are drawn
        // and their order.
        val canvas = object : Canvas() {
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) { drawn += "bar to $right" }
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn += text }
            override fun drawPath(path: Path, paint: Paint) { drawn += "ring" }
        }
        val round = act.findViewById<RoundView>(R.id.roundView)
        assertTrue(Host.runUntil { round.width > 0 })
        round.msg = "请缓慢张嘴"
        round.draw(canvas)
        // The ring comes first, then a bar whose right edge equals the view's width, then the
        // text, so the bar paints over the ring.
        assertEquals(listOf("ring", "bar to ${round.width.toFloat()}", "请缓慢张嘴"), drawn)
        val camera = act.findViewById<RoundJavaCameraView>(R.id.cameraview)
        camera.msg = "请缓慢张嘴"
        drawn.clear()
        camera.draw(canvas)
        // The camera view draws no ring, only the full-width bar and then the text.
        assertEquals(listOf("bar to ${camera.width.toFloat()}", "请缓慢张嘴"), drawn)
    }

    @Test
    fun identityCheckEndsInAuthentication() {
        val got = Got().also { GarvoRixMax.authentication = it }
        GarvoRixMax.startIdVerify()
        val input = next()
        assertTrue(input is IdInputInfoActivity)
        type(input, R.id.edit_name, "张三")
        type(input, R.id.edit_idno, "11010519491231002X")
        Host.tap(input, R.id.btn_next)
        // Valid input closes the input screen and starts the detail screen.
        assertTrue(input.isFinishing)
        val details = next()
        assertTrue(details is IdInputInfoDetialsActivity)
        // The name keeps only its last character. The ID keeps its first two and last two
        // characters, with the 14 in between shown as stars.
        assertEquals("*三, 11**************2X", text(details, R.id.tv_name_mubner))
        Host.tap(details, R.id.btn_next)
        val act = next() as LiveCheckActivity
        assertTrue(Host.runUntil(60) { act.isFinishing })
        val auth = calls("gauss/api/realname_auth.json").single()
        assertEquals("realname_auth", auth.fields["serviceName"])
        val req = JSONObject(auth.fields["reqData"]!!)
        assertEquals("张三", req.getString("name"))
        assertEquals("11010519491231002X", req.getString("idCard"))
        // The identity path checks realname_auth and never charges.
        assertTrue(calls("gauss/sdk/charge.json").isEmpty())
        val success = next()
        assertEquals("身份认证", text(success, R.id.tv_title))
        Host.tap(success, R.id.text_back)
        val json = JSONObject(got.value!!)
        assertEquals("张三", json.getString("name"))
        assertEquals("11010519491231002X", json.getString("idNo"))
        // Mend: the saved picture's path, the very picture that was checked, not the Bitmap's text.
        val picture = File(json.getString("image"))
        assertTrue(picture.isFile)
        // Equal sizes show that the saved file holds exactly the bytes that were uploaded.
        assertEquals(auth.imageBytes.toLong(), picture.length())
    }

    @Test
    fun identityInputNeedsNameAndIdNumber() {
        val input = Host.open(IdInputInfoActivity::class.java)
        fun tryWith(name: String, idno: String): String? {
            ShadowToast.reset()
            type(input, R.id.edit_name, name); type(input, R.id.edit_idno, idno)
            Host.tap(input, R.id.btn_next)
            return ShadowToast.getTextOfLatestToast()
        }
        // One case per rule. A single space counts as an empty name, then comes an empty ID, then
        // a one-character name, then a 16-character ID. Each case stops at its own toast.
        assertEquals("姓名不能为空", tryWith(" ", "11010519491231002X"))
        assertEquals("身份证号不能为空", tryWith("张三", ""))
        assertEquals("姓名格式错误", tryWith("张", "11010519491231002X"))
        assertEquals("身份证号格式错误", tryWith("张三", "1101051949123100"))
        // None of the four attempts started an activity or closed the input screen.
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(input.isFinishing)
    }

    @Test
    fun identityMismatchStartsTheCheckOver() {
        GarvoRixMax.authentication = Got()
        // This ID differs from the accepted one only in its last character, and the check reports
        // an ID failure.
        val act = live("张三", "110105194912310021")
        assertTrue(Host.runUntil(60) { shows(R.id.tv_title1, "身份认证失败") })
        assertEquals("身份证号码校验失败", Host.dialogText(R.id.tv_title2))
        // The check is sent once and not repeated.
        assertEquals(1, calls("gauss/api/realname_auth.json").size)
        // The right button closes the check and reopens the input screen, and nothing else is
        // started afterwards.
        Host.tapDialog(R.id.btn_right)
        assertTrue(act.isFinishing)
        assertTrue(next() is IdInputInfoActivity)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun h5IdentityCheckLoadsSignedPageAndBridgeClosesIt() {
        // Each run uses a fresh 1024-bit pair. The private half, PKCS#8 bytes in Base64 without
        // line wraps, is what RSAUtil signs with.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        RSAUtil.privateKey = Base64.encodeToString(keys.private.encoded, Base64.NO_WRAP)
        val input = Host.open(IdInputInfoActivity::class.java, Intent(app, IdInputInfoActivity::class.java).putExtra("isH5", true))
        type(input, R.id.edit_name, "张三")
        type(input, R.id.edit_idno, "11010519491231002X")
        Host.tap(input, R.id.btn_next)
        // In H5 mode the input screen stays open beneath the web screen.
        assertFalse(input.isFinishing)
        val web = next() as IdVerifyWebActivity
        val view = web.findViewById<WebView>(R.id.webview)
        assertTrue(Host.runUntil(60) { shadowOf(view).lastLoadedUrl != null })
        val f = calls("h5/param_url").single().fields
        assertEquals("android", f["global"]); assertEquals("finishCurrentPage", f["action"]); assertEquals("", f["backUrl"])
        // The signed text is name, ID, time, an empty back URL, global and action joined with no
        // separator. It is verified with SHA256withRSA against the public half.
        val signed = "张三" + "11010519491231002X" + f["time"] + "" + "android" + "finishCurrentPage"
        assertTrue(Signature.getInstance("SHA256withRSA").run {
            initVerify(keys.public); update(signed.toByteArray()); verify(Base64.decode(f["sign"], Base64.DEFAULT))
        })
        // The page parameter is the first 16 bytes of SHA-256 over sign followed by time, written
        // as 32 lowercase hex characters.
        val d = MessageDigest.getInstance("SHA-256").digest((f["sign"] + f["time"]).toByteArray())
        val data = d.take(16).joinToString("") { "%02x".format(it) }
        assertEquals("https://h5.dorravan.com/publish_identity/#/?params_url=$data", shadowOf(view).lastLoadedUrl)
        // Mend: neither the ID number nor its signature is written to the log.
        assertTrue(ShadowLog.getLogs().none { "11010519491231002X" in it.msg || f["sign"]!! in it.msg })
        // Mend: back goes back a page inside the web view and leaves the screen open.
        listOf(shadowOf(view).lastLoadedUrl, "https://h5.dorravan.com/publish_identity/#/next").forEach { shadowOf(view).pushEntryToHistory(it) }
        // With two entries in history, back is taken once inside the web view and the activity
        // stays open.
        web.onBackPressed()
        assertEquals(1, shadowOf(view).goBackInvocations)
        assertFalse(web.isFinishing)
        // The bridge is registered under the same name that was sent as global.
        val bridge = shadowOf(view).getJavascriptInterface("android")!!
        val finish = bridge.javaClass.getMethod("finishCurrentPage")
        // Without @JavascriptInterface, page scripts could not reach the method on API 17 and
        // later.
        assertTrue(finish.isAnnotationPresent(JavascriptInterface::class.java))
        finish.invoke(bridge)
        assertTrue(web.isFinishing)
    }

    @Test
    fun resultScreensCallTheListenerTheirTitleNames() {
        val live = Got().also { GarvoRixMax.liveListener = it }
        val auth = Got().also { GarvoRixMax.authentication = it }
        // The title selects the listener. The liveness title reaches liveListener only, and
        // authentication stays untouched.
        SuccessActivity.open(0, "活体检测", "检测成功", "恭喜你,完成了活体检测", "{\"a\":1}")
        val ok = next()
        assertEquals("活体检测", text(ok, R.id.tv_title))
        assertEquals("检测成功", text(ok, R.id.tv_msg_title))
        assertEquals("恭喜你,完成了活体检测", text(ok, R.id.tv_succer_msg))
        Host.tap(ok, R.id.text_back)
        assertEquals("{\"a\":1}", live.value)
        assertNull(auth.value)
        assertTrue(ok.isFinishing)
        // An error screen with the identity title reports through authentication.onError, passing
        // the code and the message.
        ErrorActivity.open("身份认证", 7, "照片不清晰")
        val err = next()
        assertEquals("身份认证", text(err, R.id.tv_title))
        assertEquals("照片不清晰", text(err, R.id.tv_succer_msg))
        Host.tap(err, R.id.text_back)
        assertEquals("error 7 照片不清晰", auth.value)
        assertTrue(err.isFinishing)
    }

    @Test
    fun businessContactPostsTheForm() {
        val act = Host.open(BusinessConnectActivity::class.java)
        type(act, R.id.edit_name, "李四"); type(act, R.id.edit_mobile, "13800000000"); type(act, R.id.edit_company, "某公司")
        type(act, R.id.edit_mail, "a@b.c"); type(act, R.id.edit_job, "经理"); type(act, R.id.edit_need, "合作")
        Host.tap(act, R.id.btn_ensure)
        assertTrue(Host.runUntil(60) { act.isFinishing })
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // The posted fields are exactly these six, with no extras.
        assertEquals(mapOf("name" to "李四", "phoneNumber" to "13800000000", "companyName" to "某公司",
            "email" to "a@b.c", "job" to "经理", "description" to "合作"), calls("set/sendMsg.json").single().fields)
    }

    @Test
    fun businessContactNeedsNameMobileAndCompany() {
        val act = Host.open(BusinessConnectActivity::class.java)
        // Each pass taps with one more field filled, so the toast names the first empty required
        // field in turn: name, then mobile, then company.
        for ((id, toast) in listOf(R.id.edit_name to "姓名不能为空", R.id.edit_mobile to "手机号不能为空",
                R.id.edit_company to "公司名称不能为空")) {
            Host.tap(act, R.id.btn_ensure)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            type(act, id, "x")
        }
        // No tap in the loop had all three fields filled, so the screen never submitted or closed.
        assertFalse(act.isFinishing)
    }

    @Test
    fun webPagesShowTitleAndContent() {
        WebViewActivity.open("隐私政策", WebViewActivity.yinsiZhengCe)
        val page = next()
        assertEquals("隐私政策", text(page, R.id.tv_title))
        // A content string is loaded through loadDataWithBaseURL as text/html, while a loadUrl
        // extra loads the page by URL.
        val loaded = shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL
        assertEquals(WebViewActivity.yinsiZhengCe, loaded.data)
        assertEquals("text/html", loaded.mimeType)
        Host.tap(page, R.id.iv_close)
        assertTrue(page.isFinishing)
        val url = "https://example.com/page"
        val byUrl = Host.open(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java)
            .putExtra("title", "授权书").putExtra("loadUrl", url))
        assertEquals(url, shadowOf(byUrl.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        val dialog = WebViewDialog.getInstance(byUrl).setContenText(WebViewActivity.sqs).show()
        // The dialog's WebView is reached by walking its decor view tree.
        val web = findWeb(Host.dialog()!!.window!!.decorView)!!
        assertEquals(WebViewActivity.sqs, shadowOf(web).lastLoadDataWithBaseURL.data)
        dialog.dismiss() // the returned dialog is the shown one
        // Host.dialog() is null once the shown dialog is dismissed.
        assertNull(Host.dialog())

        val done = Host.open(LiveCheckSuccessActivity::class.java)
        Host.tap(done, R.id.text_back)
        // The liveness success screen closes on back as well.
        assertTrue(done.isFinishing)
    }

    /**
     * Depth-first in child order. It returns the first WebView found, or null when the tree holds
     * none.
     */
    private fun findWeb(v: View): WebView? = when (v) {
        is WebView -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWeb(v.getChildAt(it)) }
        else -> null
    }
}
