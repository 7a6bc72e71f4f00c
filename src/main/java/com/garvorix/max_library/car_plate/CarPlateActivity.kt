/*
 * Runs a camera screen that finds a car licence plate in the live OpenCV preview and reads its
 * text with two TensorFlow models, loaded one after the other into a single session. Frames from
 * matCallback are rotated when the screen is in portrait. Once the detection model is loaded, a
 * frame goes to runMode on a disk executor after ten frames have passed since the previous run
 * ended, and isTextRun allows only one run at a time. runMode crops a fixed central rectangle,
 * checks the detected corners, flattens the plate, swaps to the OCR model and checks the decoded
 * text against a plate regex before handing it to the presenter. The capture button instead saves
 * the crop and sends its path to the presenter, and results reach GarvoRixMax.carPlateLinstener
 * through succerData or the manual-entry dialog.
 */
package com.garvorix.max_library.car_plate

import android.Manifest
import android.content.res.Configuration
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.dorravan.tf.TensorflowUtils
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.carverify.OcRequestDataBean
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.AliOssUtils
import com.garvorix.max_library.util.AnimationUtils
import com.garvorix.max_library.util.AppExecutors
import com.garvorix.max_library.util.BitmapUtils
import com.garvorix.max_library.util.GetJsonDataUtils
import com.garvorix.max_library.util.HttpClientUtils
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.PermissionsUtils
import com.garvorix.max_library.view.RectView
import com.garvorix.max_library.view.dialog.MsgShargooDialog
import java.io.File
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt
import org.json.JSONObject
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.CameraBridgeViewBase
import org.opencv.android.JavaCameraView
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Rect
import org.opencv.core.Size

class CarPlateActivity : BaseActivity<PCarpPlateActivity>() {


    val TAG = "CarPlateActivity"

    /**
     * Path of the last saved plate crop, set by imgJumpNext or by a runMode pass that gets to OCR,
     * and sent as img by succerData.
     */
    private var plateImagePath = ""
    /**
     * Set to true on the executor thread once the detection model opens; until then onCameraFrame
     * starts no model run.
     */
    var modeIsDone = false
    private var modelCode = ""


    private var startScanAnimation: Animation? = null


    override fun getLayoutId(): Int = R.layout.activity_carp_plate

    override fun newP() = PCarpPlateActivity()


    /**
     * Camera listener setup and OpenCV loading start before the model is copied and loaded, so
     * early frames are only shown and released while modeIsDone is still false.
     */
    override fun initData(savedInstanceState: Bundle?) {

        initCameraView()

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_capat).setOnClickListener {
            // Read and cleared by the next camera frame, which saves the crop and stops the
            // preview instead of running the model.
            downCapture = true

        }

        findViewById<ImageView>(R.id.iv_flash).setOnClickListener { openFlash() }
        findViewById<TextView>(R.id.tv_flash).setOnClickListener { openFlash() }

        findViewById<ImageView>(R.id.iv_capt).setOnClickListener {
            // Manual entry: confirming reports {"type":"2"} to the listener with no plate data and
            // closes the screen.
            MsgShargooDialog.MsgBuild(this).setCancelable_2(true).setTitle_2("确定手动输入?")
                    .setCancelListener("取消") {
                        it.dismiss()
                    }
                    .setYesListener("确定") {
                        it.dismiss()
                        val jsonObject = JSONObject()
                        jsonObject.put("type", "2")
                        GarvoRixMax.carPlateLinstener?.onSuccess(jsonObject.toString())
                        finish()
                    }
                    .show()
        }




        // modelPath below looks for license.pb in externalCacheDir, and runMode later opens
        // license_ocr.pb from the same directory.
        GetJsonDataUtils.copyAsstesToSD(this, "license.pb", "license.pb")
        GetJsonDataUtils.copyAsstesToSD(this, "license_ocr.pb", "license_ocr.pb")

//        特征模型
        var file = externalCacheDir

        var modelPath = file?.absolutePath + "/" + "license.pb"
        modelHaveDone(modelPath, "1")


        val scanLine = findViewById<ImageView>(R.id.iv_scan_line)

