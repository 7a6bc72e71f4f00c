/*
 * Runs a camera screen that captures one vehicle-certificate photo and hands it to the presenter
 * for recognition. Once camera and storage permissions are granted, OpenCV is loaded, either from
 * the packaged library or asynchronously, and the loader callback starts the JavaCameraView
 * preview. A tap on either capture control raises isCapt. The next preview frame is then copied
 * and, on a background executor, rotated, cropped to the centre preview rectangle, saved as a JPEG
 * and passed to p.getCardData, with the preview stopped. The presenter answers through
 * onSuccerData, which reports the JSON and closes, or onErrorMsg, whose retry restarts the
 * load-and-preview sequence.
 */
package com.garvorix.max_library.car_certificate

import android.Manifest
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import com.dorravan.tf.TensorflowUtils
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.util.AppExecutors
import com.garvorix.max_library.util.BitmapUtils
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.PermissionsUtils
import com.garvorix.max_library.view.dialog.MsgShargooDialog
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.CameraBridgeViewBase
import org.opencv.android.JavaCameraView
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Rect

class CarCertificateActivity : BaseActivity<PCarCertificateActivity>() {
    /**
     * The preview is enabled only when the status is SUCCESS; any other status is ignored here, so
     * the camera stays off. The callback is also invoked directly when the packaged library loads,
     * so this is the one place where the preview starts.
     */
    private val mLoaderCallback = object : BaseLoaderCallback(this@CarCertificateActivity) {
        override fun onManagerConnected(status: Int) {
            if (status == LoaderCallbackInterface.SUCCESS) {
                super.onManagerConnected(status)
                findViewById<JavaCameraView>(R.id.camera).isFocusable = true
                findViewById<JavaCameraView>(R.id.camera).setCameraPermissionGranted()
                findViewById<JavaCameraView>(R.id.camera).enableView()
            }
        }
    }

    private val cvCameraViewListener: CameraBridgeViewBase.CvCameraViewListener2 =
        object : CameraBridgeViewBase.CvCameraViewListener2 {
            override fun onCameraViewStarted(width: Int, height: Int) {
                Log.i(TAG, "height:" + height + ",width:" + width)
            }

            override fun onCameraViewStopped() {
                Log.i(TAG, "stop")
            }

            // Called for each preview frame on the camera thread, and the returned Mat is what the
            // view draws, so the frame is returned unchanged. A null frame yields an empty Mat.
            // Checking and clearing isCapt makes a tap capture exactly one frame, and several taps
            // between two frames still capture only one.
            override fun onCameraFrame(inputFrame: CameraBridgeViewBase.CvCameraViewFrame?): Mat {
                frame_index++
                val frame: Mat = inputFrame?.rgba() ?: Mat()
                if (isCapt) {
                    isCapt = false
                    // Rotate a copy of the captured frame off the camera thread, then crop and upload it
                    // The worker runs after onCameraFrame has returned the frame to the view, which
                    // reuses its buffer, so the clone is taken here. Rotating by 90° swaps the
                    // sides, so a 1280x720 frame becomes 720x1280 before the crop rectangle is
                    // computed.
                    val captured = frame.clone()
                    AppExecutors.getInstance().networkIO().execute {
                        val correctMat = Mat()
                        Core.rotate(captured, correctMat, Core.ROTATE_90_CLOCKWISE)
                        captured.release()
                        getXY(correctMat)
                        correctMat.release()
                    }
                }
                return frame
            }
        }
    /**
     * Counts preview frames and is incremented on every call to onCameraFrame.
     */
    var frame_index = 0
    /**
     * Written by runMode on the background executor, so it is volatile for readers on other
     * threads.
     */
    @Volatile
    var saveImagePath = ""

    /**
     * Set on the UI thread by the capture controls and cleared on the camera thread, so it is
     * volatile to make each thread see the other's write.
     */
    @Volatile
    var isCapt = false
    /**
     * Becomes true after modelHaveDone has opened a model session.
     */
    var modeIsDone = false

