/*
 * Shows the registration entries of a JSON payload passed in the fragment's "data" argument.
 * initData parses the payload and hands its "res" object to queryResultSuccess, which sorts the
 * keys and passes them to addDataItemView. That method inflates one row into ll_content for each
 * non-empty value. The certificate-number key fills its own fixed field instead of a row. A
 * missing payload or a missing "res" object shows tv_empty.
 */
package com.garvorix.max_library.carverify

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseFragment
import org.json.JSONObject

//登记栏
class CarDengjiContentFragment : BaseFragment<PCarDengjiContentFragment>() {

    /**
     * Raw payload from the arguments; a missing argument becomes an empty string, so one empty
     * check covers both cases.
     */
    private var resultDataJson = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_car_dengji_content
    }

    override fun initData(savedInstanceState: Bundle?) {

        var data = arguments?.getString("data")
        resultDataJson = data.orEmpty()

        if (resultDataJson.isEmpty()) {
            Log.e("收到数据为空", resultDataJson)
            val tvEmpty = requireView().findViewById<TextView>(R.id.tv_empty)
            tvEmpty.visibility = View.VISIBLE
            return
        }

        // Throws JSONException if the non-empty payload is not valid JSON, since nothing here
        // catches it.
        val jsonObject = JSONObject(resultDataJson)

        val resJson = jsonObject.optJSONObject("res")
        if (resJson != null) {
            queryResultSuccess(resJson)
        } else {
            val tvEmpty = requireView().findViewById<TextView>(R.id.tv_empty)
            tvEmpty.visibility = View.VISIBLE
        }

    }

    override fun newP(): PCarDengjiContentFragment {
        return PCarDengjiContentFragment()
    }

    fun queryResultSuccess(resultJson: JSONObject) {
        val tvYMBZ = requireView().findViewById<TextView>(R.id.tv_ymbq)
        tvYMBZ.text = "登记栏"

        val llContent = requireView().findViewById<LinearLayout>(R.id.ll_content)
        // Cleared first so a repeated call replaces the rows instead of appending a second set.
        llContent.removeAllViews()

        val keys = ArrayList<String>()

        for (key in resultJson.keys()) {
            keys.add(key)
        }
        // Plain String.compareTo ordering by character code, not numeric: a key ending in "10"
        // sorts before one ending in "2".
        keys.sortWith { o1, o2 ->
            o1.compareTo(o2)
        }
        addDataItemView(resultJson, keys)
    }

    private fun addDataItemView(res: JSONObject?, keys: ArrayList<String>) {
        if (res == null || keys.isEmpty()) {
            val tvEmpty = requireView().findViewById<TextView>(R.id.tv_empty)
            tvEmpty.visibility = View.VISIBLE
            return
        }

        // Stays -1 until the certificate-number key is met; after it, labels use index rather than
        // index + 1, so that key leaves no gap. With sorted keys [a, certificate, b], a gets 登记栏1
        // and b, at index 2, gets 登记栏2. An empty value still uses up its index.
        var certificateNoIndex = -1
        keys.forEachIndexed { index, s ->
            if (TextUtils.equals("机动车登记证书编号", s)) {
                val content = requireView().findViewById<EditText>(R.id.et_jdcdjzsbh)
                content.setText(res.optString(s))
                val llJDCDJBH = requireView().findViewById<LinearLayout>(R.id.ll_jdcdjbh)
                llJDCDJBH.visibility = View.VISIBLE
                certificateNoIndex = index
                return@forEachIndexed
            }

            val info = res.optString(s)

            if (TextUtils.isEmpty(info)) return@forEachIndexed

            val itemView =
                LayoutInflater.from(requireActivity())
                    .inflate(R.layout.layout_dengji_content_fragment_item, null, false)

            //登记栏
            val tvItem = itemView.findViewById<TextView>(R.id.tv1)
            tvItem.text = "登记栏" + (if (certificateNoIndex >= 0) index else index + 1)

            val etItem = itemView.findViewById<EditText>(R.id.et1)
            etItem.setText(info)

            requireView().findViewById<LinearLayout>(R.id.ll_content).addView(itemView)
        }
    }
}
