/*
 * Runs a camera screen that grabs one OpenCV preview frame when the user asks, crops the region
 * under an on-screen overlay, saves it as a JPEG and passes the file path to the presenter for
 * recognition. initData attaches the frame listener and requests permissions. On grant, OpenCV is
 * loaded and the loader callback enables the camera view, so frames start reaching onCameraFrame.
 * A capture tap sets isCapt. The next frame is then copied and handled on a background executor:
 * it is rotated, the crop rectangles are computed once, and the image is cropped, saved and sent
 * on while the preview stops. The presenter answers through onSuccerData or onErrorMsg.
 * modelHaveDone loads a TensorFlow session in the background, and onDestroy closes it.
 */
package com.garvorix.max_library.bank_card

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

import kotlinx.android.synthetic.main.activity_bank_card.*

import org.opencv.android.BaseLoaderCallback
import org.opencv.android.CameraBridgeViewBase
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Rect

class BankCardActivity : BaseActivity<PBankCardActivity>() {
    val TAG: String = "IdCardActivity"
    /**
     * Incremented on every frame in onCameraFrame.
     */
    var frame_index: Int = 0
    /**
     * Written by runMode on the executor thread rather than the UI thread.
     */
    @Volatile
    var saveImagePath: String = ""
    /**
     * Set on the UI thread by the capture buttons, then read and cleared on the camera frame
     * thread.
     */
    @Volatile
    var isCapt: Boolean = false
    /**
     * Set to true by the background loader in modelHaveDone once openSession returns.
     */
    var modeIsDone: Boolean = false
    /**
     * Created lazily by modelHaveDone, so onDestroy checks isInitialized before closing the
     * session.
     */
    lateinit var tensorflowUtils: TensorflowUtils
    override fun getLayoutId(): Int {
        return R.layout.activity_bank_card
    }

    override fun newP(): PBankCardActivity {
        return PBankCardActivity()
    }

    override fun initData(savedInstanceState: Bundle?) {
        //绑定相机视图
        camera.setCvCameraViewListener(cvCameraViewListener)
        //关闭页面
        iv_close.setOnClickListener { finish() }
        // The icon and the label both only raise the flag; the capture itself happens on the next
        // delivered frame.
        iv_capt.setOnClickListener { isCapt = true }
        tv_capt.setOnClickListener { isCapt = true }
        iv_flash.setOnClickListener { openFlash() }
        tv_flash.setOnClickListener { openFlash() }
        // Runs after the listener is attached, so frames from the view enabled later go to
        // cvCameraViewListener.
        initLoadOpenCV()
    }

    override fun onPause() {
        super.onPause()
        // Only the flash indicator is reset to its off look; the camera's flash mode is not
        // touched here.
        iv_flash.setImageResource(R.mipmap.shargoo_close_flash)
        tv_flash.setTextColor(resources.getColor(R.color.garvorix_white))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (camera != null) {
            // Frames are stopped before the camera is released.
            camera.disableView()
            camera.releaseCamera()
        }
        if (this::tensorflowUtils.isInitialized) {
            val closeSession = tensorflowUtils.closeSession()
            LogUtil.d(TAG, "释放模型资源$closeSession")
        }
    }