    /**
     * Created lazily by modelHaveDone, so onDestroy checks isInitialized before closing it.
     */
    lateinit var tensorflowUtils: TensorflowUtils
    override fun getLayoutId(): Int {
        return R.layout.activity_car_certificate
    }

    override fun newP(): PCarCertificateActivity {
        return PCarCertificateActivity()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The listener is attached before OpenCV loading begins, so it is already in place when
        // the loader callback enables the view.
        findViewById<JavaCameraView>(R.id.camera).setCvCameraViewListener(cvCameraViewListener)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_capt).setOnClickListener {
            isCapt = true
        }
        findViewById<TextView>(R.id.tv_capt).setOnClickListener{
            isCapt = true
        }
        findViewById<ImageView>(R.id.iv_flash).setOnClickListener{
            openFlash()
        }
        findViewById<TextView>(R.id.tv_flash).setOnClickListener{
            openFlash()
        }
        initLoadOpenCV()
    }
    /**
     * Resets the flash controls to their off appearance whenever the screen is paused.
     */
    override fun onPause() {
        super.onPause()
       findViewById<ImageView>(R.id.iv_flash).setImageResource(R.mipmap.shargoo_close_flash)
        findViewById<TextView>(R.id.tv_flash).setTextColor(resources.getColor(R.color.garvorix_white))
        }
    /**
     * Stops the preview and releases the camera, then closes the model session only if
     * modelHaveDone created one.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<JavaCameraView>(R.id.camera) != null) {
            findViewById<JavaCameraView>(R.id.camera).disableView()
            findViewById<JavaCameraView>(R.id.camera).releaseCamera()
        }
        if (::tensorflowUtils.isInitialized) {
            val closeSession = tensorflowUtils.closeSession()
            LogUtil.d(TAG, "释放模型资源" + closeSession)
        }

    }

    /**
     * Refusing the permissions closes the screen. initDebug returns true when the packaged OpenCV
     * native library loads, and the callback then runs at once with SUCCESS. Otherwise initAsync
     * requests 3.4.11 and calls back later. The retry button also runs this.
     */
    private fun initLoadOpenCV() {
        requestPermissionsBase(object : PermissionsUtils.IPermissionsResult {
            override fun passPermissons() {
                Log.i(TAG, "开启预览")
                if (!OpenCVLoader.initDebug()) {
                    OpenCVLoader.initAsync(
                        "3.4.11",
                        applicationContext,
                        mLoaderCallback
                    )
                } else {
                    mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS)
                }
            }

            override fun forbitPermissons() {
                finish()
            }
        }, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE))
    }

    /**
     * Loads a model from path on the background executor and sets modeIsDone afterwards, while a
     * null or empty path does nothing. An existing session object is reused. The logged duration
     * is in whole seconds, so 2,500 ms appears as 2s.
     */
    fun modelHaveDone(path: String?, code: String) {
        if (!path.isNullOrEmpty()) {
            AppExecutors.getInstance().networkIO().execute {
                LogUtil.d(TAG, "回调了加载模型子线程")
                LogUtil.i(TAG, "开始加载身份证模型～")
                val start = System.currentTimeMillis()
                if (!::tensorflowUtils.isInitialized) {
                    tensorflowUtils = TensorflowUtils()
                }
                val i = tensorflowUtils.openSession(path)
                val end = System.currentTimeMillis()
                LogUtil.i(TAG, "加载模型结束～${i},耗时${(end - start) / 1000}s" + code)
                modeIsDone = true
            }
            LogUtil.d(TAG, "回调了加载模型" + path)
        }

    }

    // The crop rectangle is computed once and reused while it stays valid
    fun getXY(mat: Mat) {
        // The rectangle is derived from the camera view and the rotated frame, so it uses the
        // rotated frame's coordinates. A stored rectangle with a height of 0 or less counts as
        // unset and is computed again; otherwise it is kept for every later capture.
        if (!::saveidcard.isInitialized) {
            saveidcard = BitmapUtils.getCenterPreviewRect(
                findViewById(R.id.camera),
                findViewById(R.id.camera),
                mat
            )
        } else if (saveidcard.height > 0) {

        } else {
            saveidcard = BitmapUtils.getCenterPreviewRect(
                findViewById(R.id.camera),
                findViewById(R.id.camera),
                mat
            )
        }
        runMode(mat)
    }

    /**
     * Converts dp to pixels using the display density and truncates toward zero, so 10.3 dp at
     * density 1.5 gives 15.45 and becomes 15 px.
     */
    private fun getdp2px(dp: Float): Int {
        val resources = getResources()
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.getDisplayMetrics()
        ).toInt()
    }
    /**
     * Set by getXY before runMode reads it.
     */
    private lateinit var saveidcard: Rect
    /**
     * The bitmap is sized to the rectangle so that matToBitmap receives a Mat and a Bitmap of
     * equal size, and the rectangle must lie inside dst for the sub-Mat to be built. A 600x400
     * rectangle gives an ARGB_8888 bitmap of 960,000 bytes. The preview is stopped before the
     * presenter is called, so no more frames arrive until initLoadOpenCV runs again.
     */
    fun runMode(dst: Mat) {
        val rect = saveidcard
        val width = rect.width
        val saveBitmap = Bitmap.createBitmap(
            width,
            rect.height, Bitmap.Config.ARGB_8888
        )
        Utils.matToBitmap(
            Mat(dst, rect), saveBitmap
        )
        saveImagePath = BitmapUtils.saveFile(saveBitmap, "${System.currentTimeMillis()}_car_certifivate.jpg")
        findViewById<JavaCameraView>(R.id.camera).disableView()
        p.getCardData(saveImagePath)
        dst.release()
    }

    /**
     * Passes the JSON to the library-wide listener, if one is set, and then closes the screen.
     */
    fun onSuccerData(json: String) {
        GarvoRixMax.carCertificateLinstener?.onSuccess(json)
        finish()
    }
    /**
     * The dialog cannot be dismissed without a choice. Retry repeats the permission check and the
     * OpenCV start, which re-enables the preview that runMode stopped.
     */
    fun onErrorMsg(errorMsg: String) {
        MsgShargooDialog.MsgBuild(this).setCancelable_2(false).setTitle_2("获取数据失败")
            .setYesListener("重试") {
                initLoadOpenCV()
            }.setCancelListener("退出") {
                finish()
            }.show()
    }

 /**
  * Toggles the torch based on the camera's current flash mode. Only FLASH_MODE_OFF switches it on,
  * and any other mode, including null, switches it off. With no open camera, the flash is
  * requested off and the controls are reset to their off appearance.
  */
 fun openFlash() {
        if (findViewById<JavaCameraView>(R.id.camera).mCamera != null ) {
            val mCamera = findViewById<JavaCameraView>(R.id.camera).mCamera
            val parameters = mCamera.parameters
            if (parameters.flashMode==Camera.Parameters.FLASH_MODE_OFF) {
                findViewById<JavaCameraView>(R.id.camera).openFlash(true)
                findViewById<ImageView>(R.id.iv_flash).setImageResource(R.mipmap.shargoo_open_flash)
                findViewById<TextView>(R.id.tv_flash).setTextColor(resources.getColor(R.color.garvorix_title_blue))
            }else{
                findViewById<JavaCameraView>(R.id.camera).openFlash(false)
                findViewById<ImageView>(R.id.iv_flash).setImageResource(R.mipmap.shargoo_close_flash)
                findViewById<TextView>(R.id.tv_flash).setTextColor(resources.getColor(R.color.garvorix_white))
            }
        }else{
            findViewById<JavaCameraView>(R.id.camera).openFlash(false)
            findViewById<ImageView>(R.id.iv_flash).setImageResource(R.mipmap.shargoo_close_flash)
            findViewById<TextView>(R.id.tv_flash).setTextColor(resources.getColor(R.color.garvorix_white))
        }
    }
    /**
     * Log tag used by the log calls in this screen.
     */
    val TAG = "IdCardActivity"
}
