/*
 * Shows an OpenCV camera preview, grabs one frame when the capture button is pressed, crops it to
 * the preview's size, saves it as a JPEG and hands the file path to the object returned by getP().
 * Results come back through succerData, which forwards the data as JSON and closes the screen, or
 * through onErrorData, which shows a dialog. The camera thread and the UI thread share the
 * volatile downCapture flag, and infoImagePath carries the saved path from capture to the success
 * callback. initData sets the frame listener before loading OpenCV; only a successful load leads
 * to the permission request, and only granted permissions start the camera.
 */
package com.garvorix.max_library.bank_receipt

import android.Manifest
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.util.BitmapUtils
import com.garvorix.max_library.util.DialogUtils
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.PermissionsUtils
import kotlinx.android.synthetic.main.activity_bank_recipt_scan.*
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.CameraBridgeViewBase
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Rect

class BankReciptScanActivity : BaseActivity<PBankReciptScanActivity>() {
    val TAG = "BankReciptScanActivity"
    override fun getLayoutId(): Int = R.layout.activity_bank_recipt_scan

    override fun newP() = PBankReciptScanActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iv_close.setOnClickListener { finish() }
        // Only raises the flag; the camera thread picks it up on the next frame it delivers.
        btn_capat.setOnClickListener { downCapture = true }
    }

    override fun initData(savedInstanceState: Bundle?) {
        cameraview.setCvCameraViewListener(object : CameraBridgeViewBase.CvCameraViewListener2 {
            override fun onCameraFrame(inputFrame: CameraBridgeViewBase.CvCameraViewFrame?): Mat {
                val src = inputFrame?.rgba() ?: return Mat()

                // A 90° clockwise copy in portrait, a plain copy otherwise; the preview keeps
                // drawing the unrotated src.
                val correctMat = Mat()
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
                    Core.rotate(src, correctMat, Core.ROTATE_90_CLOCKWISE)
                } else {
                    src.copyTo(correctMat)
                }
                // The flag is cleared on the camera thread before posting, so one press yields one
                // saved frame; cropping and saving then run on the UI thread.
                if (downCapture) {
                    downCapture = false
                    runOnUiThread { imgJumpNext(correctMat) }
                }
                return src
            }

            override fun onCameraViewStarted(width: Int, height: Int) {
                Log.i(TAG, "height:" + height + ",width:" + width)
            }

            override fun onCameraViewStopped() {
                Log.i(TAG, "stop")
            }
        })
        initLoadOpenCV()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraview.releaseCamera()
    }

    private fun imgJumpNext(mat: Mat) {
        //按预览View的大小居中裁剪
        val bitmap = Bitmap.createBitmap(if (mat.width() > cameraview.width) cameraview.width else mat.width(),
                if (mat.height() > cameraview.height) cameraview.height else mat.height(), Bitmap.Config.ARGB_8888)

        LogUtil.i(TAG, "转换前的的宽高w:" + mat.width() + " h:" + mat.height() + " 地址为" + mat.hashCode() + "==" + mat)
        // OpenCV's Rect takes x, y, width, height, so right and bottom are sizes, not edges; for
        // example, a 1080x1920 frame and a 1080x1700 view give x 0, y (1920-1700)/2 = 110, and a
        // 1080x1700 centred crop matching the bitmap size that matToBitmap requires.
        val left = if (mat.width() > cameraview.width) (mat.width() - cameraview.width) / 2 else 0
        val top = if (mat.height() > cameraview.height) (mat.height() - cameraview.height) / 2 else 0
        val right = if (mat.width() > cameraview.width) cameraview.width else mat.width()
        val bottom = if (mat.height() > cameraview.height) cameraview.height else mat.height()
        val saveRect = Rect(left, top, right, bottom)
        Utils.matToBitmap(Mat(mat, saveRect), bitmap)
        val path = BitmapUtils.saveFile(bitmap, "${System.currentTimeMillis()}.jpg")

        // Kept so succerData can attach the image path to the result later.
        this@BankReciptScanActivity.infoImagePath = path
        getP().getData(infoImagePath)
    }

    private fun initLoadOpenCV() {
        // initDebug tries the libraries bundled with the app; if that fails, initAsync loads them
        // asynchronously and reports back through mLoaderCallback, otherwise the callback is
        // invoked directly with SUCCESS.
        if (!OpenCVLoader.initDebug()) {//	初始化并加载OpenCV
            OpenCVLoader.initAsync("3.4.11", applicationContext, mLoaderCallback)
        } else {
            mLoaderCallback?.onManagerConnected(LoaderCallbackInterface.SUCCESS)

        }
    }

    var infoImagePath = ""
    /**
     * 接收成功；加载成功
     */
    private var mLoaderCallback: BaseLoaderCallback? = object : BaseLoaderCallback(this) {
        // Only SUCCESS starts the permission request; every status is also passed on to the base
        // class handling.
        override fun onManagerConnected(status: Int) {
            when (status) {
                LoaderCallbackInterface.SUCCESS -> {// 成功 载入
                    requestPermissionsBase(object : PermissionsUtils.IPermissionsResult {
                        override fun passPermissons() {
                            cameraview.setFocusable(true)
                            cameraview.setCameraPermissionGranted()
                            cameraview.enableView()
                        }

                        // Without the permissions the camera cannot run, so the screen closes.
                        override fun forbitPermissons() {
                            this@BankReciptScanActivity.finish()
                        }
                    }, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE))
                }
            }
            super.onManagerConnected(status)
        }
    }

    /**
     * Attaches the last saved image path, serialises the bean with Gson and passes it to the
     * listener if one is set; the activity finishes whether or not a listener exists.
     */
    fun succerData(bankJson: BankResBean) {
        LogUtil.i(TAG, "收到数据银行回单数据${bankJson}")
        bankJson.imgPath = infoImagePath
        GarvoRixMax.bankOcrLinstener?.let {
            val json = Gson().toJson(bankJson)
            it.onSuccess(json)
        }
        this@BankReciptScanActivity.finish()
    }

    /**
     * Shows errorMsg in a dialog without closing the screen, so the user can press capture again.
     */
    fun onErrorData(errorcode: String, errorMsg: String) {
        DialogUtils.showErrorDialog(
                this,
                0,
                "失败",
                errorMsg,
                "重试",
                null)
    }

    /**
     * 为true时截取下一帧图像
     */
    @Volatile
    var downCapture = false
}