    //动态申请打开相机权限
    private fun initLoadOpenCV() {
        requestPermissionsBase(object : PermissionsUtils.IPermissionsResult {
            override fun passPermissons() {
                Log.i(TAG, "开启预览")
                // If the bundled native libraries cannot be loaded, the async loader calls
                // mLoaderCallback later; otherwise it is called at once with SUCCESS, so both
                // paths end in the same setup.
                if (!OpenCVLoader.initDebug()) {
                    OpenCVLoader.initAsync("3.4.11", applicationContext, mLoaderCallback)
                } else {
                    //初始化相机视图
                    mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS)
                }
            }

            override fun forbitPermissons() {
                // Denying permissions closes the screen.
                finish()
            }
        }, arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ))
    }

    //创建相机视图回调函数
    private val mLoaderCallback: BaseLoaderCallback = object : BaseLoaderCallback(this) {
        override fun onManagerConnected(status: Int) {
            // Only SUCCESS is handled; any other status leaves the camera view disabled.
            when (status) {
                LoaderCallbackInterface.SUCCESS -> {
                    super.onManagerConnected(status)
                    camera.setFocusable(true)
                    camera.setCameraPermissionGranted()
                    //加载完成后再打开相机
                    camera.enableView()
                }
            }
        }
    }

    //视图监听函数,每一帧操作拍照函数需要时间，但是在此每一帧都会调用，所以执行拍照需要设置个监听事件isCapt
    private val cvCameraViewListener: CameraBridgeViewBase.CvCameraViewListener2 = object : CameraBridgeViewBase.CvCameraViewListener2 {
        override fun onCameraViewStarted(width: Int, height: Int) {
            Log.i(TAG, "height:$height,width:$width")
        }

        override fun onCameraViewStopped() {
            Log.i(TAG, "stop")
        }

        // Runs on the camera thread for each frame; the returned Mat is what the preview shows,
        // and a null frame yields an empty Mat.
        override fun onCameraFrame(inputFrame: CameraBridgeViewBase.CvCameraViewFrame?): Mat {
            //这一帧的操作
            frame_index++
            //真实显示在页面的
            val mat = inputFrame?.rgba() ?: Mat()
            if (isCapt) {
                // Cleared at once, so one tap gives one capture even though frames keep arriving;
                // several taps before the next frame collapse into one capture.
                isCapt = false
                // Cloned here, before the Mat returned for display goes back to the camera, which
                // refills it; the worker gets its own pixels.
                val frameCopy = mat.clone()
                // Rotation, cropping and saving happen off the frame thread, so the preview is not
                // held up.
                AppExecutors.getInstance().networkIO().execute {
                    val correctMat = Mat()
                    // The frame is rotated 90° clockwise first, so the crop rectangles are measured
                    // against the rotated size.
                    Core.rotate(frameCopy, correctMat, Core.ROTATE_90_CLOCKWISE)
                    frameCopy.release()
                    getXY(correctMat)
                    correctMat.release()
                }
                return mat
            }
            return mat
        }
    }

    private lateinit var rectidcard: Rect
    private lateinit var saveidcard: Rect
    /**
     * The rectangles are computed from the view geometry and the rotated frame on the first
     * capture only, then reused. A 1280×720 preview becomes 720×1280 after rotation, and the
     * rectangles are measured in those 720×1280 coordinates.
     */
    fun getXY(mat: Mat) {
        if (::rectidcard.isInitialized && rectidcard.width > 0 && rectidcard.height > 0 && ::saveidcard.isInitialized && saveidcard.width > 0 && saveidcard.height > 0) {
            runMode(mat)
        } else {
            // 计算取景框在预览帧中对应的区域
            rectidcard = BitmapUtils.getCenterPreviewRect(
                camera,
                iv_round,
                mat
            )
            saveidcard = BitmapUtils.getCenterPreviewRect(
                camera,
                iv_round_alpha,
                mat
            )
            runMode(mat)
        }
    }

    /**
     * 将dp转换成px
     */
    private fun getdp2px(dp: Float): Int {
        //获取屏幕的像素密度
        val metrics = resources.displayMetrics
        // Multiplies by the screen density and truncates; 10dp at density 3.0 gives 30px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
    }

    // 裁剪保存区域的图片并提交识别
    fun runMode(dst: Mat) {
        // The bitmap matches saveidcard's size, as matToBitmap requires. Mat(dst, saveidcard) is a
        // submatrix of dst, so the rectangle must lie inside the rotated frame.
        val saveBitmap =
            Bitmap.createBitmap(saveidcard.width, saveidcard.height, Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(Mat(dst, saveidcard), saveBitmap)
        saveImagePath = BitmapUtils.saveFile(
            saveBitmap,
            System.currentTimeMillis().toString() + "_all.jpg"
        )
        // Stops the preview so no further frames arrive while the presenter works.
        camera.disableView()
        p.getCardData(saveImagePath)
    }

    fun onSuccerData(json: String) {
        // The JSON goes to the global listener only if one is set; the screen closes either way.
        GarvoRixMax.bankCardLinstener?.onSuccess(json)
        finish()
    }

    fun onErrorMsg(errorMsg: String) {
        MsgShargooDialog.MsgBuild(this)
            .setCancelable_2(false)
            .setTitle_2("获取数据失败")
            .setYesListener("重试") { initLoadOpenCV() }
            .setCancelListener("退出") { finish() }
            .show()
    }

    // 打开闪光灯
    fun openFlash() {
        // 相机已打开
        if (camera.mCamera != null) {
            val mCamera = camera.mCamera
            val parameters = mCamera.parameters
            // The flash is turned on only when the camera is open and its flash mode is OFF. Every
            // other case, including a null camera or any other mode, falls through to turning it
            // off, so the button acts as a toggle.
            if (parameters.flashMode == Camera.Parameters.FLASH_MODE_OFF) { // 开启闪光灯
                camera.openFlash(true)
                iv_flash.setImageResource(R.mipmap.shargoo_open_flash)
                tv_flash.setTextColor(resources.getColor(R.color.garvorix_title_blue))
                return
            }
        }
        // 关闭闪光灯
        camera.openFlash(false)
        iv_flash.setImageResource(R.mipmap.shargoo_close_flash)
        tv_flash.setTextColor(resources.getColor(R.color.garvorix_white))
    }

    fun modelHaveDone(path: String?, code: String) {
        // A null or empty path is ignored.
        if (!path.isNullOrEmpty()) {
            AppExecutors.getInstance().networkIO().execute {
                LogUtil.d(TAG, "回调了加载模型子线程")
                LogUtil.i(TAG, "开始加载身份证模型～")
                val now = System.currentTimeMillis()
                // Repeated calls reuse the same TensorflowUtils instance.
                if (!this::tensorflowUtils.isInitialized) {
                    tensorflowUtils = TensorflowUtils()
                }
                val openSession = tensorflowUtils.openSession(path)
                val endtime = System.currentTimeMillis()
                // Elapsed time is reported in whole seconds, so 1500ms shows as 1s.
                LogUtil.i(TAG, "加载模型结束～$openSession,耗时${(endtime - now) / 1000}s$code")
                // Set once openSession returns, whatever its result.
                modeIsDone = true
            }
            // Logged on the calling thread, usually before the background load has finished.
            LogUtil.d(TAG, "回调了加载模型$path")
        }
    }
}
