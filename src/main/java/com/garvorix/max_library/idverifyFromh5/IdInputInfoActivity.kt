/*
 * Collects a name and an ID number, checks them in a fixed order and routes onward. Each failed
 * check shows its own toast and stops there. The order is: blank name, blank ID number, name
 * shorter than two characters, then ID number shorter than 18 characters. When the isH5 extra is
 * true, the values go to IdVerifyWebActivity and this screen stays open. Otherwise they go to
 * IdInputInfoDetialsActivity and this screen finishes. A result carrying request code
 * IDVERIFY_CODE with RESULT_OK also closes it.
 */
package com.garvorix.max_library.idverifyFromh5

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.common.route.StartUtlis

import jmvp.utils.ToastUtilsShargoo

class IdInputInfoActivity : BaseActivity<PInputIdInfo>() {
    /**
     * Request code matched in onActivityResult; only this value together with RESULT_OK finishes
     * the screen.
     */
    val IDVERIFY_CODE = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_id_input_info
    }

    override fun initData(savedInstanceState: Bundle?) {

        findViewById<Button>(R.id.btn_next).setBackgroundColor(Color.parseColor("#419FFF"))

        findViewById<TextView>(R.id.text_close).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })

        // Both fields are read on each click, so edits made after the screen opens are what get
        // checked.
        findViewById<Button>(R.id.btn_next).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val edit_name = findViewById<EditText>(R.id.edit_name)
                val nameText = edit_name.text
                if (nameText.isNullOrBlank()){
                    ToastUtilsShargoo.Toast(context, "姓名不能为空")
                }else{
                    val edit_idno = findViewById<EditText>(R.id.edit_idno)
                    val idnoText = edit_idno.text
                    if (idnoText.isNullOrBlank()){
                        ToastUtilsShargoo.Toast(context,"身份证号不能为空")
                    }else{
                        // Length is counted in characters and whitespace counts toward it. A
                        // one-character name such as "A" passes the blank check and is rejected
                        // here.
                        if (edit_name.text.length<2){
                            ToastUtilsShargoo.Toast(context,"姓名格式错误")
                        }else{
                            // Only a minimum is enforced: 17 characters are rejected, while 18 or
                            // more pass.
                            if (edit_idno.text.length<18){
                                ToastUtilsShargoo.Toast(context,"身份证号格式错误")
                            }else{
                                // isH5 defaults to false when the extra is absent, so a plain
                                // launch takes the details path.
                                if (intent.getBooleanExtra("isH5",false)){
                                    StartUtlis.build(IdVerifyWebActivity::class.java)
                                        .putString("name",edit_name.text.toString())
                                        .putString("idno",edit_idno.text.toString())
                                        .navigation(context)
                                }else{
                                    StartUtlis.build(IdInputInfoDetialsActivity::class.java)
                                        .putString("name",edit_name.text.toString())
                                        .putString("idno",edit_idno.text.toString())
                                        .navigation(context)
                                    // Only the details path finishes here; the web path leaves
                                    // this screen open.
                                    finish()
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    override fun newP(): PInputIdInfo {
        return PInputIdInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==IDVERIFY_CODE&&resultCode== RESULT_OK){
            finish()
        }
    }


}
