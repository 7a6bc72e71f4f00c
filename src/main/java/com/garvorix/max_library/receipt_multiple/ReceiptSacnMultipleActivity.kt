/*
 * Runs a camera screen that collects several receipt photos in one session and returns the server
 * results for all of them. In portrait each preview frame is rotated. A tap crops it to a fixed
 * rectangle; otherwise frames go one at a time to a looper thread that runs a TensorFlow model and
 * shows framing hints until the receipt fits. Each saved photo opens a dialog that sends it
 * through the presenter, drops it for a retake, or ends the session. onResultData counts the
 * replies, and returnData delivers them once the user has finished and every request has returned.
 */
package com.garvorix.max_library.receipt_multiple

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

import com.google.gson.Gson
import com.dorravan.tf.TensorflowUtils
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.util.AppExecutors
import com.garvorix.max_library.util.BitmapUtils
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.MathUtils
import com.garvorix.max_library.util.PermissionsUtils
import com.garvorix.max_library.view.dialog.MsgShargooDialog

import jmvp.utils.ToastUtilsShargoo

import java.io.File

import kotlinx.android.synthetic.main.activity_receipt_sacn.*

import org.opencv.android.BaseLoaderCallback
import org.opencv.android.CameraBridgeViewBase
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Rect

/**
 * The activity is its own orientation-sensor listener, so onResume and onPause register and
 * unregister this instance.
 */
class ReceiptSacnMultipleActivity : BaseActivity<PReceiptSacnMultipleActivity>(), SensorEventListener {
    val TAG = "ReceiptSacnActivity"
    var invoiceToken: String? = ""
    var invoiceDeviceId: String? = ""

    /**
     * Path of the most recently saved crop; each save overwrites it, and sendNet appends the
     * current value to imgPathList.
     */
    var infoImagePath = ""

    // 抓图标志
    @Volatile
    var isCapt: Boolean = false

    //发票模型加载
    var tensorflowUtils = TensorflowUtils()

    //距上次送检的帧数
    var frame_index = 0
    /**
     * Crop rectangle in rotated-frame coordinates, taken from the first frame and reused for every
     * tap capture and model run; both crop paths dereference it with !!.
     */
    var captRect: Rect? = null

    /**
     * True while no frame is waiting on the model thread: the camera thread sets it false on
     * hand-off and the model thread sets it back after imgJumpNext, so at most one Mat is in
     * flight.
     */
    @Volatile
    var pbCheckOver = true

    //成功的数量
    @Volatile
    var successNumber = 0

    //采集到的次数
    var collectionNumber = 0

    //提交到服务器的次数
    var requestNetNumber = 0

    //采集图片的路径列表
    var imgPathList = ArrayList<String>()

    //模型是否可以识别
    internal var modeIsDone = false

    //是否采集完成
    @Volatile
    internal var isOver = false

    //方向传感器
    var sensorManager: SensorManager? = null

