/*
 * Shows an OpenCV camera preview; a capture tap makes the next frame get rotated a quarter turn,
 * cropped to a preview rectangle, saved as a JPEG, and reported as JSON with its file path.
 * Startup runs in order: permissions, then OpenCV loading, then mLoaderCallback enabling the
 * camera view. The volatile isCapt flag carries the tap from the UI thread to the frame callback,
 * and the image work then runs on an executor thread. The other buttons skip the camera and report
 * only a type code. Every result goes through onSuccerData, which also closes the activity.
 */
package com.garvorix.max_library.aifont

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log

import com.google.gson.Gson
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.util.AppExecutors
import com.garvorix.max_library.util.BitmapUtils
import com.garvorix.max_library.util.PermissionsUtils
import com.garvorix.max_library.view.dialog.MsgShargooDialog

import kotlinx.android.synthetic.main.activity_ai_font_xg.*

import org.opencv.android.BaseLoaderCallback
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Rect

class AiFontActivityXG : BaseActivity<PAiFontActivityXG>() {
    val TAG = "IdCardActivity"

    /**
     * Written on the executor thread in runMode and marked volatile so other threads read the
     * latest path.
     */
    @Volatile
    var saveImagePath = ""

    /**
     * Set on the UI thread by the capture button and read and cleared on the camera frame thread.
     * Several taps before the next frame still produce one capture.
     */
    @Volatile
    var isCapt = false
    var frame_index = 0
    /**
     * Only SUCCESS is handled. Any other status does nothing, so the camera view is never enabled
     * and no frames arrive.
     */
    private val mLoaderCallback: BaseLoaderCallback = object : BaseLoaderCallback(this) {
        override fun onManagerConnected(status: Int) {
            when (status) {
                LoaderCallbackInterface.SUCCESS -> {
                    super.onManagerConnected(status)
                    camera.setFocusable(true)
                    camera.setCameraPermissionGranted()

                    // Frame delivery to cvCameraViewListener starts only after this call.
                    camera.enableView()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ai_font_xg
    }
    private val cvCameraViewListener: CvCameraViewListener2 = object : CvCameraViewListener2 {
        override fun onCameraViewStarted(width: Int, height: Int) {
            Log.i(TAG, "height:$height,width:$width")
        }

        override fun onCameraViewStopped() {
            Log.i(TAG, "stop")
        }

        // Always returns the frame for display, whether or not a capture is pending.
        override fun onCameraFrame(inputFrame: CvCameraViewFrame?): Mat {
            frame_index++
            val mRgba = inputFrame?.rgba() ?: Mat()
            if (isCapt) {
                isCapt = false
                // The frame Mat goes back to the view and is reused, so the background task
                // works on its own copy, taken before this callback returns.
                val frameCopy = mRgba.clone()
                // Rotating, cropping and saving run off the camera thread so the preview keeps
                // drawing.
                AppExecutors.getInstance().networkIO().execute {
                    //1 旋转
                    val correctMat = Mat()
                    // A frame with 480 rows and 640 columns becomes 640 rows and 480 columns, so
                    // the crop rectangle is worked out on the upright image.
                    Core.rotate(frameCopy, correctMat, Core.ROTATE_90_CLOCKWISE)
                    frameCopy.release()
                    getXY(correctMat)
                    correctMat.release()
                }
            }
            return mRgba
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        camera.setCvCameraViewListener(cvCameraViewListener)
        iv_close.setOnClickListener { finish() }
        iv_capt.setOnClickListener {
            isCapt = true
        }
        ll_my_production.setOnClickListener {
            // Codes 1 to 4 are sent with an empty image path. Code 0 is reserved for a real
            // capture in runMode.
            val toJson = Gson().toJson(AiFontBean("", 1))
            //1 打开个人主页
            onSuccerData(toJson)
        }
        tv_1.setOnClickListener {
            val toJson = Gson().toJson(AiFontBean("", 2))
            onSuccerData(toJson)
        }
        tv_2.setOnClickListener {
            val toJson = Gson().toJson(AiFontBean("", 3))
            onSuccerData(toJson)
        }
        tv_3.setOnClickListener {
            val toJson = Gson().toJson(AiFontBean("", 4))
            onSuccerData(toJson)
        }
        // Called last, so the frame listener is already attached when the camera starts.
        initLoadOpenCV()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (camera != null) {
            camera.disableView()
            camera.releaseCamera()
        }
    }

    /**
     * 初始化opencv 检查权限
     */
    private fun initLoadOpenCV() {
        requestPermissionsBase(object : PermissionsUtils.IPermissionsResult {
            override fun passPermissons() {
                Log.i(TAG, "开启预览")
                // If the bundled native library loads, the callback is invoked directly with
                // SUCCESS. Both paths then enable the camera in the same way.
                if (!OpenCVLoader.initDebug()) {
                    OpenCVLoader.initAsync("3.4.11", applicationContext, mLoaderCallback)
                } else {
                    mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS)
                }
            }

            override fun forbitPermissons() {
                finish()
            }
        }, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))

    }

    /**
     * Kept across captures. Once it holds a rectangle with positive height, later captures reuse
     * it.
     */
    var saveidcard:Rect?=null
    fun getXY(mat:Mat){
        var centerPreviewRect:Rect?=null
        // A new rectangle is computed only when none is stored or the stored height is zero or
        // negative.
        if (saveidcard!=null) {
            if(saveidcard!!.height>0){
                if(saveidcard!!.height<=0){
                    centerPreviewRect =
                            BitmapUtils.getCenterPreviewRect(
                                    camera,
                                    camera,
                                    mat
                            )
                    saveidcard = centerPreviewRect
                }
            }else{
                centerPreviewRect =
                        BitmapUtils.getCenterPreviewRect(
                                camera,
                                camera,
                                mat
                        )
                saveidcard = centerPreviewRect
            }

        }else{
            centerPreviewRect =
                    BitmapUtils.getCenterPreviewRect(
                            camera,
                            camera,
                            mat
                    )
            saveidcard = centerPreviewRect
        }
        runMode(mat)
    }
    //识别图像
    fun runMode(dst:Mat) {
        // The bitmap gets the rectangle's size because matToBitmap needs it to match the cropped
        // Mat.
        val bit = Bitmap.createBitmap(saveidcard!!.width, saveidcard!!.height, Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(Mat(dst, saveidcard), bit)
        //文件保存
        saveImagePath = BitmapUtils.saveFile(
                bit,
                System.currentTimeMillis().toString() + "_car_certifivate.jpg"
        )
        // Stops the preview so no further frames arrive before the activity finishes.
        camera.disableView()
        dst.release()

        onSuccerData(Gson().toJson(AiFontBean(
                img = saveImagePath,
                type = 0
        )))
    }

    /**
     * If no listener is registered, the JSON is dropped, but the activity still finishes.
     */
    fun onSuccerData(json: String){
        GarvoRixMax.aiFountImgLinstener?.onSuccess(json)
        finish()
    }

    /**
     * The dialog cannot be dismissed without a choice. Retry repeats the permission and OpenCV
     * startup, and exit closes the activity.
     */
    fun onErrorMsg(errorMsg: String) {
        MsgShargooDialog.MsgBuild(this).setCancelable_2(false).setTitle_2("获取数据失败")
            .setYesListener("重试") {
                initLoadOpenCV()
            }
            .setCancelListener("退出") {
                finish()
            }
            .show()
    }
    /**
     * Creates the presenter of the type that BaseActivity is parameterised on.
     */
    override fun newP(): PAiFontActivityXG {
        return PAiFontActivityXG()
    }

}
