/*
 * Runs a camera screen that captures receipt images, either when the user taps the shutter or when
 * a TensorFlow model judges a preview frame to show a well-framed invoice. OpenCV frames arrive in
 * onCameraFrame and are rotated there. A tap sends the next frame to captRequestDate on an
 * executor. Otherwise, at least ten frames apart, one frame goes to a looper thread that runs
 * imgJumpNext, and only one such check runs at a time. Both paths crop to captRect, save a JPEG to
 * infoImagePath and open a dialog whose buttons call sendNet for the presenter upload.
 * onResultData counts each reply, and returnData hands back the JSON results in capture order once
 * isOver is set and every request has been answered.
 */
package com.garvorix.max_library.receipt_bx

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
import com.garvorix.max_library.util.AliOssUtils
import com.garvorix.max_library.util.AppExecutors
import com.garvorix.max_library.util.BitmapUtils
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.MathUtils
import com.garvorix.max_library.util.PermissionsUtils
import com.garvorix.max_library.view.dialog.MsgShargooDialog

import java.io.File

import jmvp.utils.ToastUtilsShargoo

import kotlinx.android.synthetic.main.activity_receipt_sacn.*

import org.opencv.android.BaseLoaderCallback
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Rect

class ReceiptSacnBXActivity : BaseActivity<PReceiptSacnBXActivity>(), SensorEventListener {

    val TAG = "ReceiptSacnActivity"

    /**
     * Set by the shutter click on the UI thread, then read and cleared in onCameraFrame, so each
     * tap captures exactly one frame.
     */
    @Volatile
    var isCapt = false
    var tensorflowUtils = TensorflowUtils()
    /**
     * Counts frames since the last model dispatch and is reset only when a frame is actually sent
     * to the model thread.
     */
    var frame_index = 0
    /**
     * Computed once from the first rotated frame and reused by both capture paths, which
     * dereference it with !!.
     */
    var captRect: Rect? = null

    /**
     * True while the model thread is idle. onCameraFrame clears it when it sends a frame and
     * handleMessage sets it again after imgJumpNext, so at most one frame is queued for the model.
     */
    @Volatile
    var pbCheckOver = true

    var invoiceToken: String? = ""
    var reimbursementId: String? = ""
    var invoiceDeviceId: String? = ""
    /**
     * Comes from the intent and defaults to 0. sendNet stops uploading once successUploadNumber
     * reaches it, so with 0 no upload is ever made.
     */
    var maxNumber =0
    /**
     * Path of the latest saved capture. sendNet appends it to imgPathList and the retake button
     * removes it.
     */
    var infoImagePath = ""
    /**
     * Incremented for every reply in onResultData whatever its code, and compared with
     * requestNetNumber in returnData.
     */
    @Volatile
    var successNumber = 0//成功识别的数字
    var collectionNumber = 0  //已经采集到的数字
    var requestNetNumber =0 //请求数据次数
    var imgPathList = ArrayList<String>()     //保存的照片的路径
    /**
     * Counts only replies with code 200 and serves as the quota counter checked in sendNet.
     */
    var successUploadNumber = 0
    /**
     * Set by modelHaveDone once the session opens. Until then no frame is sent to the model.
     */
    var modeIsDone = false

    /**
     * Set by the done button or the quota dialog. returnData delivers nothing while it is false.
     */
    @Volatile
    var isOver = false
    var sensorManager: SensorManager? = null
    /**
     * Assigned on the model thread after Looper.prepare, so it can still be null for the first
     * frames, and onCameraFrame skips model checks while it is null.
     */
    var checkPbThreadHandler:Handler?=null

