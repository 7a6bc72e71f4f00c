/*
 * Runs a camera-based liveness check. An OpenCV camera view delivers frames, and an eligible frame
 * is rotated, mirrored and handed to a background thread. There a face-detection model and then a
 * keypoint model on the face region decide whether the mouth is open or closed, and the result is
 * tallied across frames. Once enough open and closed readings exist, the face crop goes to the
 * presenter, either for a fee-deducting face check or for real-name authentication, depending on
 * the intent extras. modeIsDone, the countdown text's visibility and the volatile flags
 * isChackFace and isChackMouth together gate which frames enter analysis, and requestMatResult
 * clears both flags when it ends. A 120-second timeout and a 3.5-second start countdown frame each
 * attempt, and the retry paths reload OpenCV and restart the timer.
 */
package com.garvorix.max_library.livecheck

import android.Manifest
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.dorravan.tf.TensorflowUtils
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.common.SuccessActivity
import com.garvorix.max_library.util.AliOssUtils
import com.garvorix.max_library.util.AppExecutors
import com.garvorix.max_library.util.BitmapUtils
import com.garvorix.max_library.util.DialogUtils
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.view.dialog.MsgShargooDialog
import java.io.File
import kotlinx.android.synthetic.main.activity_live_check.*
import org.json.JSONObject
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Rect

class LiveCheckActivity : BaseActivity<PLiveCheck>() {

    val TAG = "LiveCheckActivity=="
    /**
     * Counts camera frames since the last submission for analysis; reset to 0 on submission and
     * whenever initLoadOpenCV runs.
     */
    var frame_index = 0
    /**
     * Read from intent extras in initData; a blank name selects the fee-deduction path in
     * verifySuccess, otherwise name and idno go to real-name authentication.
     */
    private var name: String? = ""
    private var idno: String? = ""


    private var imageFacePath = ""
    private var isCapture = false
    private var timeOut: CountDownTimer? = null
    private var countDownAnim: CountDownTimer? = null
    /**
     * Set only by modelHaveDone; until then onCameraFrame submits no frame for analysis.
     */
    private var modeIsDone = false

    /**
     * On SUCCESS it starts the camera view after marking the camera permission granted; every
     * status is also passed to the base handler.
     */
    private val mLoaderCallback = object : BaseLoaderCallback(this) {
        override fun onManagerConnected(status: Int) {
            when (status) {
                LoaderCallbackInterface.SUCCESS -> {
                    cameraview.apply {
                        setFocusable(true)
                        setCameraPermissionGranted()
                        enableView()
                    }
                }
            }
            super.onManagerConnected(status)
        }
    }

    private val matCallback = object : CvCameraViewListener2 {
        override fun onCameraViewStarted(width: Int, height: Int) {
            Log.i(TAG, "height:" + height + ",width:" + width)
        }

        override fun onCameraViewStopped() {
            Log.i(TAG, "stop")
        }

        // In portrait the displayed frame is a horizontally flipped copy of the source, and the
        // source Mat is released before returning.
        override fun onCameraFrame(inputFrame: CvCameraViewFrame?): Mat {
            if (inputFrame != null) {
                //原图数据
                val srcMat = inputFrame.rgba()
                if (srcMat != null) {
                    val dstMat = Mat()
                    //如果现在是在垂直模式的话
                    if (resources.configuration.orientation == ORIENTATION_PORTRAIT) {
                        //因为这个是镜像数据，所以需要水平翻转一下
                        Core.flip(srcMat, dstMat, 1)
                    }
                    frame_index++

                    //这里控制处理频率
                    if (frame_index >= 4) {
                        //处理动检结果
                        if (modeIsDone && !isChackFace && !isChackMouth && tv_countdown.visibility == View.GONE) {
                            // A frame enters analysis only when the model is ready, no check is
                            // running and the countdown has ended. Setting isChackFace here, on
                            // the camera thread, blocks further frames until requestMatResult's
                            // finally clears it.
                            isChackFace = true
                            //不执行截图，只执行验证
                            isCapture = false

                            //先旋转正确的角度
                            val rotateMat = Mat()
                            // The analysis copy is rotated 90° counterclockwise and then mirrored
                            // into its own Mat, so srcMat can be released below while the
                            // background task owns rotateMat.
                            Core.rotate(srcMat, rotateMat, Core.ROTATE_90_COUNTERCLOCKWISE)
                            Core.flip(rotateMat, rotateMat, 1)

                            // Model work runs on the disk IO executor so the camera callback is
                            // not held up by inference.
                            AppExecutors.getInstance().diskIO()
                                .execute { requestMatResult(rotateMat) }
                            // The counter resets only on submission, so after a frame rejected by
                            // the gate the next eligible frame is taken at once.
                            frame_index = 0
                        }
                    }

                    srcMat.release()
                    return dstMat
                }
            }
            // A null frame or null rgba data yields an empty Mat.
            return Mat()
        }

    }

