/*
 * Base activity that keeps the screen on, forces portrait orientation, styles the status bar, and
 * tracks work that must stop when the activity is destroyed. Countdown timers from startDonwTime
 * and HTTP calls from addNetCall are held in lists, and onDestroy cancels and empties both. A
 * lazily created loading dialog is shown or hidden on the UI thread, so network callbacks can call
 * showLoading and stopLoading. Permission requests and their results are delegated to the
 * PermissionsUtils singleton.
 */
package com.garvorix.max_library.base

import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.WindowManager

import com.gyf.barlibrary.ImmersionBar
import com.garvorix.max_library.util.HttpURLBuild
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.PermissionsUtils
import com.garvorix.max_library.view.dialog.LoadingDialog2

import jmvp.mvp.IPresent
import jmvp.mvp.JActivity

abstract class BaseActivity<P : IPresent<*>> : JActivity<P>() {
    /**
     * Created on first use; onDestroy dismisses it, so a dialog is built even if it was never
     * shown.
     */
    private val loadingDialog: LoadingDialog2 by lazy { LoadingDialog2(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        initStatusBar()

        // API 26 with a translucent or floating window: leave the orientation unspecified
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
    }

    /**
     * Reads the hidden Window styleable and ActivityInfo.isTranslucentOrFloating through
     * reflection. Any failure, such as a missing class or method, is caught and yields false, so
     * portrait is then requested.
     */
    private fun isTranslucentOrFloating(): Boolean {
        var isTranslucentOrFloating = false
        try {
            //obtain style
            val styleableRes = Class.forName("com.android.internal.R\$styleable").getField("Window")[null] as IntArray
            val ta = obtainStyledAttributes(styleableRes)
            //fetch method
            val m = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            m.isAccessible = true
            //invoke method
            isTranslucentOrFloating = m.invoke(null, ta) as Boolean
            ta.recycle()
            m.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isTranslucentOrFloating
    }


    /**
     * Undoes the FLAG_KEEP_SCREEN_ON added in onCreate.
     */
    fun cancelKeepSCreen() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun initStatusBar() {
        ImmersionBar.with(this)
                .barColor(android.R.color.white)
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .fitsSystemWindows(true)
                .keyboardEnable(true)  //解决软键盘与底部输入框冲突问题
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .init()
    }

    /**
     * Seconds become milliseconds, for example 2.5 gives 2500 ms with a tick each 1000 ms. The
     * listener gets (remaining, false) per tick and (0, true) at the end. The timer starts at once
     * and is kept so onDestroy can cancel it.
     */
    fun startDonwTime(second: Float, listener: (millisUntilFinished: Long, isFinish: Boolean) -> Unit): CountDownTimer {
        val countDownTimer = object : CountDownTimer((second * 1000).toLong(), 1000L) {
            override fun onFinish() {
                listener.invoke(0L, true)
                this.cancel()
                // A finished timer removes itself, so onDestroy only cancels the ones still
                // running.
                countDownTimers.remove(this)
            }

            override fun onTick(millisUntilFinished: Long) {
                listener.invoke(millisUntilFinished, false)
            }
        }.start()
        this.downTimeListener.add(listener)
        this.countDownTimers.add(countDownTimer)
        return countDownTimer
    }

    var countDownTimers = ArrayList<CountDownTimer>()
    fun requestPermissionsBase(listener: PermissionsUtils.IPermissionsResult, permissionName: Array<String>) {
        // An empty list returns before PermissionsUtils is called; otherwise the settings dialog
        // option is always true.
        if (permissionName.size == 0) return
        PermissionsUtils.getInstance().chekPermissions(this,true,permissionName,listener)
    }
    /**
     * Receives every listener passed to startDonwTime.
     */
    var downTimeListener = ArrayList<(millisUntilFinished: Long, isFinish: Boolean) -> Unit>()
    /**
     * Wraps the two lambdas in an IPermissionsResult. Because isShowSettingDialog follows the
     * vararg, it must be passed by name.
     */
    fun requestPermissionsBase(
            passPermissons: () -> Unit,
            forbitPermissons: () -> Unit,
            vararg permissionName: String, isShowSettingDialog: Boolean = true
    ) {
        PermissionsUtils.getInstance().chekPermissions(this, isShowSettingDialog, permissionName,
                object : PermissionsUtils.IPermissionsResult {
                    override fun passPermissons() {
                        passPermissons.invoke()
                    }

                    override fun forbitPermissons() {
                        forbitPermissons.invoke()
                        if (PermissionsUtils.getInstance().showSystemSetting) {

                        }
                    }
                })
    }




    interface DonwTimeListener {
        fun onDonwTimeFinish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards results so PermissionsUtils can complete the check started by chekPermissions.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }


    override fun onDestroy() {
        super.onDestroy()
        cancelAllBuild()
        // The count is taken first because the list shrinks in the loop. Removing index 0 each
        // pass empties it, and cancel does not trigger onFinish's own removal.
        val countDownTimersSize = countDownTimers.size
        if (countDownTimersSize > 0) {
            repeat(countDownTimersSize) {
                this.countDownTimers[0].cancel()
                this.countDownTimers.removeAt(0)
                LogUtil.e("取消倒计时 ", "取消并移除倒计时")
            }
        }
        loadingDialog.dismiss()
    }

    /**
     * Calls added by addNetCall, cancelled and cleared together by cancelAllBuild.
     */
    var netBuilderList = ArrayList<HttpURLBuild>()
    fun addNetCall(build: HttpURLBuild) {
        netBuilderList.add(build)
    }

    /**
     * An empty list does nothing; otherwise each call is cancelled before the list is cleared.
     */
    fun cancelAllBuild() {
        if (netBuilderList.size > 0) {
            repeat(netBuilderList.size) {
                netBuilderList[it].cancel()
            }
            netBuilderList.clear()
        }

    }


    fun showLoading(msg: String = "加载中...") {
        runOnUiThread {
            // If the dialog is already showing, the new msg is not applied.
            if (!loadingDialog.isShowing) {
                loadingDialog.setMsg(msg)
                loadingDialog.show()
            }
        }
    }

    fun stopLoading() {
        runOnUiThread {
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        }
    }
}
