/*
 * Abstract base activity that styles the status bar, sets the subclass layout, then calls a setup
 * hook. onCreate runs these in a fixed order: status bar, layout, then initData, so views from the
 * layout already exist when initData runs.
 */
package com.garvorix.max_library.base

import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.gyf.barlibrary.ImmersionBar

/**
 * Activity 基类
 */
abstract class BaseEmptyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStatusBar()
        // A layout id of zero or below skips setContentView, so no layout is inflated here.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId())
        }
        initData()
    }

    abstract fun getLayoutId(): Int

    open fun initData() {
        // 具体执行逻辑由子类继承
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
