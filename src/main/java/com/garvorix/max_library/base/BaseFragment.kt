/*
 * Fragment base that adds one loading dialog, shared by showLoading and stopLoading, to JFragment.
 */
package com.garvorix.max_library.base

import com.garvorix.max_library.view.dialog.LoadingDialog

import jmvp.mvp.IPresent
import jmvp.mvp.JFragment

/**
 * Fragment 基类
 */
abstract class BaseFragment<P : IPresent<*>> : JFragment<P>() {
    /**
     * Built on first use, and activity!! throws if the fragment is not attached then.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(activity!!)
    }

    fun showLoading(msg: String = "加载中...") {
        loadingDialog.show(msg)
    }

    fun stopLoading() {
        loadingDialog.dismiss()
    }
}