    /**
     * On SUCCESS it requests camera and storage permissions and then enables the preview, and a
     * denial closes the screen. initLoadOpenCV reuses it to restart the preview after each capture
     * dialog.
     */
    private var mLoaderCallback: BaseLoaderCallback = object : BaseLoaderCallback(this) {
        override fun onManagerConnected(
                status: Int) {
            when (status) {
                LoaderCallbackInterface.SUCCESS -> {
                    requestPermissionsBase(object : PermissionsUtils.IPermissionsResult {
                        override fun passPermissons() {
                            Log.i(this@ReceiptSacnBXActivity.TAG, "开启预览")

                            cameraview.setFocusable(true)
                            cameraview.setCameraPermissionGranted()
                            cameraview.enableView()
                        }

                        override fun forbitPermissons() {
                            this@ReceiptSacnBXActivity.finish()
                        }
                    }, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
                }
            }
            super.onManagerConnected(status)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_receipt_sacn
    }

    /**
     * Token and device_id must both be present or the screen closes at once. The shutter button
     * stays hidden until startDonwTime reports isFinish.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AliOssUtils.initRun()

        invoiceToken = intent.getStringExtra("token")
        reimbursementId = intent.getStringExtra("reimbursementId")
        invoiceDeviceId = intent.getStringExtra("device_id")
        maxNumber=intent.getIntExtra("maxNumber",0)
        if (invoiceToken == null || invoiceDeviceId == null) {
            ToastUtilsShargoo.show(this, "Token或者设备id不能为空")
            finish()
            return
        }
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        iv_close.setOnClickListener { finish() }
        ll_capt.setOnClickListener {


            // Picked up by the next call to onCameraFrame.
            isCapt = true
        }
        ll_flash.setOnClickListener { openFlash() }

        startDonwTime(7f) { time, isFinish ->
            if (isFinish) {
                ll_capt.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The orientation listener is registered only while the screen is resumed, matching the
     * unregister in onPause.
     */
    override fun onResume() {
        super.onResume()
        var defaultSensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)
        sensorManager?.registerListener(this, defaultSensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onPause() {
        super.onPause()
        sensorManager?.unregisterListener(this)
        // Only the flash icon and label are reset to the off state here.
        iv_flash.setImageResource(R.mipmap.shargoo_close_flash)
        tv_flash.setTextColor(resources.getColor(R.color.garvorix_white))
    }

    /**
     * Quitting the model thread's looper lets its Looper.loop return so that thread ends.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (cameraview != null) {
            cameraview.disableView()
            cameraview.releaseCamera()
        }
        tensorflowUtils.closeSession()
        checkPbThreadHandler?.looper?.quit()
    }

    /**
     * Runs on the UI thread. It expects the model file at externalCacheDir/invoice_detect.pb,
     * closes any previous session first, treats open results 0 or 1 as success and closes the
     * screen on any other result.
     */
    fun modelHaveDone(path: String?) {
        runOnUiThread {
            LogUtil.d("倒计时", "开始倒计时开启模型")
            val pbModelPath: String = externalCacheDir?.absolutePath + File.separator + "invoice_detect.pb"
            val file = File(pbModelPath)
            var resultClose = tensorflowUtils.closeSession()
            val resultOpen = tensorflowUtils.openSession(pbModelPath)
            LogUtil.d("发票模型初始化", "关闭结果 $resultClose 开启结果$resultOpen  文件是否存在${file.exists()} 地址:${pbModelPath}")
            if (resultOpen == 1 || resultOpen == 0) {
                modeIsDone = true
            } else {
                finish()
            }
        }
    }

    override fun newP(): PReceiptSacnBXActivity {
        return PReceiptSacnBXActivity()
    }

    /**
     * checkPbThread starts last, so the earliest frames may find no handler yet. Those frames are
     * simply released.
     */
    override fun initData(savedInstanceState: Bundle?) {
        cameraview.setCvCameraViewListener(object : CvCameraViewListener2 {

            override fun onCameraViewStarted(width: Int, height: Int) {
                Log.i(TAG, "height:$height,width:$width")
            }

            override fun onCameraViewStopped() {
                Log.i(TAG, "stop")
            }

            // Returns the original RGBA frame for display, while correctMat, a rotated copy, is
            // handed off or released here. Whoever receives correctMat must release it.
            override fun onCameraFrame(inputFrame: CvCameraViewFrame?): Mat {
                frame_index++
                var matrix: Mat? = inputFrame?.rgba()
                matrix?.let {
                    val image: Mat = matrix
                    val correctMat = Mat()

                    // In portrait the frame is turned 90° clockwise before captRect is taken from
                    // it.
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        Core.rotate(image, correctMat, Core.ROTATE_90_CLOCKWISE)
                    }
                    // Measured against the first frame's size only.
                    if (captRect == null) {
                        captRect = BitmapUtils.getPreviewRect(cameraview, correctMat)
                    }

                    LogUtil.e("相机返回数据线程", "丢失帧数${frame_index} 是否可再次发送数据:${pbCheckOver}  线程名字:${Thread.currentThread().name}")
                    // A manual capture takes priority over the model check. The flag is cleared
                    // first so later frames do not trigger a second capture.
                    if (isCapt) {
                        isCapt = false

                        // captRequestDate runs on the networkIO executor, off the frame callback,
                        // and releases correctMat itself.
                        AppExecutors.getInstance().networkIO().execute {
                            captRequestDate(correctMat)
                        }
                    } else {
                        // 每隔若干帧把画面交给模型线程检测一次
                        if (modeIsDone && frame_index >= 10 && pbCheckOver&&checkPbThreadHandler!=null) {
                            // Resetting the counter and clearing the flag means the next dispatch
                            // needs both ten more frames and an idle model thread. For example, if
                            // the model takes 25 frames, frame_index is already past 10 when
                            // pbCheckOver returns to true, so the very next frame is sent.
                            frame_index = 0
                            pbCheckOver=false


                            // The Mat is passed by reference, and the model thread releases it
                            // after imgJumpNext.
                            val message = Message.obtain()
                            message.obj = correctMat
                            checkPbThreadHandler?.sendMessage(message)
                            AliOssUtils.setImg("图片")
                            AliOssUtils.setListener { }

                        } else {
                            // Frames that are neither captured nor checked are released here so
                            // their native memory does not build up.
                            correctMat.release()
                        }
                    }
                    return image
                }
                // A null input frame yields an empty Mat.
                return Mat()
            }
        })
        initLoadOpenCV()
        getP().getModel("invoice_detect_sdk")
        checkPbThread()
    }

    /**
     * The handler's single looper processes messages one after another, so model runs never
     * overlap.
     */
    fun checkPbThread() {
        Thread {
            Looper.prepare()
            checkPbThreadHandler=Handler(object : Handler.Callback {
                override fun handleMessage(msg: Message): Boolean {

                    LogUtil.e("模型运行线程", Thread.currentThread().name)
                    // Release comes after imgJumpNext, and pbCheckOver is set only after that,
                    // which permits the next dispatch.
                    var correctMat = msg.obj as Mat

                    imgJumpNext(correctMat)
                    correctMat.release()
                    pbCheckOver = true
                    return false
                }
            })
            // Looper.loop returns only once onDestroy quits the looper, so until then this thread
            // stays dedicated to running the model.
            Looper.loop()
        }.start()
    }

    /**
     * Manual capture skips the model checks entirely. Mat(mat, captRect) is a region view sharing
     * mat's data, so it is released before mat, and the bitmap is sized to the crop because
     * matToBitmap needs matching dimensions.
     */
    fun captRequestDate(mat: Mat) {

        cameraview.disableView()

        LogUtil.e("截取区域为:", "${captRect.toString()} 宽${captRect!!.width},高${captRect!!.height}  相机返回数据为:${mat}")
        var bitmap = Bitmap.createBitmap(captRect!!.width, captRect!!.height, Bitmap.Config.ARGB_8888)
        var mat1 = Mat(mat, captRect)
        Utils.matToBitmap(mat1, bitmap)
        mat1.release()
        mat.release()
        var imgPath = "${System.currentTimeMillis().toString()}.jpg"
        infoImagePath = BitmapUtils.saveFile(bitmap, imgPath)

        cameraview.disableView()
        showSuccessMsgDialog()

    }

    /**
     * Runs on the model thread. Blurred crops are dropped. Otherwise a 300x390 copy is sent to the
     * model as base64, and the full-size crop is saved only if every framing check passes.
     */
    fun imgJumpNext(mat: Mat) {
        val bitmap = Bitmap.createBitmap(captRect!!.width, captRect!!.height, Bitmap.Config.ARGB_8888)
        val mat1 = Mat(mat, captRect)
        Utils.matToBitmap(mat1, bitmap)
        mat1.release()
        if (BitmapUtils().checkImagVague(bitmap)) {
            LogUtil.d("TAG", "报销图片模糊")
            return
        }

        val res = Bitmap.createScaledBitmap(bitmap, 300, 390, true)
        val b64 = BitmapUtils.bitmapToBase64(res)
        val outData = tensorflowUtils.runSession(b64, 8)
        LogUtil.d("发票模型结果", outData)
        // Any output other than exactly nine comma-separated fields drops the frame without
        // changing the prompt.
        val splits = outData.split(",").toTypedArray()
        if (splits.size != 9) {
            return
        }
        // Fields 1 to 8 are used as x,y pairs scaled by width and height, so W and H are fractions
        // of the crop. W is x2 minus x1 and H is y4 minus y1.
        val W = splits[3].toFloat() - splits[1].toFloat()
        val H = splits[6].toFloat() - splits[2].toFloat()
        // True when the box is wider than tall in pixels. For a 600x800 crop with W 0.5 and H 0.3,
        // 300 > 240 gives true, and that branch writes prompts through cameraview.msg.
        var isVertical = (splits[3].toFloat() - splits[1].toFloat()) * bitmap.width > (splits[6].toFloat() - splits[2].toFloat()) * bitmap.height
        //计算面积
        var S = MathUtils.pointToLineArea(
                splits[1].toFloat() * bitmap.width,
                splits[2].toFloat() * bitmap.height,
                splits[3].toFloat() * bitmap.width,
                splits[4].toFloat() * bitmap.height,
                splits[5].toFloat() * bitmap.width,
                splits[6].toFloat() * bitmap.height
        ) +
                MathUtils.pointToLineArea(
                        splits[3].toFloat() * bitmap.width,
                        splits[4].toFloat() * bitmap.height,
                        splits[5].toFloat() * bitmap.width,
                        splits[6].toFloat() * bitmap.height,
                        splits[7].toFloat() * bitmap.width,
                        splits[8].toFloat() * bitmap.height
                )
        //竖发票


        if (isVertical) {
            // Field 0 is a score: below 0.9 it shows the first prompt, from 0.9 to just under 0.95
            // the second, and from 0.95 up the size checks.
            if (splits[0].toFloat() < 0.9) {
                cameraview.msg = "未发现发票"
                return
            } else if (splits[0].toFloat() < 0.95) {
                cameraview.msg = "请保持发票完整"
                return

            } else if (W * bitmap.width * 1.2 > bitmap.width || H * bitmap.height * 1.5 > bitmap.height) {
                // W*1.2 > 1 or H*1.5 > 1, meaning W above about 0.83 or H above about 0.67 of the
                // crop, is treated as too close.
                cameraview.msg = "请远离一些"
                return
            } else if (S * 1.2 * 1.5 < bitmap.width * bitmap.height * 0.3) {
                // S*1.8 below 0.3 of the crop area means S under one sixth of it. For 600x800
                // (480000 px) that is S below 80000.
                cameraview.msg = "请靠近一些"
                return
            } else {
                cameraview.msg = "完成"
            }
        } else {
            if (splits[0].toFloat() < 0.9) {
                cameraview.setMsgHorizontal("未发现发票")
                return
            } else if (splits[0].toFloat() < 0.95) {
                cameraview.setMsgHorizontal("请保持发票完整")
                return

            } else if (W * bitmap.width * 1.5 > bitmap.width || H * bitmap.height * 1.2 > bitmap.height) {
                // The margins swap here, so W above about 0.67 or H above about 0.83 counts as too
                // close.
                cameraview.setMsgHorizontal("请远离一些")
                return
            } else if (S * 1.2 * 1.5 < bitmap.width * bitmap.height * 0.6) {
                // With the 0.6 factor the limit becomes S under one third of the crop area.
                cameraview.setMsgHorizontal("请靠近一些")
                return
            } else {
                cameraview.setMsgHorizontal("完成")
            }
        }

        // Reached only after every check passes. The full-resolution crop is saved, not the scaled
        // copy.
        var imgPath = "${System.currentTimeMillis().toString()}.jpg"
        infoImagePath = BitmapUtils.saveFile(bitmap, imgPath)
        cameraview.disableView()
        showSuccessMsgDialog()
    }


    /**
     * Next restarts the preview and uploads the current image. Retake undoes the count and
     * restarts the preview without uploading. Done sets isOver, shows loading and uploads the last
     * image.
     */
    private fun showSuccessMsgDialog() {

        runOnUiThread {
            cameraview.disableView()
            collectionNumber++
            MsgShargooDialog.MsgBuild(this)
                    .setTitle_2("采集完成")
                    .setMessage_2("当前第${collectionNumber}张")
                    .setYesListener("下一张") {
                        initLoadOpenCV()
                        sendNet()
                    }
                    .setCenterListener("重新采集") {
                        collectionNumber--
                        imgPathList.remove(infoImagePath)
                        initLoadOpenCV()
                    }
                    .setCancelListener("完成") {
                        isOver = true
                        showLoading()
                        sendNet()
                    }.show()
        }
    }

    /**
     * Once the quota is used up the current image is not uploaded, and confirming the dialog tries
     * to deliver what has already been collected. Otherwise the path is recorded and counted
     * before the presenter upload, so returnData can match requests against replies.
     */
    fun sendNet() {
        if(successUploadNumber>=maxNumber){
            cameraview.disableView()

            MsgShargooDialog.MsgBuild(this@ReceiptSacnBXActivity)
                    .setTitle_2("剩余次数不足")
                    .setMessage_2("无法继续识别")
                    .setYesListener("确定") {
                        isOver = true
                        returnData()

                    }.show()
        }else{
            imgPathList.add(infoImagePath)
            LogUtil.e("当前保存的照片数据", imgPathList.toString())
            requestNetNumber++
            getP().getReceiptData(infoImagePath)
        }
    }


    /**
     * When the bundled library loads, the callback runs synchronously with SUCCESS, and otherwise
     * OpenCVLoader loads it asynchronously. Either way the preview is re-enabled through the
     * permission request.
     */
    fun initLoadOpenCV() {
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync("3.4.11", applicationContext, mLoaderCallback)
        } else {
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS)
        }
    }

