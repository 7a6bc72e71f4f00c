/*
 * Shows ID card fields in editable text fields, taken from a JSON string in the "data" intent
 * extra. Both the close button and the next button simply finish the activity. initData stores the
 * extra and wires the buttons, then calls showData. showData parses the JSON into a DataBean and
 * fills each field.
 */
package com.garvorix.max_library.idcard

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.google.gson.Gson
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity

class IdCardDetails : BaseActivity<PIdCardDetails>() {

    /**
     * Stays an empty DataBean with "" fields when no data is passed.
     */
    var currentData = DataBean()

    val TAG = "IdCardDetails"

    override fun getLayoutId(): Int {
        return R.layout.activity_idcard_detials
    }

    override fun newP(): PIdCardDetails = PIdCardDetails()

    var idcardJsonData = ""
    override fun initData(savedInstanceState: Bundle?) {
        idcardJsonData = intent.getStringExtra("data") ?: ""

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btn_next).setOnClickListener {
            finish()
        }
        showData()
    }

    private fun showData() {
        // A missing extra has become "", so the fields keep their layout defaults.
        if (idcardJsonData.isEmpty()) {
            return
        }
        // JSON keys are matched to DataBean property names, such as id_no and valid_date.
        currentData = Gson().fromJson(idcardJsonData, DataBean::class.java)

        findViewById<EditText>(R.id.text_name).setText(currentData.name)
        findViewById<EditText>(R.id.text_idno).setText(currentData.id_no)
        findViewById<EditText>(R.id.text_gender).setText(currentData.gender)
        findViewById<EditText>(R.id.text_race).setText(currentData.race)
        findViewById<EditText>(R.id.text_birth).setText(currentData.birth)
        findViewById<EditText>(R.id.text_address).setText(currentData.address)
        findViewById<EditText>(R.id.text_issued_by).setText(currentData.issued_by)
        findViewById<EditText>(R.id.text_date).setText(currentData.valid_date)
    }
}
