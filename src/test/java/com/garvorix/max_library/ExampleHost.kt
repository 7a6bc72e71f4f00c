package com.garvorix.max_library

import android.app.Activity
import com.garvorix.max_library.aifont.AiFontActivityXG
import com.garvorix.max_library.bank_card.BankCardActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.idcard.IdCardActivity
import com.garvorix.max_library.interfaces.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The example host: starts the screen named by -Dscreen= (the ID card scan by default) against the stub service, taps
 * what a person would tap and prints what the screen's listener receives. Run with
 * `mvn -B test -Dtest=ExampleHost -Dscreen=idcard`.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        val server = Host.start()
        var received: String? = null
        val screen = System.getProperty("screen", "idcard")
        val started: Activity = when (screen) {
            "idcard" -> {
                GarvoRixMax.idcard = object : IdcardResulData {
                    override fun onSuccess(data: String) { received = data }
                    override fun onError(code: Int, errorMsg: String) { received = "error $code $errorMsg" }
                }
                Host.open(IdCardActivity::class.java)
            }
            else -> throw IllegalArgumentException("unknown screen $screen")
        }
        val done = Host.runUntil(30) { received != null }
        println("screen $screen (${started.javaClass.simpleName}): " + if (done) "listener received $received" else "no answer in time")
        server.stop()
    }
}