    /**
     * Rebuilt from scratch on each delivery in returnData.
     */
    var dataList = ArrayList<String>()
    /**
     * Holds reply JSON keyed by image path, so returnData can output in imgPathList order. A
     * second reply for the same path overwrites the first.
     */
    var mapDta = HashMap<String, String>()


    /**
     * Every reply counts toward successNumber, but only code 200 counts toward the quota. Each
     * reply then checks whether delivery is due.
     */
    fun onResultData(imagePath: String, result: String) {
        val b: ReceiptBXResultBean = Gson().fromJson(result, ReceiptBXResultBean::class.java)
        if (b.code == 200) {
            successUploadNumber++
        }

        successNumber++
        mapDta.put(imagePath, result)
        returnData()
    }

    /**
     * With isOver true, three paths, three requests and two replies it waits. The third reply
     * makes successNumber 3 and triggers delivery. Paths with no stored reply are skipped.
     */
    fun returnData() {
        LogUtil.e("检查是否返回数据", "isOver=${isOver} imgPathList.size=${imgPathList.size} successNumber=${successNumber} requestNetNumber=${requestNetNumber} 是否返回数据${isOver && imgPathList.size <= successNumber && requestNetNumber == successNumber}")
        if (isOver && imgPathList.size <= successNumber && requestNetNumber == successNumber) {
            dataList.clear()
            for (s in imgPathList) {
                val get = mapDta.get(s)
                if (get != null) {
                    dataList.add(get)
                }
            }
            LogUtil.e("采集到的报销数据为", "长度为:${dataList.size}" + Gson().toJson(dataList))
            stopLoading()
            GarvoRixMax.receiptBXLinstener?.onSuccess(Gson().toJson(dataList))
            finish()
        }

    }

