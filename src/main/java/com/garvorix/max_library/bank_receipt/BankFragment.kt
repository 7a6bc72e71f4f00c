/*
 * Fragment that shows a bank receipt result passed in as JSON under the "data" argument. newP
 * creates a PBankFragment presenter. initData parses the argument with Gson into data and copies
 * nine of its fields into matching EditText views.
 */
package com.garvorix.max_library.bank_receipt

import android.os.Bundle
import android.widget.EditText
import com.google.gson.Gson
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseFragment

class BankFragment : BaseFragment<PBankFragment>() {
    /**
     * Parsed receipt; stays null when the argument is missing or empty.
     */
    var data: BankResBean? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_bank
    }

    override fun newP(): PBankFragment {
        return PBankFragment()
    }

    override fun initData(savedInstanceState: Bundle?) {

        // A missing bundle gives null and a missing key gives empty, and either one skips parsing
        // and leaves the fields untouched.
        val jsonStr: String? = arguments?.getString("data", "")
        if (!jsonStr.isNullOrEmpty()) {
            data = Gson().fromJson(jsonStr, BankResBean::class.java)
            // view!! throws if the fragment's view has not been created when this runs.
            view!!.findViewById<EditText>(R.id.edit_RA).setText(data?.RA)
            view!!.findViewById<EditText>(R.id.edit_RB).setText(data?.RB)
            view!!.findViewById<EditText>(R.id.edit_RN).setText(data?.RN)
            view!!.findViewById<EditText>(R.id.edit_PA).setText(data?.PA)
            view!!.findViewById<EditText>(R.id.edit_PB).setText(data?.PB)
            view!!.findViewById<EditText>(R.id.edit_PN).setText(data?.PN)
            view!!.findViewById<EditText>(R.id.edit_M).setText(data?.M)
            view!!.findViewById<EditText>(R.id.edit_D).setText(data?.D)
            view!!.findViewById<EditText>(R.id.edit_N).setText(data?.N)
        }
    }
}
