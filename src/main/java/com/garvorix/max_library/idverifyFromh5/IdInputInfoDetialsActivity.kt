/*
 * Shows a masked name and ID number, received as the name and idno extras, and passes the unmasked
 * values on to LiveCheckActivity. The first character of the name is replaced by an asterisk. The
 * ID number keeps only its first two and last two characters, around a fixed run of fourteen
 * asterisks.
 */
package com.garvorix.max_library.idverifyFromh5

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.common.route.StartUtlis
import com.garvorix.max_library.livecheck.LiveCheckActivity

class IdInputInfoDetialsActivity : BaseActivity<IdInputInfoDetials>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_id_info_detials
    }

    override fun newP(): IdInputInfoDetials {
        return IdInputInfoDetials()
    }

    override fun initData(savedInstanceState: Bundle?) {

        val name = intent.getStringExtra("name")
        val idno = intent.getStringExtra("idno")

        val nameLast : String

        // Example: "ABC" gives nameLast "BC", shown as "*BC". Names under two characters show just
        // "*".
        if (name.length<2){
            nameLast=""
        }else{
            nameLast = name.substring(1,name.length)
        }

        var firstNumber = ""
        var lastNumber = ""

        // IDs under four characters leave both parts empty, so only the fourteen asterisks show.
        // Example: an 18-character value starting "12" and ending "3X" shows as
        // "12**************3X". The star count does not follow the real length.
        if (idno.length<4){
        }else{
            firstNumber = idno.substring(0,2)
            lastNumber = idno.substring(idno.length-2,idno.length)
        }


        findViewById<TextView>(R.id.tv_name_mubner).text = "*"+nameLast+", "+firstNumber+"**************"+lastNumber

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })

        findViewById<Button>(R.id.btn_next).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The original, unmasked name and idno are forwarded. This screen then finishes,
                // so going back does not return to it.
                StartUtlis.build(LiveCheckActivity::class.java)
                        .putString("name",name)
                        .putString("idno",idno)
                        .navigation(context)
                finish()
            }

        })

    }

}
