/*
 * Shows an OpenCV camera preview and, when a capture button is tapped, copies the next frame,
 * rotates it, crops it to a rectangle, saves it as a JPEG and passes the file path to
 * p.getCardData. initData wires the frame listener and buttons, then initLoadOpenCV asks for
 * permissions, loads OpenCV and lets mLoaderCallback enable the view. The UI thread and the camera
 * frame thread share the isCapt flag, and the crop rectangle saveidcard is computed once and
 * reused. A result comes back through onSuccerData, which hands the JSON to the listener and
 * closes, or through onErrorMsg, which offers a retry. Separately, modelHaveDone opens a
 * TensorFlow session on a worker thread, and onDestroy closes it.
 */
package com.garvorix.max_library.business_license

import android.Manifest
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import com.dorravan.tf.TensorflowUtils
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.util.AppExecutors
import com.garvorix.max_library.util.BitmapUtils
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.PermissionsUtils
import com.garvorix.max_library.view.dialog.MsgShargooDialog
import kotlinx.android.synthetic.main.activity_business_license.*
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.CameraBridgeViewBase
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Rect

//opencv 3.4.11

class BusinessLicenseActivity : BaseActivity<PBusinessLicenseActivity>() {
    val TAG = "IdCardActivity"
    /**
     * Counts every frame delivered to onCameraFrame.
     */
    var frame_index = 0
    @Volatile
    var saveImagePath = ""

    @Volatile
    var isCapt = false
    var modeIsDone = false
    lateinit var tensorflowUtils: TensorflowUtils