        startScanAnimation = AnimationUtils.startScanAnimation(scanLine, 1500)


    }

    /**
     * Only the flash icon and label are reset to the off look here.
     */
    override fun onPause() {
        super.onPause()

        findViewById<ImageView>(R.id.iv_flash).setImageResource(R.mipmap.shargoo_close_flash)
        findViewById<TextView>(R.id.tv_flash).setTextColor(resources.getColor(R.color.garvorix_white))
    }

    /**
     * Closes whichever session is open at that moment, detection or OCR, then releases the camera
     * and stops the scan animation.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::tensorflowUtils.isInitialized) {
            var closeSession = tensorflowUtils.closeSession()
            LogUtil.d(TAG, "关闭模型$closeSession")
        }
        LogUtil.e(TAG, "页面销毁")
        findViewById<JavaCameraView>(R.id.camera).releaseCamera()

        startScanAnimation?.cancel()
    }


    /**
     * 将模型进行初始化保存为全局变量后续直接使用无需转发
     */
    fun modelHaveDone(path: String?, code: String) {


        if (!path.isNullOrEmpty()) {

            Log.i(TAG, "模型已经就绪，模型路径：$path")

            // Loading runs on the disk executor, and the TensorflowUtils created here is the same
            // instance runMode and onDestroy use later.
            AppExecutors.getInstance().diskIO().execute {


                modelCode = code

                LogUtil.i(TAG, "开始加载模型～")
                val start = System.currentTimeMillis()
                if (!this::tensorflowUtils.isInitialized) {
                    tensorflowUtils = TensorflowUtils()
                }
                val i = tensorflowUtils.openSession(path)
                LogUtil.d(TAG, "模型文件初始化结果为: $i")
                // Only results 0 and 1 count as loaded; any other code leaves modeIsDone false, so
                // onCameraFrame never starts a run.
                if (i == 0 || i == 1) {
                    LogUtil.d(TAG, "模型文件加载成功")
                    //加载模型文件成功
                    modeIsDone = true

                }

                val end = System.currentTimeMillis()

                // (end - start) / 1000 is integer division, so a 900 ms load logs 0s.
                LogUtil.i(TAG, "加载模型结束～,耗时" + (end - start) / 1000 + 's')
            }
        }
    }


    /**
     * Crop rectangle for the on-screen guide, computed from the first frame processed and reused
     * for every later frame; plateBitmap is created with its size.
     */
    lateinit var minRect: Rect
    lateinit var plateBitmap: Bitmap

    /**
     * 视频流加载
     */
    fun initCameraView() {
        // matCallback is attached now, but frames only arrive after initLoadOpenCV enables the
        // view.
        findViewById<JavaCameraView>(R.id.camera).setCvCameraViewListener(matCallback)
        initLoadOpenCV()

    }


    /**
     * 图片传递到下一页
     */
    fun imgJumpNext(mat: Mat) {
        // minRect and plateBitmap must already be set, which the capture branch of onCameraFrame
        // makes sure of. This path stops the preview and lets the presenter read the plate from
        // the saved crop; no model runs here.
        val mat1 = Mat(mat, minRect)
        Utils.matToBitmap(mat1, plateBitmap)
        val path = BitmapUtils.saveFile(plateBitmap, "car_plate_${System.currentTimeMillis()}.jpg")
        plateImagePath = path
        findViewById<JavaCameraView>(R.id.camera).disableView()
        p.getPlateData(plateImagePath)
    }

    /**
     * Frames counted since the last model run ended; the run task resets it to 0.
     */
    private var frame_index = 0
    private lateinit var tensorflowUtils: TensorflowUtils
    /**
     * True while a runMode call is in flight, so onCameraFrame starts no second run.
     */
    var isTextRun = false

    /**
     * 运行我的模型
     */
    fun runMode(mat: Mat) {

        if (!this::minRect.isInitialized) {
            minRect = BitmapUtils.getCenterPreviewRect(
                    findViewById<JavaCameraView>(R.id.camera),
                    findViewById<RectView>(R.id.iv_round), mat)
            plateBitmap = Bitmap.createBitmap(
                    minRect.width,
                    minRect.height, Bitmap.Config.ARGB_8888)
        }

        val newMat = Mat(mat, minRect)


        Utils.matToBitmap(newMat, plateBitmap)

        // The detection model receives the crop scaled to 192×64 and base64 encoded.
        val newMinImg = Bitmap.createScaledBitmap(plateBitmap, 192, 64, true)
        val base64 = BitmapUtils.bitmapToBase64(newMinImg)

        val result = tensorflowUtils.runSession(base64, 2)
        // A usable result has nine values: four normalised corners at indices 0–7 (x,y pairs for
        // top-left, top-right, bottom-right and bottom-left, as the range checks below require)
        // and a score at index 8.
        val split = result.split(",")

        Log.d(TAG, "结果为: $result")

        if (split.size != 9) {
            LogUtil.d(TAG, "图片不符合要求")
            return
        }

        //判断文字框分值
        if (split[8].toFloat() < 0.95) {
            LogUtil.d(TAG, "图片不是车牌")
            //分值介于0.75与0.95之间时上传样本
            if (split[8].toFloat() < 0.95 && split[8].toFloat() > 0.75) {
                // Scores strictly between 0.75 and 0.95 are kept as samples: 0.8 is uploaded, 0.7
                // is only rejected, and 0.96 never reaches this branch.
                upBadImgFile(mat)
            }
            return
        }

        //自定义前置判断无意义的图形
        if (split[2].toFloat() - split[0].toFloat() < 0.2) {
            // The top edge (x1 − x0) or the bottom edge (x2 − x3) is narrower than 0.2 of the crop
            // width.
            LogUtil.d(TAG, "图片占比不够")
            return
        } else if (split[4].toFloat() - split[6].toFloat() < 0.2) {
            LogUtil.d(TAG, "图片占比不够")
            return
        } else {

            // The values are parsed once into floats for the range, length and angle checks below.
            val xy_data = FloatArray(split.size)
            for (i in xy_data.indices) {
                xy_data[i] = split[i].toFloat()
            }


            // Each corner must lie in its own band, the top and bottom edges must each be longer
            // than 0.15, and the right edge divided by the top edge, then by 3, must lie between
            // 0.17 and 0.4. Example: corners (0.2,0.3), (0.8,0.3), (0.8,0.7), (0.2,0.7) give top
            // and bottom edges of 0.6 and a right edge of 0.4, and 0.4 / 0.6 / 3 ≈ 0.22, so the
            // frame passes.
            if (xy_data[0] > 0.1 && xy_data[1] > 0.1 && xy_data[0] < 0.6 && xy_data[1] < 0.5
                    && xy_data[2] > 0.4 && xy_data[3] > 0.1 && xy_data[2] < 0.9 && xy_data[3] < 0.5
                    && xy_data[4] > 0.4 && xy_data[5] > 0.5 && xy_data[4] < 0.9 && xy_data[5] < 0.9
                    && xy_data[6] > 0.1 && xy_data[7] > 0.5 && xy_data[6] < 0.6 && xy_data[7] < 0.9
                    && sqrt((xy_data[2] - xy_data[0]).toDouble().pow(2.0) + (xy_data[3] - xy_data[1]).toDouble().pow(2.0)) > 0.15
                    && sqrt((xy_data[5] - xy_data[7]).toDouble().pow(2.0) + (xy_data[4] - xy_data[6]).toDouble().pow(2.0)) > 0.15

                    && sqrt((xy_data[3] - xy_data[5]).toDouble().pow(2.0) + (xy_data[2] - xy_data[4]).toDouble().pow(2.0))
                    / sqrt((xy_data[2] - xy_data[0]).toDouble().pow(2.0) + (xy_data[3] - xy_data[1]).toDouble().pow(2.0)) / 3 < 0.4
                    && sqrt((xy_data[3] - xy_data[5]).toDouble().pow(2.0) + (xy_data[2] - xy_data[4]).toDouble().pow(2.0))
                    / sqrt((xy_data[2] - xy_data[0]).toDouble().pow(2.0) + (xy_data[3] - xy_data[1]).toDouble().pow(2.0)) / 3 > 0.17
            ) {
                //图片符合要求
                LogUtil.d(TAG, "图片符合要求")

                // Upper limit for the tangent of the angle between two opposite edges.
                var k = 0.1051


                // Slopes of the top and bottom edges. |k1 − k2| / (1 + k1·k2) is the tangent of
                // the angle between them. Example: a top slope of 0.05 against 0 gives 0.05 and
                // passes, while 0.2 against 0 gives 0.2 and drops the frame.
                val topk1 = (xy_data[3] - xy_data[1]) / (xy_data[2] - xy_data[0])
                val topk2 = (xy_data[5] - xy_data[7]) / (xy_data[4] - xy_data[6])

                var tantop = abs((topk1 - topk2)) / (1 + topk1 * topk2)
                if (tantop > k) return


                // The same angle test applied to the left and right edges.
                val leftk1 = (xy_data[7] - xy_data[1]) / abs((xy_data[6] - xy_data[0]))
                val leftk2 = (xy_data[5] - xy_data[3]) / abs((xy_data[4] - xy_data[2]))
                var tantleft = abs((leftk2 - leftk1)) / (1 + leftk2 * leftk1)
                if (tantleft > k) return


                //停止预览
                findViewById<JavaCameraView>(R.id.camera).disableView()

                //四个端点坐标，透视变换校正车牌扭曲

                val width = newMat.width()
                val height = newMat.height()

                // Corners are scaled from normalised values to pixels of the cropped frame, in the
                // order top-left, top-right, bottom-right, bottom-left.
                val pts = ArrayList<Point>()

                pts.add(Point(width * xy_data[0].toDouble(), height * xy_data[1].toDouble()))
                pts.add(Point(width * xy_data[2].toDouble(), height * xy_data[3].toDouble()))
                pts.add(Point(width * xy_data[4].toDouble(), height * xy_data[5].toDouble()))
                pts.add(Point(width * xy_data[6].toDouble(), height * xy_data[7].toDouble()))

                // Warps the quadrilateral into a flat 128×32 image, which is then passed to the
                // OCR model.
                val matrResult = BitmapUtils.doPerspectiveTransform(pts, newMat, Size(128.0, 32.0))

                var width_r = matrResult.width()
                var height_r = matrResult.height()
                val ocrBitmap = Bitmap.createBitmap(width_r, height_r, Bitmap.Config.ARGB_8888)
                Utils.matToBitmap(matrResult, ocrBitmap)


                //关闭车牌检测模型


                tensorflowUtils.closeSession()
                // The single TensorflowUtils holds one session at a time. The detection session
                // closed above is replaced by the OCR model, and only a failed text check below
                // switches it back.
                var file = GarvoRixMax.application?.externalCacheDir
                var ocrModelPath = file?.absolutePath + "/license_ocr.pb"
                val openSession = tensorflowUtils.openSession(ocrModelPath)
                LogUtil.e(TAG, "最终的车牌内容模型开启结果-" + openSession)

                //使用ocr模型进行车牌识别
                val ocrbase64 = BitmapUtils.bitmapToBase64(ocrBitmap)
                val resultText = tensorflowUtils.runSession(ocrbase64, 9)
                LogUtil.e(TAG, "最终的车牌内容模型返回数据:$resultText")

                // The OCR result is a comma list of character indices. A run of the same index
                // collapses to one, and the index equal to the map size is dropped as a separator.
                // With 70 map entries, 12,12,70,12,5 becomes 12,12,5, so the separator lets a
                // character appear twice.
                val split_text = resultText.split(",")

                // The JSON maps each index string to its plate character.
                val json = GetJsonDataUtils.getJson("garvorix_pleant_text.json", this)
                val allPlateMap: HashMap<String, String> = Gson().fromJson(json, HashMap::class.java) as HashMap<String, String>
                var tem = ""
                var temList = ArrayList<String>()
                for (item in split_text) {

                    if (item != allPlateMap.size.toString() && tem != item) {
                        temList.add(item)
                    }
                    tem = item
                }
                var plateText = ""
                for (item in temList) {
                    plateText += allPlateMap[item]
                }

                LogUtil.e(TAG, "最终的车牌数据为：$plateText")


                // The saved image is the unwarped crop, and its path is what succerData later
                // reports as img.
                val mat1 = Mat(mat, minRect)
                Utils.matToBitmap(mat1, plateBitmap)
                val path = BitmapUtils.saveFile(plateBitmap, "car_plate_${System.currentTimeMillis()}.jpg")
                plateImagePath = path


                //车牌号格式校验
                val plateRegex = "([京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼]{1}(([A-HJ-Z]{1}[A-HJ-NP-Z0-9]{5})|([A-HJ-Z]{1}(([DF]{1}[A-HJ-NP-Z0-9]{1}[0-9]{4})|([0-9]{5}[DF]{1})))|([A-HJ-Z]{1}[A-D0-9]{1}[0-9]{3}警)))|([0-9]{6}使)|((([沪粤川云桂鄂陕蒙藏黑辽渝]{1}A)|鲁B|闽D|蒙E|蒙H)[0-9]{4}领)|(WJ[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼·•]{1}[0-9]{4}[TDSHBXJ0-9]{1})|([VKHBSLJNGCE]{1}[A-DJ-PR-TVY]{1}[0-9]{5})"
                val platePattern = Pattern.compile(plateRegex)

                // Only text that matches the plate regex goes on to the presenter.
                if (platePattern.matcher(plateText).matches()) {

                    val plateDataBean = PlateDataBean(plateText, "")
                    p.deductions(Gson().toJson(plateDataBean))

                } else {
                    // On a mismatch the detection model is reopened, and initLoadOpenCV enables
                    // the preview again, so scanning starts over.
                    tensorflowUtils.closeSession()

                    val parentPath = GarvoRixMax.application?.externalCacheDir?.absolutePath
                    val modelPath = parentPath + "/" + "license.pb"
                    tensorflowUtils.openSession(modelPath)

                    LogUtil.e(TAG, "车牌子数据不符合要求重新采集:$plateText")
                    initLoadOpenCV()

                }


                return
            }
        }


    }

    /**
     * The preview shows whatever each call returns, so src goes back unchanged. mVerticalMat, the
     * copy used for processing, is either released here or handed to a background task that
     * releases it.
     */
    private val matCallback = object : CameraBridgeViewBase.CvCameraViewListener2 {
        override fun onCameraViewStarted(width: Int, height: Int) {
            Log.i(TAG, "height:$height,width:$width")
        }

        override fun onCameraViewStopped() {
          Log.i(TAG , "stop")
        }

        override fun onCameraFrame(inputFrame: CameraBridgeViewBase.CvCameraViewFrame?): Mat {
            if (inputFrame != null) {
                val src = inputFrame.rgba()
                if (src != null) {

                    //旋转采集图片
                    var isVertical = false

                    val mVerticalMat = Mat()

                    if (this@CarPlateActivity.resources
                                    .configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        isVertical = true
                    }

                    if (isVertical) {
                        // Portrait frames are rotated 90° clockwise before detection, landscape
                        // frames are copied as they are. The frame returned for display is still src.
                        Core.rotate(src, mVerticalMat, Core.ROTATE_90_CLOCKWISE)
                    } else {
                        src.copyTo(mVerticalMat)
                    }
                    // A pending capture takes precedence over model runs. The flag is cleared
                    // first, so each tap captures one frame.
                    if (downCapture) {
                        downCapture = false
                        AppExecutors.getInstance().diskIO().execute {

                            // Same lazy setup as in runMode, because a capture can come before any
                            // model run has created minRect.
                            if (!this@CarPlateActivity::minRect.isInitialized) {
                                minRect = BitmapUtils.getCenterPreviewRect(
                                        findViewById<JavaCameraView>(R.id.camera),
                                        findViewById<RectView>(R.id.iv_round), mVerticalMat)
                                plateBitmap = Bitmap.createBitmap(
                                        minRect.width,
                                        minRect.height, Bitmap.Config.ARGB_8888)
                            }
                            imgJumpNext(mVerticalMat)
                            mVerticalMat.release()

                        }
                        return src
                    }



                    // A run starts when at least ten frames have been counted, the detection model
                    // is loaded and no run is in flight; frames that start nothing are released at
                    // once.
                    frame_index++
                    if (frame_index >= 10 && modeIsDone && !isTextRun) {
                        isTextRun = true
                        AppExecutors.getInstance().diskIO().execute {
                            try {
                                runMode(mVerticalMat)
                            } catch (e: Exception) {
                                // An exception in runMode is only logged, so the flags below are
                                // still reset.
                                Log.e("抛出一个错误", e.message)
                            }
                            mVerticalMat.release()
                            isTextRun = false
                            frame_index = 0
                        }
                        return src
                    }

                    mVerticalMat.release()
                    return src

                }
            }
            // A null frame, or a frame with null rgba, yields an empty Mat.
            return Mat()

        }

    }


    /**
     * Only SUCCESS is handled: it enables the camera view, which starts frames flowing to
     * matCallback. Other statuses do nothing here.
     */
    private var mLoaderCallback: BaseLoaderCallback = object : BaseLoaderCallback(this) {
        override fun onManagerConnected(status: Int) {
            when (status) {
                LoaderCallbackInterface.SUCCESS -> {
                    findViewById<JavaCameraView>(R.id.camera).setFocusable(true)
                    findViewById<JavaCameraView>(R.id.camera).setCameraPermissionGranted()
                    findViewById<JavaCameraView>(R.id.camera).enableView()
                    super.onManagerConnected(status)
                }
            }

        }
    }


    /**
     * Called on first start, after a rejected plate and on Retry. Camera and storage permissions
     * are requested first, and a denial closes the screen.
     */
    private fun initLoadOpenCV() {

        requestPermissionsBase(object : PermissionsUtils.IPermissionsResult {
            override fun passPermissons() {

                // When initDebug loads OpenCV, the callback is invoked directly. Otherwise loading
                // goes through initAsync and the same callback runs later.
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

    //上传数据
    fun upLoadHostory(succerJson: String) {

        // The request carries outside_no and the current time in milliseconds.
        val requestData = OcRequestDataBean(GarvoRixMax.outside_no, System.currentTimeMillis().toString())

        val reqData: String = Gson().toJson(requestData)

        Log.i("PCarInfo", "车牌记录reqData：$reqData")

        // Both success and failure of this post lead to succerData, so the listener gets the plate
        // result either way.
        val requestFile = HttpClientUtils().post(Api.API_BASE_URL_2 + "gauss/api/license_plate_ocr_sdk_v2.json").setHead("token", GarvoRixMax.token)
                .addParameter("serviceName", "license_plate_ocr_sdk_v2")
                .addParameter("platformNo", GarvoRixMax.platformNo)
                .addParameter("reqData", reqData).setCallBack(object : HttpClientUtils.OnRequestCallBack {
                    override fun onSuccess(json: String?) {
                        succerData(succerJson)
                    }

                    override fun onError(errorMsg: String?) {
                        succerData(succerJson)
                    }

                }).build()

        addNetCall(requestFile)


    }


    /**
     * -----------------------------------------
     * 捕获截图-上传文件优化-压缩采集率
     * -----------------------------------------
     */
    @Volatile
    var collectNumber: Int = 0

    /**
     * Written by the button handler and read by the camera frame callback, so reads and writes are
     * marked volatile.
     */
    @Volatile
    var downCapture = false

    private fun upBadImgFile(mat: Mat) {
        // collectNumber allows one sample upload: the first low-score frame raises it to 1 and
        // later ones return here. A failed upload brings it back from 1 to 0, so another sample
        // may be sent.
        if (collectNumber >= 1) return else collectNumber++

        val mat1 = Mat(mat, minRect)

        Utils.matToBitmap(mat1, plateBitmap)
        val badPath = BitmapUtils.saveFile(plateBitmap, "car_plate_bad.jpg")

        AliOssUtils.upImgOssFile(File(badPath), "plate") {
            if (!it) {
                collectNumber = if (collectNumber-- < 0) 0 else collectNumber
            }
        }

    }

    /**
     * 拼装数据返回给主模块
     */

    fun succerData(jsonData: String) {
        // On the UI thread, adds type "1" and the saved image path to the given JSON, passes it to
        // the listener and closes the screen. jsonData must parse as a JSON object, or the
        // JSONObject constructor throws.
        runOnUiThread {
            val jsonObject = JSONObject(jsonData)
                    .put("type", "1")
                    .put("img", plateImagePath)
            GarvoRixMax.carPlateLinstener?.onSuccess(jsonObject.toString())
            finish()
        }
    }

    fun onErrorData(errorcode: String, errorMsg: String) {

        // Cancel closes the screen; Retry restarts the camera and scanning through initLoadOpenCV.
        MsgShargooDialog.MsgBuild(this).setCancelable_2(false).setTitle_2(errorMsg)
                .setCancelListener("取消") {
                    it.dismiss()
                    finish()
                }
                .setYesListener("重试") {
                    it.dismiss()
                    initLoadOpenCV()
                }
                .show()

    }


    /**
     * 开灯&&关灯
     */
    fun openFlash(){

        // The flash is turned on only when the camera is open and its mode is exactly off. Every
        // other case, including no open camera, falls through to turning it off.
        if (findViewById<JavaCameraView>(R.id.camera).mCamera != null) {
            var mCamera =  findViewById<JavaCameraView>(R.id.camera).mCamera
            var mParameters = mCamera.getParameters()

            if (mParameters.flashMode == Camera.Parameters.FLASH_MODE_OFF) {
                //开启闪光灯
                findViewById<JavaCameraView>(R.id.camera).openFlash(true)
                findViewById<ImageView>(R.id.iv_flash).setImageResource(R.mipmap.shargoo_open_flash)
                findViewById<TextView>(R.id.tv_flash).setTextColor(resources.getColor(R.color.garvorix_title_blue))
                return
            }
        }

        //关闭闪光灯
        findViewById<JavaCameraView>(R.id.camera).openFlash(false)
        findViewById<ImageView>(R.id.iv_flash).setImageResource(R.mipmap.shargoo_close_flash)
        findViewById<TextView>(R.id.tv_flash).setTextColor(resources.getColor(R.color.garvorix_white))

    }

}