    /**
     * One session holder shared by both stages: requestMatResult opens the face model, swaps it
     * for the keypoint model and closes the session in finally.
     */
    var tensorflowUtils = TensorflowUtils()

    //代表是否正在验证人脸
    @Volatile
    var isChackFace = false

    //代表是否正在验证口腔
    @Volatile
    var isChackMouth = false

    /**
     * Working images of one analysis run are kept as fields so the finally block in
     * requestMatResult can free whichever were created; each is null between runs.
     */
    var bitmap: Bitmap? = null
    var saveMat: Mat? = null
    var newMinImg: Bitmap? = null

    var mouthBitmap: Bitmap? = null
    var mouthImg: Bitmap? = null

    /**
     * Mouth tallies accumulate across analysed frames and are reset only in initLoadOpenCV.
     */
    var mouthOpen = 0
    var mouthClose = 0

    /**
     * Computed once from cameraview, roundView and the first analysed Mat, then reused as the crop
     * for every later frame.
     */
    var previewRect: Rect? = null

    /**
     * Limits bad-image collection to one at a time; see upBadImgFile.
     */
    @Volatile
    var collectNumber = 0


    override fun newP(): PLiveCheck = PLiveCheck()
    override fun getLayoutId(): Int = R.layout.activity_live_check

    /**
     * Stops the camera and cancels both timers so no further ticks run after destruction, then
     * shuts down the network executor of the shared AppExecutors.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraview?.let {
            it.disableView()
            it.releaseCamera()
        }
        timeOut?.cancel()
        timeOut = null
        countDownAnim?.cancel()
        countDownAnim = null
        Log.i(TAG, "页面被销毁了")
        AppExecutors.getInstance().shutdownNetWork()
    }

    /**
     * Start order: the timeout, then OpenCV loading behind the permission request, then the model
     * request, then frame listener registration. Frames are ignored until modelHaveDone sets
     * modeIsDone.
     */
    override fun initData(savedInstanceState: Bundle?) {
        name = intent.getStringExtra("name")
        idno = intent.getStringExtra("idno")

        text_close.setOnClickListener { finish() }

        startTime()

        initLoadOpenCV()

        btn_capat.setOnClickListener {
            isCapture = true
        }

        //1. 获取下载模型接口
        p.getModel("live_detection_sdk")

        //2. 注册每一帧画面处理
        cameraview.setCvCameraViewListener(matCallback)

    }

    //2.1 加载模型成功
    fun modelHaveDone() {
        // Nothing in this class sets this back to false, so retries keep frames eligible once it
        // is set.
        modeIsDone = true
    }

    /**
     * While tv_countdown is VISIBLE, onCameraFrame submits nothing, so analysis begins only after
     * the 3.5 s run out. Digits are whole seconds by integer division, e.g. 3499 ms shows 3.
     */
    private fun startCountDownAnim() {
        tv_countdown.visibility = View.VISIBLE
        tv_aplea.visibility = View.VISIBLE
        countDownAnim = startDonwTime(3.5f) { millisUntilFinished, isFinish ->
            if (isFinish) {
                tv_countdown.visibility = View.GONE
                tv_aplea.visibility = View.GONE
                countDownAnim?.cancel()
                return@startDonwTime
            }
            tv_countdown.text = "${millisUntilFinished / 1000}"
        }
    }

    /**
     * Cancels any previous timeout before starting a 120-second one. On expiry, unless the
     * activity is finishing, it stops the camera and offers a retry (reload OpenCV, restart this
     * timer, request the model again) or a cancel that finishes.
     */
    fun startTime() {
        timeOut?.cancel()
        timeOut = startDonwTime(120f) { millisUntilFinished, isFinish ->
            if (isFinish && !isFinishing) {
                cameraview?.let {
                    cameraview.disableView()
                }

                MsgShargooDialog.MsgBuild(this).apply {
                    setTitle_2("正对手机更容易成功")
                    setYesListener("重试") {
                        initLoadOpenCV()
                        startTime()
                        //1. 获取下载模型接口
                        p.getModel("live_detection_sdk")
                    }
                    setCancelListener { finish() }
                    show()
                }
            }
        }
    }

