/*
 * Hosts a web page for identity checking inside a WebView. initData picks a base address depending
 * on whether a name was passed, asks for camera and storage permissions, configures the WebView,
 * then builds a signed request and hands it to the presenter. When the presenter calls
 * getParamUrlSuccess, the returned parameter string is appended to that base address and loaded.
 * Pages can close the screen or write to the log through a bridge registered under the name
 * android. Back presses walk the page history before closing.
 */
package com.garvorix.max_library.idverifyFromh5

import android.Manifest.permission
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.util.PermissionsUtils
import com.garvorix.max_library.util.RSAUtil

import java.util.Date

import kotlinx.android.synthetic.main.activity_id_verify_web.*

class IdVerifyWebActivity : BaseActivity<PIdVerifyWeb>() {

    override fun getLayoutId(): Int = R.layout.activity_id_verify_web
    private val chromeClient: PaxWebChromeClient = PaxWebChromeClient(this)
    // Set in initData before the parameter request starts, because getParamUrlSuccess appends the
    // server's string to it.
    var h5_baseurl: String=""
    override fun initData(savedInstanceState: Bundle?) {
        val name = intent.getStringExtra("name")?:""
        val idCard = intent.getStringExtra("idno")?:""
        // A missing extra first becomes an empty string. An empty name then selects the first base
        // address, and any other name selects the second.
        h5_baseurl = if(name==""){
            "https://h5.dorravan.com/publish_video/#/?params_url="
        }else{
            "https://h5.dorravan.com/publish_identity/#/?params_url="
        }

        // Denying the permissions closes the screen. The setup below is not inside the callback,
        // so it runs either way.
        this.requestPermissionsBase(object : PermissionsUtils.IPermissionsResult {
            override fun passPermissons() {}
            override fun forbitPermissons() {
                finish()
            }

        }, arrayOf(permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE))

        webview.getSettings().setJavaScriptEnabled(true)

        webview.getSettings().apply {
            setUseWideViewPort(true)
            setLoadWithOverviewMode(true)
            setDomStorageEnabled(true)
            setDefaultTextEncodingName("UTF-8")
            setAllowContentAccess(true) // 是否可访问Content Provider的资源
            setAllowFileAccess(true)    // 是否可访问本地文件
            // 是否允许通过file url加载的Javascript读取本地文件
            setAllowFileAccessFromFileURLs(false)
            // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)
            setAllowUniversalAccessFromFileURLs(false)
            //开启JavaScript支持
            setJavaScriptEnabled(true)
            // 支持缩放
            setSupportZoom(true)
        }

        webview.setWebViewClient(object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel() // 证书无效时不加载
            }
        })

        webview.setWebChromeClient(chromeClient)


        // Fourteen digits, from year down to seconds. It is sent to the server and is also part of
        // the signed string.
        val time = DateFormat.format("yyyyMMddHHmmss", Date().time).toString()
        val global = "android"
        val back_url = ""
        val action = "finishCurrentPage"
        // Fields are joined with no separator in this fixed order. For example, name A, idCard 1
        // and timestamp T give A1Tandroid followed by finishCurrentPage. The same values are sent
        // in the request, so any change here must keep both in step.
        val etsign = name + idCard + time + back_url + global + action
        val sign = RSAUtil.getSignByRespData(etsign)

        // If p is null, no request is made and no page is ever loaded.
        p?.getParam_url(name,idCard,back_url,time,sign,global,action)

        // The action string sent above matches finishCurrentPage on this bridge. Pages loaded
        // after this call can reach the bridge.
        webview.addJavascriptInterface(JavaScriptinterface(), "android")

    }
    fun getParamUrlSuccess(paramUrl:String){
        // The server's string is appended exactly as received, with no encoding.
        val sUrl = h5_baseurl+paramUrl
        Log.i("IdVerifyWebActivity","打开链接："+sUrl)
        webview.loadUrl(
            sUrl
        )
    }
    override fun newP(): PIdVerifyWeb = PIdVerifyWeb()


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The caller gets RESULT_OK whatever code came back here.
        setResult(RESULT_OK)
        chromeClient.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Methods exposed to page JavaScript. Both finishCurrentPage overloads close the screen, and
    // the string argument is ignored.
    inner class JavaScriptinterface {
        @JavascriptInterface
        fun finishCurrentPage() {
            finish()
        }
        @JavascriptInterface
        fun finishCurrentPage(msg: String) {
            finish()
        }
        @JavascriptInterface
        fun insertLog(log:String) {
            Log.i("logfromh5", log)
        }
    }
    // Steps back through the WebView history first. Back closes the screen only when there is no
    // earlier page.
    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            finish()
        }

    }
}
