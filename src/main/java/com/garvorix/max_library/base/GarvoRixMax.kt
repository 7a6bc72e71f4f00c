/*
 * Process-wide object holding the host app's credentials and identifiers, plus one nullable result
 * listener per recognition feature. Presenters read token, outside_no and platformNo when they
 * build requests, so the host must set these before starting a flow. Each listener is a plain var
 * holding one listener at a time, and a later assignment replaces the earlier one.
 */
package com.garvorix.max_library.base

import android.app.Application
import com.garvorix.max_library.common.route.StartUtlis
import com.garvorix.max_library.idverifyFromh5.IdInputInfoActivity
import com.garvorix.max_library.interfaces.AiFontLinstener
import com.garvorix.max_library.interfaces.AuthenticationListener
import com.garvorix.max_library.interfaces.BankCardLinstener
import com.garvorix.max_library.interfaces.BankLinstener
import com.garvorix.max_library.interfaces.BusinessLicenseLinstener
import com.garvorix.max_library.interfaces.CarCertificateLinstener
import com.garvorix.max_library.interfaces.CarDriverLinstener
import com.garvorix.max_library.interfaces.CarDrivingLinstener
import com.garvorix.max_library.interfaces.CarMVRCResult
import com.garvorix.max_library.interfaces.CarPlateLinstener
import com.garvorix.max_library.interfaces.IdcardResulData
import com.garvorix.max_library.interfaces.LiveDetectionResultData
import com.garvorix.max_library.interfaces.ReceiptBXLinstener
import com.garvorix.max_library.interfaces.ReceiptLinstener
import com.garvorix.max_library.interfaces.ReceiptMultipleLinstener

/**
 * The SDK settings the host fills in, and the listeners each screen reports its result to.
 */
object GarvoRixMax {
    /**
     * BitmapUtils.saveFile dereferences this with !!, so it must be set before any picture is
     * saved.
     */
    var application: Application? = null
    var token: String? = null
    /**
     * outside_no and platformNo are sent as parameters of the charge and real-name requests; they
     * start as empty strings rather than null.
     */
    var outside_no: String = ""
    var platformNo: String = ""

    /**
     * A screen can report its result only to whichever listener is stored here when it finishes.
     */
    var receiptLinstener: ReceiptLinstener? = null
    var aiFountImgLinstener: AiFontLinstener? = null
    var carDriving: CarDrivingLinstener? = null
    var bankCardLinstener: BankCardLinstener? = null
    var carPlateLinstener: CarPlateLinstener? = null
    var authentication: AuthenticationListener? = null
    var liveListener: LiveDetectionResultData? = null
    var mVRC: CarMVRCResult? = null
    var idcard: IdcardResulData? = null
    var carDriver: CarDriverLinstener? = null
    var carCertificateLinstener: CarCertificateLinstener? = null
    var receiptMultipleLinstener: ReceiptMultipleLinstener? = null
    var receiptBXLinstener: ReceiptBXLinstener? = null
    var businessLicenseLinstener: BusinessLicenseLinstener? = null
    var bankOcrLinstener: BankLinstener? = null

    /** Opens the identity check, starting with the name and ID number input. */
    fun startIdVerify() {
        StartUtlis.build(IdInputInfoActivity::class.java).navigation()
    }
}
