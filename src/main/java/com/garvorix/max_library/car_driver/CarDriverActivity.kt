/*
 * Shows an OpenCV camera preview for capturing a driving licence, crops each requested frame to
 * the on-screen scan window, and passes the saved image and its Base64 text to PCarDriverActivity.
 * initData calls initLoadOpenCV, which asks for permissions and, once OpenCV is loaded directly or
 * asynchronously, enables the camera view so that frameListener starts receiving frames. The two
 * capture buttons set isCapt and cardSide, and the frame callback reads them. A captured frame is
 * handed to runMode on the disk IO executor. The presenter reports back through onSuccerData or
 * onErrorMsg.
 */
package com.garvorix.max_library.car_driver

import android.Manifest
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dorravan.tf.TensorflowUtils
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.util.AnimationUtils
import com.garvorix.max_library.util.AppExecutors
import com.garvorix.max_library.util.BitmapUtils
import com.garvorix.max_library.util.DialogUtils
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.PermissionsUtils
import com.garvorix.max_library.view.TextJavaCamerView
import com.garvorix.max_library.view.dialog.FullExampleDialog
import java.io.File
import java.lang.ref.WeakReference
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Rect

/**
 * Activity类，继承自Activity基类，实现模型加载和预览效果监听功能
 */
class CarDriverActivity() : BaseActivity<PCarDriverActivity>() {

    val TAG = "DrivingActivity"
    var indexNumber = 0
    var startScanAnimation: Animation? = null
    /**
     * One-shot capture request: a button click sets it, and the next frame clears it and hands
     * that frame's corrected Mat to runMode.
     */
    var isCapt = false
    /**
     * Computed once, from the first corrected frame and the two layouts, then reused as the crop
     * region for every capture.
     */
    var captRect: Rect? = null
    lateinit var tensorflowUtils: TensorflowUtils
    /**
     * Stays -1 until a button is pressed; btn_capt sets 0 and btn_capt_back sets 1, and runMode
     * sends the value as a string.
     */
    var cardSide = -1
    /**
     * Only a SUCCESS status enables the preview; every status is still passed to the base
     * callback.
     */
    private var mLoaderCallback = object : BaseLoaderCallback(this) {
        override fun onManagerConnected(status: Int) {
            when (status) {
                LoaderCallbackInterface.SUCCESS -> {
                    Log.i(TAG, "开启预览")
                    findViewById<TextJavaCamerView>(R.id.cameraview).setFocusable(true)
                    findViewById<TextJavaCamerView>(R.id.cameraview).setCameraPermissionGranted()
                    findViewById<TextJavaCamerView>(R.id.cameraview).enableView()
                }
            }
            super.onManagerConnected(status)
        }
    }

    private val frameListener =
        object : CvCameraViewListener2 {
            override fun onCameraFrame(inputFrame: CvCameraViewFrame?): Mat {
                indexNumber++
                val src: Mat = inputFrame?.rgba() ?: return Mat()
                val correctMat = Mat()
                val mConfiguration: Configuration = resources.configuration //获取设置的配置信息
                val ori: Int = mConfiguration.orientation //获取屏幕方向
                // In portrait the frame is turned 90° clockwise so that its axes match the screen
                // layout captRect is measured against; in landscape they already match.
                if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    Core.rotate(
                        src,
                        correctMat,
                        Core.ROTATE_90_CLOCKWISE
                    )
                } else {
                    // The frame is copied rather than aliased, so correctMat is always a separate
                    // Mat that can be released or handed off without touching src, which is
                    // returned for display.
                    src.copyTo(correctMat)
                }
                if (captRect == null) {
                    // In portrait, a 1280x720 frame becomes 720x1280 after rotation, and the
                    // rectangle is measured against that rotated size.
                    captRect = BitmapUtils.getCenterPreviewRect(
                        findViewById(R.id.cameraview),
                        findViewById(R.id.ll_content),
                        correctMat
                    )
                }
                // On capture, ownership of correctMat passes to runMode, which releases it in its
                // finally block; otherwise it is released here so no native memory is held per
                // frame.
                if (isCapt) {
                    isCapt = false
                    AppExecutors.getInstance().diskIO()
                        .execute(Runnable { runMode(correctMat) })
                } else {
                    correctMat.release()
                }
                return src
            }

            override fun onCameraViewStarted(width: Int, height: Int) {
                Log.i(TAG, "height:" + height + ",width:" + width)
            }

