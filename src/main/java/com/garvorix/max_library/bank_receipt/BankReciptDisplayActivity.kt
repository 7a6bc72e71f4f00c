/*
 * Hands the picture Uri from the launching intent to the presenter and, on success, swaps a
 * BankFragment into fl_content.
 */
package com.garvorix.max_library.bank_receipt

import android.os.Bundle
import com.google.gson.Gson
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.util.DialogUtils
import kotlinx.android.synthetic.main.activity_bank_recipt_display.*

/**
 * Reads a bank slip from a picture: the picture's Uri comes as the intent's data, and the slip's
 * fields are shown in BankFragment.
 */
class BankReciptDisplayActivity : BaseActivity<PBankReciptDisplayActivity>() {
    override fun getLayoutId(): Int = R.layout.activity_bank_recipt_display

    override fun newP() = PBankReciptDisplayActivity()

    override fun initData(savedInstanceState: Bundle?) {
        iv_close.setOnClickListener { finish() }
        // Without a data Uri no request is made and the screen stays empty apart from the close
        // button.
        intent.data?.let { p.getData(it) }
    }

    fun succerData(bankJson: BankResBean) {
        val fragment = BankFragment()
        // The bean travels as a JSON string under the "data" key, because Bundle arguments can't
        // hold arbitrary objects.
        fragment.arguments = Bundle().apply { putString("data", Gson().toJson(bankJson)) }
        // commitAllowingStateLoss lets the replace go through even when the answer arrives after
        // the activity has saved its state.
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss()
    }

    fun onErrorData(errorcode: String, errorMsg: String) {
        // Only errorMsg is shown; the dialog's title is 失败 and its button reads 重试.
        DialogUtils.showErrorDialog(
                this,
                0,
                "失败",
                errorMsg,
                "重试",
                null)
    }
}
