/*
 * Open base activity with no layout handling. It applies the same white, dark-font status bar
 * setup as BaseEmptyActivity and keeps the screen on while shown.
 */
package com.garvorix.max_library.base

import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.gyf.barlibrary.ImmersionBar

/**
 * Activity 基类
 */
open class BasePureActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStatusBar()

        // The screen-on flag stays for the window's lifetime, because nothing here clears it.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun initStatusBar() {
        ImmersionBar
            .with(this)
            .barColor(android.R.color.white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .keyboardEnable(true)
            .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            .init()
    }
}
