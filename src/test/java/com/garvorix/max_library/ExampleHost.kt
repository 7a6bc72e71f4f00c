/*
 * Drives one SDK screen end to end under Robolectric and prints what came back; the screen is
 * picked by the screen system property. One listener object implements every result interface, so
 * whichever screen runs, its outcome lands in received. run registers that listener on every
 * GarvoRixMax slot after Host.start has pointed the SDK at the stub server. The helpers then act
 * as a person would: they tap a capture button once the camera is live, press a dialog's finish
 * button, or press the liveness success screen's back button. The run polls until the listener
 * answers or a dialog shows, prints which, and Host.stop tears everything down.
 */
package com.garvorix.max_library

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.garvorix.max_library.aifont.AiFontActivityXG
import com.garvorix.max_library.bank_card.BankCardActivity
import com.garvorix.max_library.bank_receipt.BankReciptScanActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.business_license.BusinessLicenseActivity
import com.garvorix.max_library.car_certificate.CarCertificateActivity
import com.garvorix.max_library.car_driver.CarDriverActivity
import com.garvorix.max_library.car_plate.CarPlateActivity
import com.garvorix.max_library.driving.CarDrivingActivity
import com.garvorix.max_library.idcard.IdCardActivity
import com.garvorix.max_library.interfaces.*
import com.garvorix.max_library.livecheck.LiveCheckActivity
import com.garvorix.max_library.receipt.ReceiptSacnActivity
import com.garvorix.max_library.receipt_bx.ReceiptSacnBXActivity
import com.garvorix.max_library.receipt_multiple.ReceiptSacnMultipleActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.JavaCameraView
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The example host: starts the screen named by -Dscreen= (the ID card scan by default) against the stub service, taps
 * what a person would tap and prints what the screen's listener receives. Run with
 * `mvn -B test -Dtest=ExampleHost -Dscreen=idcard`.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /**
     * Null until a listener callback fires. The final poll in run treats any non-null value as the
     * screen's answer. Errors are folded into the same string as "error <code> <message>", so a
     * failure ends the wait just like a success.
     */
    private var received: String? = null

    /**
     * One object is registered for every screen type, so the run never needs to know which
     * listener slot the chosen screen reports through.
     */
    private val listener = object : IdcardResulData, LiveDetectionResultData, AuthenticationListener, BankCardLinstener, BankLinstener,
        CarPlateLinstener, CarDriverLinstener, CarDrivingLinstener, CarCertificateLinstener, ReceiptLinstener,
        ReceiptBXLinstener, ReceiptMultipleLinstener, BusinessLicenseLinstener, AiFontLinstener {
        override fun onSuccess(data: String) { received = data }
        override fun onError(code: Int, errorMsg: String) { received = "error $code $errorMsg" }
    }

    /** Opens [cls] and taps [capture] once its camera is on, as a person would. */
    private fun <T : Activity> openAndTap(cls: Class<T>, camera: Int, capture: Int): T = Host.open(cls).also {
        // The tap waits until the camera view holds a camera object, for up to 30 seconds.
        // runUntil's result is ignored, so the tap still happens if the camera never came on.
        Host.runUntil(30) { it.findViewById<JavaCameraView>(camera).mCamera != null }
        Host.tap(it, capture)
    }

    /** Opens an invoice batch screen with its extras and taps "完成" after the first capture. */
    private fun <T : Activity> openBatch(cls: Class<T>): T =
        Host.open(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra("token", "host-invoice-token")
            .putExtra("device_id", "host-device").putExtra("maxNumber", 5)).also {
            // The batch screens get the token, device id and a maxNumber of 5 as extras. The wait
            // lasts until the showing dialog's tv_cancel reads "完成", and tapDialog then presses
            // it.
            Host.runUntil(30) { Host.dialog()?.findViewById<TextView>(R.id.tv_cancel)?.text?.toString() == "完成" }
            // If the wait timed out and no dialog is showing, dialog()!! throws and the run fails
            // here.
            Host.tapDialog(R.id.tv_cancel)
        }

    /** The title of the message dialog the screen shows, if one shows. */
    private fun dialogTitle() = Host.dialog()?.findViewById<TextView>(R.id.tv_title)?.text?.toString()

    /**
     * Liveness runs by itself; then the success screen opens, and its back button hands the result over. Where it ends
     * at a dialog instead (billing answers unpaid), the liveness screen stays.
     */
    private fun passLiveness(live: Activity): Activity {
        // Liveness either finishes its screen or leaves a titled dialog up; either outcome ends
        // the wait, which lasts at most 60 seconds.
        Host.runUntil(60) { live.isFinishing || dialogTitle() != null }
        // A finishing screen has started the success screen, so openNext opens that pending intent
        // and tapping text_back hands the result over. Otherwise the liveness screen itself is
        // returned for the report.
        return if (live.isFinishing) Host.openNext().also { Host.tap(it, R.id.text_back) } else live
    }

    @Test
    fun run() {
        // Must come first: it points Api at the stub server and sets the token, order number and
        // platform number that the screens read.
        Host.start()
        // Defaults to idcard when no -Dscreen is given; an unknown name throws in the else branch.
        val screen = System.getProperty("screen", "idcard")
        // Every slot gets the same listener, since each screen reports through its own field of
        // GarvoRixMax.
        GarvoRixMax.idcard = listener
        GarvoRixMax.bankCardLinstener = listener
        GarvoRixMax.bankOcrLinstener = listener
        GarvoRixMax.carPlateLinstener = listener
        GarvoRixMax.carDriver = listener
        GarvoRixMax.carDriving = listener
        GarvoRixMax.carCertificateLinstener = listener
        GarvoRixMax.receiptLinstener = listener
        GarvoRixMax.receiptBXLinstener = listener
        GarvoRixMax.receiptMultipleLinstener = listener
        GarvoRixMax.businessLicenseLinstener = listener
        GarvoRixMax.aiFountImgLinstener = listener
        GarvoRixMax.liveListener = listener
        GarvoRixMax.authentication = listener
        // Screens opened with plain Host.open get no tap here. The rest go through openAndTap or
        // openBatch with their own view ids, which differ per layout (camera or cameraview;
        // iv_capt, btn_capt or btn_capat).
        val started: Activity = when (screen) {
            "idcard" -> Host.open(IdCardActivity::class.java)
            "bank_card" -> openAndTap(BankCardActivity::class.java, R.id.camera, R.id.iv_capt)
            "bank_slip" -> openAndTap(BankReciptScanActivity::class.java, R.id.cameraview, R.id.btn_capat)
            "car_plate" -> Host.open(CarPlateActivity::class.java)
            "car_driver" -> openAndTap(CarDriverActivity::class.java, R.id.cameraview, R.id.btn_capt)
            "car_driving" -> Host.open(CarDrivingActivity::class.java)
            "car_certificate" -> openAndTap(CarCertificateActivity::class.java, R.id.camera, R.id.iv_capt)
            "receipt" -> Host.open(ReceiptSacnActivity::class.java)
            "receipt_bx" -> openBatch(ReceiptSacnBXActivity::class.java)
            "receipt_multiple" -> openBatch(ReceiptSacnMultipleActivity::class.java)
            "business_license" -> openAndTap(BusinessLicenseActivity::class.java, R.id.camera, R.id.iv_capt)
            "ai_font" -> openAndTap(AiFontActivityXG::class.java, R.id.camera, R.id.iv_capt)
            "live_check" -> passLiveness(Host.open(LiveCheckActivity::class.java))
            "id_verify" -> {
                // The SDK starts the input screen itself, so nothing is opened directly; openNext
                // picks up the intent it started.
                GarvoRixMax.startIdVerify()
                val input = Host.openNext()
                // Both name and ID number are filled in before btn_next is tapped.
                input.findViewById<EditText>(R.id.edit_name).setText("张三")
                input.findViewById<EditText>(R.id.edit_idno).setText("11010519491231002X")
                Host.tap(input, R.id.btn_next)
                // btn_next on the following screen in turn starts liveness, which is then opened
                // and run as in the live_check case.
                Host.tap(Host.openNext(), R.id.btn_next)
                passLiveness(Host.openNext())
            }
            else -> throw IllegalArgumentException("unknown screen $screen")
        }
        // Waits up to 120 seconds; done is false only when neither a listener answer nor a dialog
        // appeared.
        val done = Host.runUntil(120) { received != null || dialogTitle() != null }
        // A listener answer takes priority over a dialog in the printed line.
        println("screen $screen (${started.javaClass.simpleName}): " + when {
            received != null -> "listener received $received"
            done -> "shows the dialog \"${dialogTitle()}\""
            else -> "no answer in time"
        })
        // Reached only when nothing above threw. It closes the screens, clears every listener slot
        // and stops the server.
        Host.stop()
    }
}