            override fun onCameraViewStopped() {
                Log.i(TAG, "stop")
            }

        }
    /**
     * frameListener is also held as a field, so get() returns the listener while the activity is
     * alive.
     */
    val matCallback: WeakReference<CvCameraViewListener2> = WeakReference(frameListener)

    override fun newP(): PCarDriverActivity {
        return PCarDriverActivity()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_driver
    }

    /*
     *  初始化数据
     */
    override fun initData(savedInstanceState: Bundle?) {
        initLoadOpenCV()
        startScanAnimation =
            AnimationUtils.startScanAnimation(findViewById(R.id.iv_scan_line), 4000)
        findViewById<Button>(R.id.btn_capt).setOnClickListener {
            isCapt = true
            cardSide = 0
        }
        findViewById<Button>(R.id.btn_capt_back).setOnClickListener {
            isCapt = true
            cardSide = 1
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            this.finish()
        }
        findViewById<TextView>(R.id.tv_example).setOnClickListener {
            FullExampleDialog(context).setImg(R.drawable.garvorix_car_driving_ex).show()
        }
        findViewById<TextJavaCamerView>(R.id.cameraview).setCvCameraViewListener(matCallback.get())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the camera feed and the scan-line animation when the activity is torn down.
        if (findViewById<TextJavaCamerView>(R.id.cameraview) != null) {
            findViewById<TextJavaCamerView>(R.id.cameraview).disableView()
        }
        if (startScanAnimation != null) {
            startScanAnimation!!.cancel()
        }
        LogUtil.e(TAG, "页面销毁")
    }

    private fun initLoadOpenCV() {
        // If the permissions are refused the activity finishes; if they are granted, OpenCV is
        // loaded and the preview starts.
        requestPermissionsBase(object : PermissionsUtils.IPermissionsResult {
            override fun passPermissons() {
                // initDebug tries the libraries bundled with the app; only when that fails does it
                // fall back to asynchronous loading, which reports back through mLoaderCallback.
                if (!OpenCVLoader.initDebug()) {
                    // 初始化失败，则尝试异步加载
                    OpenCVLoader.initAsync(
                        "3.4.11",
                        applicationContext, mLoaderCallback
                    )
                } else {
                    // 初始化成功，直接手动调用成功的回调，开启预览
                    mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS)
                }
            }

            override fun forbitPermissons() {
                finish()
            }
        }, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
    }

    fun modelHaveDone() {
        // Creates the TensorFlow helper if needed, then opens a session on the model file in the
        // external cache directory, off the UI thread.
        AppExecutors.getInstance().diskIO().execute(Runnable {
            if (!this@CarDriverActivity::tensorflowUtils.isInitialized) tensorflowUtils =
                TensorflowUtils()
            val dbName: String =
                externalCacheDir?.absolutePath + File.separator + "vehicle_detect.pb"
            val openSession = tensorflowUtils.openSession(dbName)
            LogUtil.d(
                "行驶证模型文件",
                "初始化结果为: " + openSession + "  地址:" + dbName
            )
        })
    }

    /*
     *  模型是否正在运行
     */
    @Volatile
    var isRuning = false

    /**
     * Runs on the disk IO executor. It opens the model session, crops the frame to captRect, saves
     * the crop as a JPEG and encodes it to Base64. It then stops the preview and sends the file
     * path, Base64 text and card side to the presenter. The finally block always closes the
     * session, clears isRuning and releases the frame.
     */
    fun runMode(mat: Mat) {
        try {
            isRuning = true
            if (!this@CarDriverActivity::tensorflowUtils.isInitialized) tensorflowUtils =
                TensorflowUtils()
            var dbName: String? =
                externalCacheDir?.absolutePath + File.separator + "vehicle_detect.pb"
            var openSession = tensorflowUtils.openSession(dbName)
            LogUtil.d(
                TAG,
                "第一个模型(驾驶证检测)加载结果为:$openSession"
            )
            // 裁剪住司机扫描区
            val roi = Mat(mat, captRect)
            val bitmapTF = Bitmap.createBitmap(
                roi.width(),
                roi.height(),
                Bitmap.Config.ARGB_8888
            )
            Utils.matToBitmap(roi, bitmapTF)
            val filePath = BitmapUtils.saveFile(
                bitmapTF,
                System.currentTimeMillis().toString() + ".jpg"
            )
            val imageBase64 = BitmapUtils.bitmapToBase64(bitmapTF)
            findViewById<TextJavaCamerView>(R.id.cameraview).disableView()
            p.getDriverCar(filePath, imageBase64, cardSide.toString())
        } finally {
            tensorflowUtils.closeSession()
            isRuning = false
            mat.release()
        }
    }

    /**
     * Forwards the recognition JSON to the registered carDriver callback, if any, and closes the
     * screen.
     */
    fun onSuccerData(jsonData: String) {
        GarvoRixMax.carDriver?.onSuccess(jsonData)
        this.finish()
    }

    /**
     * Both the left button and closing the dialog end the activity. The right button reruns
     * initLoadOpenCV to re-enable the preview, which runMode turned off before the request.
     */
    fun onErrorMsg(errorString: String) {
        DialogUtils.showTokenInvalid(context, "错误", errorString, object : DialogUtils.OnClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onGightClick() {
                initLoadOpenCV()
            }

            override fun onClose() {
                finish()
            }

        })
    }
}