    /**
     * Serves both the async loader and the direct call used when OpenCV is bundled; the view is
     * enabled only on SUCCESS, so a failed load leaves the preview off.
     */
    private val mLoaderCallback = object : BaseLoaderCallback(this) {

        override fun onManagerConnected(status: Int) {
            if (status == LoaderCallbackInterface.SUCCESS) {
                super.onManagerConnected(status)
                camera.setFocusable(true)//必须
                camera.setCameraPermissionGranted()
                camera.enableView()
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_business_license
    }

    override fun newP(): PBusinessLicenseActivity {
        return PBusinessLicenseActivity()
    }


    override fun initData(savedInstanceState: Bundle?) {
        // The listener is set before OpenCV loads, so it is in place when the view starts
        // delivering frames.
        camera.setCvCameraViewListener(cvCameraViewListener)
        iv_close.setOnClickListener {
            finish()
        }

        iv_capt.setOnClickListener {
            isCapt = true
        }
        tv_capt.setOnClickListener {
            isCapt = true
        }

        iv_flash.setOnClickListener {
            openFlash()
        }
        tv_flash.setOnClickListener {
            openFlash()
        }

        initLoadOpenCV()
    }

    /**
     * Only the flash button's look is reset to "off" here; the flash itself is not switched.
     */
    override fun onPause() {
        super.onPause()
        iv_flash.setImageResource(R.mipmap.shargoo_close_flash)
        tv_flash.setTextColor(resources.getColor(R.color.garvorix_white))
    }


    override fun onDestroy() {
        super.onDestroy()
        if (camera != null) {
            camera.disableView()
            camera.releaseCamera()
        }
        // The isInitialized check is needed because the session exists only if modelHaveDone ran;
        // reading an unset lateinit would throw.
        if (this::tensorflowUtils.isInitialized) {
            val closeSession = tensorflowUtils.closeSession()
            LogUtil.d(TAG, "释放模型资源$closeSession")
        }
    }

    /**
     * 手动加载opencv
     */
    private fun initLoadOpenCV() {
        // OpenCV loads only after all three permissions are granted, and refusal closes the
        // screen. This is also the retry path from onErrorMsg, which re-enables the view that
        // runMode disabled.
        requestPermissionsBase(object : PermissionsUtils.IPermissionsResult {
            override fun passPermissons() {
                Log.i(TAG, "开启预览")
                if (!OpenCVLoader.initDebug()) { //判断opencv是否内嵌
                    OpenCVLoader.initAsync("3.4.11", applicationContext, mLoaderCallback)//初始化 opencv 如果为false ，则初始化opencv
                } else {
                    //如果初始化opencv成功 则直接开启camera
                    mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS)

                }
            }

            override fun forbitPermissons() {
                finish()
            }
        }, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
    }


    private val cvCameraViewListener: CameraBridgeViewBase.CvCameraViewListener2 = object : CameraBridgeViewBase.CvCameraViewListener2 {

        override fun onCameraViewStarted(width: Int, height: Int) {
            Log.i(TAG, "height:" + height + ",width:" + width)
        }

        override fun onCameraViewStopped() {
            //你可以发现 onCameraViewStopped 这个方法会在camera.disableview 时调用
            Log.i(TAG, "stop")
        }

        // Runs on the camera frame thread and returns the frame unchanged, so the preview keeps
        // showing it; a null frame yields an empty Mat.
        override fun onCameraFrame(inputFrame: CameraBridgeViewBase.CvCameraViewFrame?): Mat {
            frame_index += 1
            val mRgba = inputFrame?.rgba() ?: Mat()
            if (isCapt) {
                isCapt = false
                // Cropping, saving and the request run on a worker thread so the preview thread is
                // not held up.
                // Copy the frame before handing it to the worker, because the frame's Mat
                // belongs to the camera view and is refilled on the next frame. The copy is
                // rotated a quarter turn clockwise before cropping.
                val frameCopy = mRgba.clone()
                AppExecutors.getInstance().networkIO().execute {
                    val correctMat = Mat()
                    // For example, a 1280x720 landscape frame becomes 720x1280 before cropping.
                    Core.rotate(frameCopy, correctMat, Core.ROTATE_90_CLOCKWISE)
                    frameCopy.release()
                    getXY(correctMat)
                    correctMat.release()
                }
            }
            return mRgba
        }

    }
    /**
     * Computed on the first capture and recomputed only while its height is zero or less.
     */
    private lateinit var saveidcard: Rect

    /**
     * A null or empty path does nothing. The TensorflowUtils instance is created only once and
     * reused on later calls. The logged time uses integer division, so 1500 ms shows as 1s.
     */
    fun modelHaveDone(path: String?, code: String) {
        if (path.isNullOrEmpty()) {
            return
        }
        AppExecutors.getInstance().networkIO().execute {
            LogUtil.d(TAG, "回调了加载模型子线程")
            LogUtil.i(TAG, "开始加载身份证模型～")
            val begintime = System.currentTimeMillis()
            if (!this::tensorflowUtils.isInitialized) {
                tensorflowUtils = TensorflowUtils()
            }
            val openSession = tensorflowUtils.openSession(path)
            val endTime = System.currentTimeMillis()
            LogUtil.i(TAG, "加载模型结束～$openSession,耗时${(endTime - begintime) / 1000}s$code")
            modeIsDone = true
        }
        LogUtil.d(TAG, "回调了加载模型$path")
    }


    /**
     * Runs on the worker thread and makes sure the crop rectangle exists before runMode uses it.
     */
    fun getXY(mat: Mat) {
        if (!(this::saveidcard.isInitialized)) {
            saveidcard = BitmapUtils.getCenterPreviewRect(camera, camera, mat)
        } else {
            if (saveidcard.height <= 0) {
                saveidcard = BitmapUtils.getCenterPreviewRect(camera, camera, mat)
            }
        }

        runMode(mat)
    }


    /**
     * Converts dp to pixels with the display density and truncates; at density 2.75, 10dp gives
     * 27.5 and then 27.
     */
    private fun getdp2px(dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
    }

    fun runMode(dst: Mat) {
        //这里做一个截取
        val saveBitmap = Bitmap.createBitmap(saveidcard.width, saveidcard.height, Bitmap.Config.ARGB_8888)

        // This submatrix shares dst's pixels without copying; the rectangle must lie inside dst or
        // OpenCV throws.
        val cutTopMat = Mat(dst, saveidcard)//截取矩形
        Utils.matToBitmap(cutTopMat, saveBitmap)
        val saveFile = BitmapUtils.saveFile(saveBitmap, "${System.currentTimeMillis()}_car_certifivate.jpg")
        saveImagePath = saveFile
        // The preview stops before the request, so no more frames arrive while the result is
        // pending.
        camera.disableView()
        p.getCardData(saveImagePath)
        dst.release()
    }


    fun onSuccerData(json: String) {
        // If no listener is set, the JSON goes nowhere, but the screen still closes.
        GarvoRixMax.businessLicenseLinstener?.onSuccess(json)
        finish()
    }

    fun onErrorMsg(errorMsg: String) {
        // The dialog can't be dismissed, so the user must choose either retry, which reloads
        // OpenCV and restarts the preview, or exit.
        MsgShargooDialog.MsgBuild(this)
                .setCancelable_2(false)
                .setTitle_2("获取数据失败")
                .setYesListener("重试") { initLoadOpenCV() }
                .setCancelListener("退出") { finish() }.show()
    }

    //切换闪光灯
    fun openFlash() {
        // Reads the current flash mode from the camera's parameters: OFF turns the flash on, and
        // any other mode turns it off. With no camera, the button simply shows the off state.
        if (camera.mCamera != null) {
            val mCamera = camera.mCamera
            val params = mCamera.parameters
            if (params.flashMode == Camera.Parameters.FLASH_MODE_OFF) {
                camera.openFlash(true)
                iv_flash.setImageResource(R.mipmap.shargoo_open_flash)
                tv_flash.setTextColor(resources.getColor(R.color.garvorix_title_blue))
            } else {
                camera.openFlash(false)
                iv_flash.setImageResource(R.mipmap.shargoo_close_flash)
                tv_flash.setTextColor(resources.getColor(R.color.garvorix_white))
            }
        } else {
            camera.openFlash(false)
            iv_flash.setImageResource(R.mipmap.shargoo_close_flash)
            tv_flash.setTextColor(resources.getColor(R.color.garvorix_white))
        }
    }

}