    /**
     * Once camera and storage permissions are granted, it either loads OpenCV asynchronously or,
     * when the library is already available, calls the loader callback directly with SUCCESS. It
     * then resets the frame and mouth counters and starts the countdown; denial finishes the
     * activity.
     */
    fun initLoadOpenCV() {
        requestPermissionsBase({
            if (!OpenCVLoader.initDebug()) {
                LogUtil.d(TAG, "初始化opencv")
                OpenCVLoader.initAsync(
                    "3.4.11", applicationContext,
                    mLoaderCallback
                )
            } else {
                LogUtil.d(TAG, "再次启动opencv")
                mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS)
            }
            //重置帧计数
            frame_index = 0
            mouthOpen = 0
            mouthClose = 0
            startCountDownAnim()
        }, {
            finish()
        },
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)

    }

    //活体检测通过
    fun verifySuccess(image: Bitmap) {
        // Reached from requestMatResult on the background thread with a copy of the face crop. A
        // blank name shows loading and requests fee deduction; otherwise idno must be non-null for
        // realAuth.
        LogUtil.i(TAG, "活体检测通过！")
        //关闭活体检测
        cameraview.disableView()
        //没有传姓名时走人脸扣费，否则走实名认证
        if (name.isNullOrBlank()) {
            showLoading()
            p?.deductionFace(image)
        } else {
            p?.realAuth(image, idno!!, name!!)
        }
    }

    //扣费失败
    fun deductionError(error: String) {
        // Retry restarts OpenCV loading and the timeout; cancel finishes.
        MsgShargooDialog.MsgBuild(this).apply {
            setCancelable_2(false)
            setTitle_2("扣费失败")
            setYesListener("重试") {
                //重新计时
                initLoadOpenCV()
                startTime()
            }
            setCancelListener { finish() }
            show()
        }
    }

    //人脸比对结果
    fun deductionSuccess(image: Bitmap, json: String) {
        stopLoading()
        // On success the face bitmap is saved under a timestamped name and its path is passed to
        // SuccessActivity as JSON with image and success. Otherwise the response message becomes
        // the title of a retry dialog.
        val let = Gson().fromJson(json, DeductionResDataBean::class.java)
        if (let.success) {
            imageFacePath = BitmapUtils.saveFile(image,
                "facr_" + System.currentTimeMillis() + ".jpg")

            //成功后跳转到验证成功界面
            val jsonObject = JSONObject()
            jsonObject.put("image", imageFacePath)
            jsonObject.put("success", true)
            SuccessActivity.open(0,
                title = "活体检测",
                succerTitleMsg = "检测成功",
                succerMsg = "恭喜你,完成了活体检测",
                succerData = jsonObject.toString()
            )
            finish()
        } else {
            MsgShargooDialog.MsgBuild(this).apply {
                setCancelable_2(false)
                setTitle_2(let.message)
                setYesListener("重试") {
                    initLoadOpenCV()
                    startTime()
                }
                setCancelListener { finish() }

                show()
            }
        }
    }


    //身份认证的错误反馈
    fun idAndFaceError(code: Int, message: String) {
        // Every dialog action finishes this activity; onGightClick also starts identity
        // verification again.
        DialogUtils.showTokenInvalid(context,
            "身份认证失败",
            message, object : DialogUtils.OnClickListener {
                override fun onLeftClick() {
                    finish()
                }

                override fun onGightClick() {
                    finish()
                    GarvoRixMax.startIdVerify()
                }

                override fun onClose() {
                    finish()
                }

            })
    }

    //认证成功
    fun authSuccess(image: Bitmap) {
        // Same handoff as deductionSuccess, with name and idNo added to the JSON.
        imageFacePath = BitmapUtils.saveFile(image,
            "facr_" + System.currentTimeMillis() + ".jpg")
        val jsonObject = JSONObject()
        jsonObject.put("image", imageFacePath)
        jsonObject.put("success", true)
        jsonObject.put("name", name)
        jsonObject.put("idNo", idno)
        SuccessActivity.open(0,
            title = "身份认证",
            succerTitleMsg = "认证成功",
            succerMsg = "恭喜你,完成了身份认证",
            succerData = jsonObject.toString()
        )
        finish()
    }

    /**
     * Runs on the disk IO executor and owns mat. Each exit, including every early return, passes
     * through finally, which frees the working images, closes the session and clears both check
     * flags.
     */
    fun requestMatResult(mat: Mat) {
        val startTime = System.currentTimeMillis()
        try {
            //3. 获取模型结果
            //3.1 打开人脸检测模型
            var modelPath =
                StringBuilder().append(externalCacheDir?.absolutePath).append(File.separator)
                    .append("face_detect.pb").toString()
            // Model files are read from the external cache directory.
            LogUtil.d(TAG, "初始化人脸检测模型地址: " + modelPath)
            var faceInit = tensorflowUtils.openSession(modelPath)

            LogUtil.d(TAG, "初始化人脸检测模型结果: " + faceInit + " ")

            // previewRect is computed only on the first analysed frame.
            if (previewRect == null) {
                //3.2 根据实际摄像头捕捉到的画面截图
                //摄像头页面
                //选框展示页面
                //返回的Mat数据
                previewRect = BitmapUtils.getCenterPreviewRect(cameraview,
                    roundView,
                    mat)
            }

            //4. 构建 RGBA数据进行人脸检测
            bitmap =
                Bitmap.createBitmap(previewRect!!.width, previewRect!!.height, Bitmap.Config.ARGB_8888)
            // saveMat is a submatrix of mat limited to previewRect, and bitmap was created at that
            // size so matToBitmap gets matching dimensions.
            saveMat = Mat(mat, previewRect)
            Utils.matToBitmap(saveMat, bitmap)

            //4.1 把图片转为256*256 的格式
            newMinImg = Bitmap.createScaledBitmap(bitmap!!, 256, 256, true)

            //4.2 转为base64
            var base64 = BitmapUtils.bitmapToBase64(newMinImg)
            var result = tensorflowUtils.runSession(base64, 5)

            //5. 判断返回的数据结果信息 (数据等于5个，分别是是否有人脸 人脸的坐标(x, y) 人脸的宽高(width, height))
            var results = result.split(",")
            LogUtil.d(TAG, "接收到的数据为: " + result)
            // Any count other than five values drops this frame.
            if (results.size != 5) {
                LogUtil.d(TAG, "返回数据格式不正确")
                return
            }

            //转浮点 虽然可能包含科学技术法，但是依然能转
            var datas = FloatArray(results.size)
            for (index in results.indices) {
                datas[index] = results[index].toFloat()
            }
            // A first value below 0.95 rejects the frame. Values strictly between 0.75 and 0.85
            // also collect the current crop, e.g. 0.80 uploads while 0.90 only shows the message.
            if (datas[0] < 0.95) {
                LogUtil.d(TAG, "未发现人脸")

                roundView.msg = "未检测到人脸"

                //可能需要重新收集黑名单
                if (datas[0] < 0.85 && datas[0] > 0.75) {
                    upBadImgFile(mat)
                }
                return
            }

            //判断脸部宽高，一般是手机过远
            if (datas[3] < 0.5 && datas[4] < 0.5) {
                // Width and height are fractions of the crop. Both under 0.5 asks the user to move
                // closer and either over 0.7 asks them to move away, so 0.6 × 0.4 passes, 0.4 ×
                // 0.4 asks for closer and 0.75 × 0.5 asks for farther.
                LogUtil.d(TAG, "脸部占比不够")
                roundView.msg = "请靠近一点"
                return
            }

            //手机过近
            if (datas[3] > 0.7 || datas[4] > 0.7) {
                LogUtil.d(TAG, "太靠前了")
                roundView.msg = "请远离一点"
                return
            }
            //这里已经确认检测到了人脸，转入口腔检测
            isChackMouth = true
            // The flags switch to the mouth stage here; finally clears both regardless of how the
            // run ends.
            isChackFace = false

            //6. 关闭人脸检测模型，打开口腔检测模型
            val closeSession = tensorflowUtils.closeSession()
            roundView.msg = "请缓慢张嘴"
            modelPath = StringBuilder().append(externalCacheDir?.absolutePath)
                .append("${File.separator}face_keypoint.pb").toString()
            faceInit = tensorflowUtils.openSession(modelPath)

            LogUtil.d(TAG, "初始化脸部关键点模型地址: " + modelPath + "  结果为:" + faceInit +
                "  上个模型的关闭情况" + closeSession)
            // A nonzero openSession result ends this frame.
            if (faceInit != 0) {
                LogUtil.d(TAG, "脸部关键点模型初始化失败: " + faceInit)
                //模型加载失败，无法继续
                isChackMouth = false
                return
            }


            //6.1 截图口腔画面
            //x datas[1] y datas[2] width datas[3]  height datas[4]
            //x坐标
            var mouthLeftX = datas[1] * previewRect!!.width
            //y坐标
            var mouthLeftY = datas[2] * previewRect!!.height
            //宽
            var mouthWidth = datas[3] * previewRect!!.width
            //高
            var mouthHeight = datas[4] * previewRect!!.height

            // Box fractions are scaled to crop pixels, e.g. x 0.2 and width 0.6 on a
            // 500-pixel-wide crop span 100 to 400. A region ending past the crop's width or height
            // drops the frame before the Rect is built.
            if (mouthLeftX + mouthWidth > saveMat!!.width()
                || mouthLeftY + mouthHeight
                > saveMat!!.height()
            ) {
                LogUtil.d(TAG, "截取区域超出原图区域,认为这帧不合格")
                return
            }
            var rect = Rect(mouthLeftX.toInt(),
                mouthLeftY.toInt(),
                mouthWidth.toInt(),
                mouthHeight.toInt())

            mouthBitmap = Bitmap.createBitmap(mouthWidth.toInt()
                ,
                mouthHeight.toInt(), Bitmap.Config.ARGB_8888)
            // mouthMat is a submatrix of saveMat, released right after conversion; the region is
            // then scaled to 128×128 for the keypoint model.
            val mouthMat = Mat(saveMat, rect)
            Utils.matToBitmap(mouthMat, mouthBitmap)
            mouthMat.release()
            mouthImg = Bitmap.createScaledBitmap(mouthBitmap!!, 128, 128, true)
            base64 = BitmapUtils.bitmapToBase64(mouthImg)

            //7. 获取关键点检测结果
            var runSession = tensorflowUtils.runSession(base64, 6)
            LogUtil.d(TAG, "脸部关键点结果: " + runSession)
            var splits = runSession.split(",")
            // Exactly 24 values are expected; anything else drops the frame.
            if (splits.size != 24) {
                LogUtil.d(TAG, "脸部关键点结果不符合: " + runSession)
                return
            }

            var anchors = FloatArray(splits.size)
            for (index in splits.indices) {
                anchors[index] = splits[index].toFloat()
            }

            //张嘴幅度比例
            var mouthOpenRatio = (anchors[19] - anchors[23]) / (anchors[20] - anchors[16])
            //是张开
            if (mouthOpenRatio > 0.47) {
                // Ratios above 0.47 count as open and below 0.45 as closed, while 0.45 to 0.47
                // counts as neither, and each frame adds at most one tally. The check passes at
                // two opens and one close, e.g. ratios 0.50, 0.40, 0.52 over three frames.
                mouthOpen++
            }
            //是闭上
            if (mouthOpenRatio < 0.45) {
                mouthClose++
            }
            LogUtil.d(TAG,
                "嘴巴张开幅度为: " + mouthOpenRatio + "  张开次数为: " + mouthOpen + "  闭嘴次数为:" + mouthClose)
            //8. 判断次数满足
            if (mouthOpen >= 2 && mouthClose >= 1) {
                // The crop is copied because bitmap is recycled in finally as soon as this run
                // ends.
                cameraview.disableView()
                val clonBitmip = bitmap!!.copy(Bitmap.Config.ARGB_8888, true)
                verifySuccess(clonBitmip)
            }

            val endtime = System.currentTimeMillis()
            val useTimes = (endtime - startTime) / 1000
            LogUtil.e(TAG,
                "本次运行耗时: $useTimes 秒 " + (endtime - startTime) + " 毫秒")


        } finally {
            // Runs after early returns too. mat is the rotated copy submitted from onCameraFrame
            // and is released here, not by its sender.
            mouthImg?.recycle()
            mouthImg = null

            mouthBitmap?.recycle()
            mouthBitmap = null

            newMinImg?.recycle()
            newMinImg = null

            bitmap?.recycle()
            bitmap = null

            saveMat?.release()
            saveMat = null
            mat.release()

            tensorflowUtils.closeSession()

            LogUtil.d(TAG, "页面finally代码块")

            // Clearing both flags reopens the frame gate in onCameraFrame.
            isChackFace = false
            isChackMouth = false

            LogUtil.d(TAG, "资源释放完毕")
        }

    }

    //有可用的照片，保存后上传到对应的目录
    private fun upBadImgFile(mat: Mat) {
        //同一时间只收集一张图片
        if (collectNumber < 1) {
            // collectNumber becomes 1 before the upload. A failed upload brings it back to 0,
            // clamped at zero, while a successful one leaves it at 1 so later calls return early.
            collectNumber++
        } else {
            return
        }
        // Saves bitmap, the current face crop, under the fixed name face_bad.jpg, which each
        // collection overwrites, and then uploads that file with the "living" argument.
        val saveFile = BitmapUtils.saveFile(bitmap, "face_bad.jpg")

        AliOssUtils.upImgOssFile(File(saveFile), "living") {
            if (!it) {
                collectNumber--
                collectNumber = if (collectNumber < 0) 0 else collectNumber
            }
        }
    }


}
