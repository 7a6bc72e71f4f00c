/*
 * Activity that gives BaseActivity its layout, its setup step and a new PliveCheckSuccess
 * presenter; its only behavior is to close itself.
 */
package com.garvorix.max_library.livecheck

import android.os.Bundle
import android.widget.TextView

import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity

class LiveCheckSuccessActivity : BaseActivity<PliveCheckSuccess>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_live_check_success
    }

    override fun initData(savedInstanceState: Bundle?) {
        val textBack = findViewById<TextView>(R.id.text_back)
        // Tapping text_back calls finish() and sets no result before closing.
        textBack.setOnClickListener {
            finish()
        }
    }

    override fun newP(): PliveCheckSuccess {
        return PliveCheckSuccess()
    }
}