    /**
     * Toggles based on the camera's current flash mode. With no camera open it only forces the off
     * state.
     */
    fun openFlash() {
        if (cameraview?.mCamera == null) {
            cameraview.openFlash(false)
            iv_flash.setImageResource(R.mipmap.shargoo_close_flash)
            tv_flash.setTextColor(resources.getColor(R.color.garvorix_white))
        } else {
            if (cameraview.mCamera.parameters.flashMode != Camera.Parameters.FLASH_MODE_OFF) {
                cameraview.openFlash(false)
                iv_flash.setImageResource(R.mipmap.shargoo_close_flash)
                tv_flash.setTextColor(resources.getColor(R.color.garvorix_white))
            } else {
                cameraview.openFlash(true)
                iv_flash.setImageResource(R.mipmap.shargoo_open_flash)
                tv_flash.setTextColor(resources.getColor(R.color.garvorix_title_blue))
            }
        }
    }

    /**
     * lastAngle is the rotation last applied to the buttons, in degrees, and lastAngleTime
     * throttles the sensor updates.
     */
    var lastAngle = 0
    var lastAngleTime: Long = 0

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        LogUtil.e("精度发生变化", "参数值为:${accuracy} ${sensor.toString()}")
    }

    /**
     * Handles at most one update per second. values[0] is the azimuth, sorted into 90° buckets,
     * and values[1] is the pitch.
     */
    override fun onSensorChanged(event: SensorEvent) {
        var angle = 0f
        val values = event.values
        if (System.currentTimeMillis() - lastAngleTime < 1000) return
        lastAngleTime = System.currentTimeMillis()

        // This else-if chain treats azimuths below 45 or from 315 up as the final case, 90.
        if (45 <= values[0] && values[0] < 135) {
            //屏幕向右翻转  （正常竖屏角度）
            angle = 0f
        } else if (135 <= values[0] && values[0] < 225) {
            //反向横屏
            angle = -90f
        } else if (225 <= values[0] && values[0] < 315) {
            angle = 180f
        } else {
            //正向横屏
            angle = 90f
        }
        // A pitch between -120 and -30 overrides the bucket. For example, azimuth 200 gives -90,
        // but with pitch -80 the angle becomes 0.
        if (values[1] > -120 && values[1] < -30) {
            angle = 0f
        }
        //当角度不相同时
        if (lastAngle != angle.toInt()) {
            //创建旋转动画
            val rotateAnimation = RotateAnimation(
                    lastAngle.toFloat(), angle, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
            // The same animation object drives both ll_capt and ll_flash, rotating each from
            // lastAngle to the new angle.
            rotateAnimation.fillAfter = true //动画终止时停留在最后一帧，不然会回到没有执行之前的状态
            rotateAnimation.duration = 500 //动画持续时间
            rotateAnimation.interpolator = LinearInterpolator()
            //每个动画默认执行一次
            rotateAnimation.repeatCount = 0
            //控件开始动画
            ll_capt.startAnimation(rotateAnimation)
            ll_flash.startAnimation(rotateAnimation)
            cameraview.setTextAngle(angle.toInt())
            lastAngle = angle.toInt()
        }
    }

}
