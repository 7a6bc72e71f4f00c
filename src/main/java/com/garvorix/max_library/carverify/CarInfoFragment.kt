/*
 * Fills a vehicle information form from the "res" object of a JSON payload passed in the
 * fragment's "data" argument. initData converts that object to a Res with Gson and passes it to
 * queryResultSuccess. That method first lets addDataItemView build repeating identity, date and
 * number rows in ll_idCard by reflection over Res's fields. It then copies Res properties one by
 * one into fixed EditTexts, with some properties filling numbered groups such as wkcc0 to wkcc2. A
 * null Res gives no dynamic rows and null text in every fixed field.
 */
package com.garvorix.max_library.carverify

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseFragment
import java.lang.reflect.Field
import org.json.JSONObject

//信息栏
class CarInfoFragment : BaseFragment<PCarInfoFragment>() {
    val TAG = CarInfoFragment::class.simpleName
    /**
     * Raw payload kept from the arguments; when it is null or empty, initData ends with nothing
     * shown and no empty view made visible.
     */
    var resultDataJson: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_carinfo
    }

    override fun initData(savedInstanceState: Bundle?) {
        val data = arguments?.getString("data")
        resultDataJson = data
        if (resultDataJson == null || resultDataJson!!.isEmpty()) return

        // Throws JSONException if the non-empty payload is not valid JSON, since nothing here
        // catches it.
        val jsonObject = JSONObject(resultDataJson)
        val resJson = jsonObject.optJSONObject("res")
        // Null when the payload has no "res" object; Gson returns null for a null JSON string, so
        // res is then null and every fixed field below is set from null.
        val json = resJson?.toString()
        val res: Res? = Gson().fromJson(json, Res::class.java)

        queryResultSuccess(res)
    }

    override fun newP(): PCarInfoFragment {
        return PCarInfoFragment()
    }

    fun queryResultSuccess(res: Res?) {
        val tvYMBZ = requireView().findViewById<TextView>(R.id.tv_ymbq)
        tvYMBZ.text = "信息栏"

        // Runs before the fixed fields are filled and returns at once for a null res.
        addDataItemView(res)

        requireView().findViewById<EditText>(R.id.et_jdcdjzsbh).setText(res?.jdcdjzsbh)
        requireView().findViewById<EditText>(R.id.edit_djjg).setText(res?.djjg0)
        requireView().findViewById<EditText>(R.id.edit_cllx).setText(res?.cllx)
        requireView().findViewById<EditText>(R.id.edit_clpp).setText(res?.clpp)
        requireView().findViewById<EditText>(R.id.edit_clxh).setText(res?.clxh)
        requireView().findViewById<EditText>(R.id.edit_csys).setText(res?.csys)
        requireView().findViewById<EditText>(R.id.edit_cjh).setText(res?.cjsbdhOrCjh)
        requireView().findViewById<EditText>(R.id.edit_gc_or_jk).setText(res?.gcOrJk)
        requireView().findViewById<EditText>(R.id.edit_fdjh).setText(res?.fdjh)
        requireView().findViewById<EditText>(R.id.edit_xh).setText(res?.fdjxh)
        requireView().findViewById<EditText>(R.id.edit_rlzl).setText(res?.rlzl)
        requireView().findViewById<EditText>(R.id.edit_pl_gl0).setText(res?.plOrGl0)
        requireView().findViewById<EditText>(R.id.edit_pl_gl1).setText(res?.plOrGl1)
        requireView().findViewById<EditText>(R.id.edit_zzcmc).setText(res?.zzcmc)
        requireView().findViewById<EditText>(R.id.edit_zxfs).setText(res?.zxfs)
        requireView().findViewById<EditText>(R.id.edit_lj0).setText(res?.lj0)
        requireView().findViewById<EditText>(R.id.edit_lj1).setText(res?.lj1)
        requireView().findViewById<EditText>(R.id.edit_lts).setText(res?.lts)
        requireView().findViewById<EditText>(R.id.edit_ltgg).setText(res?.ltgg)
        requireView().findViewById<EditText>(R.id.edit_thps).setText(res?.gbthps)
        requireView().findViewById<EditText>(R.id.edit_zj).setText(res?.zj)
        requireView().findViewById<EditText>(R.id.edit_zs).setText(res?.zs)
        requireView().findViewById<EditText>(R.id.edit_wkcc0).setText(res?.wkcc0)
        requireView().findViewById<EditText>(R.id.edit_wkcc1).setText(res?.wkcc1)
        requireView().findViewById<EditText>(R.id.edit_wkcc2).setText(res?.wkcc2)
        requireView().findViewById<EditText>(R.id.edit_nbcc0).setText(res?.cxnbcc0)
        requireView().findViewById<EditText>(R.id.edit_nbcc1).setText(res?.cxnbcc1)
        requireView().findViewById<EditText>(R.id.edit_nbcc2).setText(res?.cxnbcc2)
        requireView().findViewById<EditText>(R.id.edit_zzl).setText(res?.zzl)
        requireView().findViewById<EditText>(R.id.edit_hdzzl).setText(res?.hdzzl)
        requireView().findViewById<EditText>(R.id.edit_hdzk).setText(res?.hdzk)
        requireView().findViewById<EditText>(R.id.edit_zqyzzl).setText(res?.zqyzzl)
        requireView().findViewById<EditText>(R.id.edit_jsszk).setText(res?.jsszk)
        requireView().findViewById<EditText>(R.id.edit_syxz).setText(res?.syxz)
        requireView().findViewById<EditText>(R.id.edit_hdfs).setText(res?.clhdfs)
        requireView().findViewById<EditText>(R.id.edit_ccrq).setText(res?.clccrq)
        requireView().findViewById<EditText>(R.id.edit_fzrq).setText(res?.fzrq)
    }

    private fun addDataItemView(res: Res?) {
        if (res == null) return


        // Cleared so a repeated call replaces the rows instead of adding a second set.
        requireView().findViewById<LinearLayout>(R.id.ll_idCard).removeAllViews()


        val clazz = res.javaClass
        // These include the private backing fields of Kotlin properties, hence setAccessible
        // below. The array comes in no particular order, so rows follow reflection order, not the
        // numeric suffix.
        val fields = clazz.declaredFields
        for (i in fields.indices) {
            var field: Field

            // One try per field: an exception stops that field's remaining rows, but the loop goes
            // on with the next field.
            try {
                field = fields[i]
                field.setAccessible(true)
                val fn = field.getName()
                // Only fields whose name starts with this prefix and that hold a non-empty String
                // produce rows. Each such field yields three rows: identity, registration date and
                // registration number.
                if (fn != null && fn.isNotEmpty() && fn.startsWith("jdcsyrOrSfzmmcOrHm")) {
                    val o = field.get(res)
                    if (o is String && o.isNotEmpty()) {
                        //身份证明
                        val itemView =
                            LayoutInflater.from(requireActivity())
                                .inflate(
                                    R.layout.layout_dengji_content_fragment_item,
                                    null,
                                    false
                                )

                        // Only the last character of the name is the suffix: jdcsyrOrSfzmmcOrHm0
                        // gives "0", and a name ending in "12" would give "2". A non-digit makes
                        // toInt throw on the label line before anything is added, and the outer
                        // catch skips the field.
                        val postion = fn.substring(fn.length - 1, fn.length)
                        val tvItem = itemView.findViewById<TextView>(R.id.tv1)
                        // Labels count from one: suffix "0" shows 身份证明1, and the same suffix
                        // selects djrq0 and jdcdjbh0 for the two rows that follow.
                        tvItem.text = "身份证明${postion.toInt() + 1}"

                        val etItem = itemView.findViewById<EditText>(R.id.et1)
                        etItem.setText(o)
                        // The tag stores the source field name with its suffix, such as
                        // jdcsyrOrSfzmmcOrHm0, on the row's EditText.
                        itemView.findViewById<EditText>(R.id.et1).tag = "jdcsyrOrSfzmmcOrHm" + postion

                        requireView().findViewById<LinearLayout>(R.id.ll_idCard).addView(itemView)


                        //djrq
                        val itemView2 =
                            LayoutInflater.from(requireActivity())
                                .inflate(
                                    R.layout.layout_dengji_content_fragment_item,
                                    null,
                                    false
                                )

                        var djrqFiled: Field? = null
                        try {
                            // If there is no djrqN field, the exception is swallowed and djrq
                            // stays null. The row is still added and left empty, as it is when the
                            // field itself holds null.
                            djrqFiled = clazz.getDeclaredField("djrq${postion.toInt()}")
                            djrqFiled!!.isAccessible = true
                        } catch (e: Exception) {
                        }

                        val djrq = djrqFiled?.get(res)


                        val tvItem2 = itemView2.findViewById<TextView>(R.id.tv1)
                        tvItem2.text = "登记日期${postion.toInt() + 1}"

                        val etItem2 = itemView2.findViewById<EditText>(R.id.et1)
                        // toString lets a non-String field value show as text.
                        etItem2.setText(djrq?.toString())
                        itemView2.findViewById<EditText>(R.id.et1).tag = "djrq" + postion
                        requireView().findViewById<LinearLayout>(R.id.ll_idCard).addView(itemView2)


                        //jdcdjbh
                        val itemView3 =
                            LayoutInflater.from(requireActivity())
                                .inflate(
                                    R.layout.layout_dengji_content_fragment_item,
                                    null,
                                    false
                                )

                        // The same lookup as for the date. A missing jdcdjbhN field also leaves an
                        // empty row.
                        var djbhFiled: Field? = null
                        try {
                            djbhFiled = clazz.getDeclaredField("jdcdjbh${postion.toInt()}")
                            djbhFiled!!.isAccessible = true
                        } catch (e: Exception) {
                        }
                        val djbh = djbhFiled?.get(res)

                        val tvItem3 = itemView3.findViewById<TextView>(R.id.tv1)
                        tvItem3.text = "登记编号${postion.toInt() + 1}"

                        val etItem3 = itemView3.findViewById<EditText>(R.id.et1)
                        etItem3.setText(djbh?.toString())
                        itemView3.findViewById<EditText>(R.id.et1).tag = "jdcdjbh" + postion

                        requireView().findViewById<LinearLayout>(R.id.ll_idCard).addView(itemView3)

                    }
                }
            } catch (e: Exception) {
                // Only logged; rows already added for this field stay in ll_idCard.
                e.printStackTrace()
            }
        }


    }
}