    /**
     * Stays null until the model thread has prepared its looper; frames that arrive earlier are
     * released instead of sent.
     */
    var checkPbThreadHandler: Handler? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_receipt_sacn
    }

    /**
     * 创建Activity
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Both extras are required; returning early skips the sensor lookup, the click handlers
        // and the countdown.
        super.onCreate(savedInstanceState)
        invoiceToken = intent.getStringExtra("token")
        invoiceDeviceId = intent.getStringExtra("device_id")
        if (invoiceToken == null || invoiceDeviceId == null) {
            ToastUtilsShargoo.show(this, "Token或者设备id不能为空")
            finish()
            return
        }
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        iv_close.setOnClickListener {
            finish()
        }
        // Only raises the flag; the camera thread consumes it on the next frame, because the frame
        // Mat lives there.
        ll_capt.setOnClickListener {
            isCapt = true
        }
        ll_flash.setOnClickListener {
            openFlash()
        }


        //倒计时结束后显示拍照按钮
        startDonwTime(7f) { second, isFinish ->
            if (isFinish)
                // The capture button is made visible only here, once the countdown started with 7f
                // reports isFinish.
                ll_capt.visibility = View.VISIBLE
        }

    }

    override fun onResume() {
        super.onResume()
        // Orientation events give azimuth in values[0] and pitch in values[1], which
        // onSensorChanged turns into a control angle.
        val oritation = sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)

        sensorManager?.registerListener(this, oritation, SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onPause() {
        super.onPause()
        sensorManager?.unregisterListener(this)
        // Resets the flash icon and label to their off look while the activity is paused.
        iv_flash.setImageResource(R.mipmap.shargoo_close_flash)
        tv_flash.setTextColor(resources.getColor(R.color.garvorix_white))

    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the preview and frees the camera before the model session is closed below.
        cameraview?.let {
            cameraview.disableView()
            cameraview.releaseCamera()
        }
        tensorflowUtils.closeSession()
        // Quitting the looper ends Looper.loop() in checkPbThread, so the model thread exits.
        checkPbThreadHandler?.looper?.quit()
    }

    /**
     * 当模型加载完成后
     */

    fun modelHaveDone(path: String?) {
        // Runs on the UI thread and closes any open session before opening the model file at
        // externalCacheDir/invoice_detect.pb.
        runOnUiThread {
            LogUtil.d("倒计时", "开始倒计时开启模型")
            val pbModelPath = externalCacheDir?.absolutePath + File.separator + "invoice_detect.pb"
            val pb = File(pbModelPath)
            val resultClose = tensorflowUtils.closeSession()
            val resultOpen = tensorflowUtils.openSession(pbModelPath)

            LogUtil.d("发票模型初始化", "关闭结果 $resultClose 开启结果$resultOpen  文件是否存在${pb.exists()} 地址:${pbModelPath}")
            // Open results 0 and 1 are accepted and let frames reach the model; any other value
            // closes the screen.
            if (resultOpen == 1 || resultOpen == 0) {
                modeIsDone = true
            } else {
                finish()
            }
        }

    }


    override fun newP(): PReceiptSacnMultipleActivity {
        return PReceiptSacnMultipleActivity()
    }

    override fun initData(savedInstanceState: Bundle?) {
        cameraview.setCvCameraViewListener(object : CameraBridgeViewBase.CvCameraViewListener2 {
            override fun onCameraFrame(inputFrame: CameraBridgeViewBase.CvCameraViewFrame?): Mat {


                // Frame counter since the last hand-off to the model thread; it is reset to 0 when
                // a frame is sent.
                frame_index++
                inputFrame?.rgba()?.let {
                    val src = it
                    val correctMat = Mat()

                    // correctMat is filled only in portrait. The preview always gets the unrotated
                    // src back.
                    if (this@ReceiptSacnMultipleActivity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        Core.rotate(src, correctMat, Core.ROTATE_90_CLOCKWISE)
                    }

                    //小框
                    if (captRect == null) {
                        // Computed once from the rotated frame, so the crop stays fixed for the
                        // rest of the session.
                        captRect = BitmapUtils.getPreviewRect(cameraview, correctMat)
                    }


                    LogUtil.e(
                        "相机返回数据线程", "丢失帧数$frame_index 是否可再次发送数据:${pbCheckOver}  线程名字:${Thread.currentThread().name}"
                    )
                    //用户点击捕获按钮开始执行

                    if (isCapt) {
                        // Cleared before the work is queued so one tap yields one capture. This
                        // frame skips the model, and captRequestDate takes ownership of correctMat
                        // and releases it.
                        isCapt = false
                        // The crop and file write run on the networkIO executor, keeping the
                        // camera callback short.
                        AppExecutors.getInstance().networkIO()
                            .execute(Runnable { captRequestDate(correctMat) })
                        return src
                    }

                    //模型已经加载完成 且上一帧检测已结束
                    if (modeIsDone && frame_index >= 1 && pbCheckOver && checkPbThreadHandler != null) {
                        // Claims the single model slot before the Mat is posted, so the following
                        // frames take the release branch until the model thread frees it.
                        frame_index = 0
                        pbCheckOver = false
                        var msg = Message.obtain()
                        msg.obj = correctMat
                        checkPbThreadHandler?.sendMessage(msg)
                    } else {
                        // Frames not handed off are freed here; the model thread releases the ones
                        // it receives.
                        correctMat.release()
                    }
                    return src

                }
                // Returned only when the frame has no RGBA data.
                return Mat()
            }

            override fun onCameraViewStarted(width: Int, height: Int) {
                Log.i(TAG, "height:$height,width:$width")
            }

            override fun onCameraViewStopped() {
                Log.i(TAG, "stop")
            }
        })

        // Order: the frame listener is set first, then OpenCV is loaded (the preview starts after
        // permissions), the model is requested through the presenter, and the model thread is
        // started.
        initLoadOpenCV()
        p.getModel("invoice_detect_sdk")
        checkPbThread()
    }


    fun checkPbThread() {
        //开启运行发票模型的线程
        Thread(Runnable {
            // A thread of its own is turned into a looper thread, and Looper.loop() keeps it busy
            // with model work until onDestroy quits the looper.
            Looper.prepare()
            checkPbThreadHandler = Handler(object :
                Handler.Callback {
                override fun handleMessage(msg: Message): Boolean {
                    LogUtil.e("模型运行线程", "${Thread.currentThread().name}")
                    // The Mat was posted by onCameraFrame, and this thread now owns it.
                    val correctMat = msg.obj as Mat
                    imgJumpNext(correctMat)
                    // Freed after imgJumpNext, whichever return path that method took.
                    correctMat.release()
                    // Set last, so the next frame can only be posted once this Mat is fully
                    // processed.
                    pbCheckOver = true
                    return false
                }

            })
            Looper.loop()
        }).start()
    }

    /**
     * 抓取画面
     */
    fun captRequestDate(mat: Mat) {
        // Stops the preview so no further frames arrive while the capture is saved and the dialog
        // is open.
        cameraview.disableView()
        LogUtil.e(
            "截取区域为:",
            "${captRect.toString()} 宽${captRect!!.width},高${captRect!!.height}  相机返回数据为:${mat}"
        )
        // The bitmap has exactly the crop size, which Utils.matToBitmap requires of the submat.
        var bitmap = Bitmap.createBitmap(captRect!!.width, captRect!!.height, Bitmap.Config.ARGB_8888)
        // A submat view of the crop region; it is released on its own before the parent mat.
        var smat = Mat(mat, captRect)
        Utils.matToBitmap(smat, bitmap)
        smat.release()
        mat.release()
        infoImagePath = BitmapUtils.saveFile(bitmap, "${System.currentTimeMillis()}.jpg")
        cameraview.disableView()
        showSuccessMsgDialog()
    }

    /**
     * 从画面中截取Bitmap  执行模型流程
     */
    internal fun imgJumpNext(correctMat: Mat) {
        // Same crop as a tap capture, but this bitmap is saved only if every framing check below
        // passes.
        var bitmap = Bitmap.createBitmap(captRect!!.width, captRect!!.height, Bitmap.Config.ARGB_8888)
        var smat = Mat(correctMat, captRect)
        Utils.matToBitmap(smat, bitmap)
        smat.release()

        // The model sees a 300x390 base64 copy; the checks below work on the unscaled crop size.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 300, 390, true)
        val base64 = BitmapUtils.bitmapToBase64(scaledBitmap)
        val result = tensorflowUtils.runSession(base64, 8)
        LogUtil.d("发票模型结果", result)
        // A usable result has 9 comma-separated values: a score, then four points as x,y fractions
        // of the image; any other count leaves the current hint unchanged.
        val listResult = result.split(",")
        if (listResult.size != 9) {
            return
        }
        val invoice_rate = listResult[0].toFloat()
        //发票长宽
        val width = listResult[3].toFloat() - listResult[1].toFloat()
        val height = (listResult[6].toFloat() - listResult[2].toFloat())
        // Compares the box's pixel width and height, taken from the first-to-second point x span
        // and the first-to-third point y span, to choose the message style and thresholds.
        val isVertical = width * bitmap.width > height * bitmap.height

        //相对坐标在图片上的面积
        val area =
            MathUtils.pointToLineArea(
                listResult[1].toFloat() * bitmap.width,
                listResult[2].toFloat() * bitmap.height,
                listResult[3].toFloat() * bitmap.width,
                listResult[4].toFloat() * bitmap.height,
                listResult[5].toFloat() * bitmap.width,
                listResult[6].toFloat() * bitmap.height
            ) +
                    MathUtils.pointToLineArea(
                        listResult[3].toFloat() * bitmap.width,
                        listResult[4].toFloat() * bitmap.height,
                        listResult[5].toFloat() * bitmap.width,
                        listResult[6].toFloat() * bitmap.height,
                        listResult[7].toFloat() * bitmap.width,
                        listResult[8].toFloat() * bitmap.height
                    )
        // Checks run in order and the first failure sets the hint; for example, a score of 0.93
        // passes the 0.9 check but fails the 0.95 one.
        if (isVertical) {
            if (invoice_rate < 0.9) {
                cameraview.msg = "未发现发票"
                return
            }
            if (invoice_rate < 0.95) {
                cameraview.msg = "请保持发票完整"
                return
            }
            // With a 600-pixel-wide crop and a width fraction of 0.9, 0.9*600*1.2 = 648 > 600, so
            // the user is told to move back.
            if (width * bitmap.width * 1.2 > bitmap.width || height * bitmap.height * 1.5 > bitmap.height) {
                cameraview.msg = "请远离一些"
                return
            }

            // For a 600x800 crop, the right side is 0.3*480000 = 144000, so the summed area must
            // reach 80000 (144000/1.8) to pass.
            if (area * 1.2 * 1.5 < bitmap.width * bitmap.height * 0.3) {
                cameraview.msg = "请靠近一些"
                return
            }
            cameraview.msg = "完成"
        } else {
            // This branch uses the same score limits, but it swaps the 1.2 and 1.5 margins and
            // needs 0.6 of the crop area instead of 0.3.
            if (invoice_rate < 0.9) {
                cameraview.setMsgHorizontal("未发现发票")
                return
            }
            if (invoice_rate < 0.95) {
                cameraview.setMsgHorizontal("请保持发票完整")
                return
            }
            if (width * bitmap.width * 1.5 > bitmap.width || height * bitmap.height * 1.2 > bitmap.height) {
                cameraview.setMsgHorizontal("请远离一些")
                return
            }
            if (area * 1.2 * 1.5 < bitmap.width * bitmap.height * 0.6) {
                cameraview.setMsgHorizontal("请靠近一些")
                return
            }
            cameraview.setMsgHorizontal("完成")

        }

        // Only a frame that passed every check reaches here; it is saved and the preview is
        // stopped before the dialog opens.
        infoImagePath = BitmapUtils.saveFile(bitmap, "${System.currentTimeMillis()}.jpg")
        cameraview.disableView()
        showSuccessMsgDialog()
    }


    internal fun initLoadOpenCV() {
        // If the bundled native library loads, the callback runs right away; this call is also how
        // each dialog button restarts the preview.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync("3.4.11", applicationContext, mLoaderCallback)
        } else {
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS)
        }
    }


    private fun showSuccessMsgDialog() {
        runOnUiThread {
            cameraview.disableView()
            // Counted when the dialog opens, so the retake button subtracts it again.
            collectionNumber++
            MsgShargooDialog.MsgBuild(this)
                .setTitle_2("采集完成")
                .setMessage_2("当前第${collectionNumber}张")
                .setYesListener("下一张") {
                    // Sends the current photo, then restarts the preview for the next one.
                    sendNet()
                    initLoadOpenCV()
                }
                .setCenterListener("重新采集") {
                    // Undoes this capture's count without sending anything; the path is removed
                    // from the list.
                    collectionNumber--
                    imgPathList.remove(infoImagePath)
                    initLoadOpenCV()
                }
                .setCancelListener("完成") {
                    // Marks the session as ending before the last send, so returnData can deliver
                    // once every reply is in.
                    isOver = true
                    showLoading()
                    sendNet()
                }
                .show()
        }

    }

    /**
     * Each call adds one path and one request; returnData compares these counts with
     * successNumber.
     */
    internal fun sendNet() {
        //添加到list
        imgPathList.add(infoImagePath)
        LogUtil.e("当前保存的照片数据", imgPathList.toString())
        //请求后台
        requestNetNumber++
        p.getReceiptData(infoImagePath)
    }

    /**
     * openCv加载回调
     */
    private val mLoaderCallback = object : BaseLoaderCallback(this) {
        override fun onManagerConnected(status: Int) {
            when (status) {
                // Camera and storage permissions are asked on each successful load; the preview is
                // enabled only once they are granted, and refusal closes the screen.
                LoaderCallbackInterface.SUCCESS -> {
                    requestPermissionsBase(object : PermissionsUtils.IPermissionsResult {
                        override fun passPermissons() {
                            Log.i(TAG, "开启预览")
                            cameraview.isFocusable = true
                            cameraview.setCameraPermissionGranted()
                            cameraview.enableView()
                        }

                        override fun forbitPermissons() {
                            this@ReceiptSacnMultipleActivity.finish()
                        }
                    }, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
                }
            }
            // Other statuses fall through to the base callback's handling.
            super.onManagerConnected(status)
        }
    }

    var mapDta = HashMap<String, String>()

    /**
     * Results are keyed by image path, so the final list can be rebuilt in capture order.
     */
    fun onResultData(imagePath: String, result: String) {
        successNumber++
        mapDta.put(imagePath, result)
        returnData()
    }

    /**
     * 接收到返回数据
     *
     */
    fun returnData() {
        // Delivers only after the user has pressed finish and every sent request has returned; for
        // example, three sends need successNumber 3 before output.
        if (isOver && imgPathList.size <= successNumber && requestNetNumber == successNumber) {
            dataList.clear()
            // Walks imgPathList in capture order and skips any path without a stored result.
            for (i in imgPathList) {
                var data = mapDta.get(i)
                if (data != null)
                    dataList.add(data)
            }
            LogUtil.e("采集到的连续识别数据为", "长度为:${dataList.size}${Gson().toJson(dataList)}")
            stopLoading()
            //返回数据
            GarvoRixMax.receiptMultipleLinstener?.onSuccess(Gson().toJson(dataList))
            finish()
        }
    }


    var dataList = ArrayList<String>()


    /**
     * 切换闪光灯
     */
    fun openFlash() {
        // Reads the current flash mode: off turns the flash on and highlights the control, and any
        // other mode turns it off.
        if (cameraview.mCamera != null) {
            var mCamera = cameraview.mCamera
            var parameters = mCamera.parameters
            if (parameters.flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                cameraview.openFlash(true)
                iv_flash.setImageResource(R.mipmap.shargoo_open_flash)
                tv_flash.setTextColor(resources.getColor(R.color.garvorix_title_blue))
            } else {
                cameraview.openFlash(false)
                iv_flash.setImageResource(R.mipmap.shargoo_close_flash)
                tv_flash.setTextColor(resources.getColor(R.color.garvorix_white))
            }
        } else {
            // With no camera open, the flash is set off and the control shows its off look.
            cameraview.openFlash(false)
            iv_flash.setImageResource(R.mipmap.shargoo_close_flash)
            tv_flash.setTextColor(resources.getColor(R.color.garvorix_white))
        }

    }

    var lastAngle = 0
    var lastAngleTime=0L
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        LogUtil.e("精度发生变化", "参数值为:${accuracy} ${sensor}")
    }

    override fun onSensorChanged(event: SensorEvent) {
        val values = event.values

        // Handles at most one event per second; the events in between are dropped.
        if(System.currentTimeMillis() - lastAngleTime < 1000)return
        lastAngleTime = System.currentTimeMillis()

        var angle = 0

        val x = values[0]
        when {
            // Azimuth ranges map to control angles: 100 gives 0, 180 gives -90, 270 gives 180, and
            // 10 or 330 fall to 90.
            45 <= x && x < 135 -> {
                angle = 0
            }
            135 <= x && x < 225 -> {
                angle = -90
            }
            225 <= x && x < 315 -> {
                angle = 180
            }
            else -> {
                angle = 90
            }
        }
        // A pitch between -120 and -30 overrides the azimuth and forces 0.
        if(values[1] > -120 && values[1] < -30) {
            angle = 0
        }

        // Animates only on a change, from the previous angle to the new one over 500 ms.
        if(lastAngle != angle){
            val rotateAnimation = RotateAnimation(lastAngle.toFloat(), angle.toFloat(),
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f)
            // fillAfter keeps the controls at the new angle. The next animation starts from
            // lastAngle, so both stay in step.
            rotateAnimation.fillAfter = true
            rotateAnimation.duration = 500L
            rotateAnimation.interpolator = LinearInterpolator()
            rotateAnimation.repeatCount = 0
            ll_capt.startAnimation(rotateAnimation)
            ll_flash.startAnimation(rotateAnimation)
            // The camera view's hint text is turned to the same angle as the buttons.
            cameraview.setTextAngle(angle)

            lastAngle = angle
        }
    }




}
