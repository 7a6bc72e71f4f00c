/*
 * Runs a camera scan screen that looks for a card in a fixed central region of the OpenCV preview
 * and classifies it with two TensorFlow models. After camera and storage permissions are granted,
 * OpenCV is loaded and the loader callback enables the camera view. frameListener then schedules
 * runMode on the disk IO executor, either on every tenth frame or on the frame after a capture
 * click. runMode checks detection confidence, the card's size and its corners, showing a hint on
 * the camera view when a check fails, then runs a type model and hands the saved crop to the
 * presenter or to onSuccerData. The volatile isRuning flag is shared by the camera thread and the
 * executor so that only one run proceeds at a time.
 */
package com.garvorix.max_library.driving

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
import com.garvorix.max_library.util.AliOssUtils
import com.garvorix.max_library.util.AnimationUtils
import com.garvorix.max_library.util.AppExecutors
import com.garvorix.max_library.util.BitmapUtils
import com.garvorix.max_library.util.DialogUtils
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.MathUtils
import com.garvorix.max_library.util.PermissionsUtils
import com.garvorix.max_library.view.TextJavaCamerView
import com.garvorix.max_library.view.dialog.FullExampleDialog
import java.io.File
import java.lang.ref.WeakReference
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.CameraBridgeViewBase
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Rect

class CarDrivingActivity : BaseActivity<PCarDrivingActivity>() {

    val TAG = "DrivingActivity"

    /**
     * Counts camera frames since the last automatic run. While a run is busy it keeps growing, so
     * the first frame after isRuning clears starts a new run at once.
     */
    var indexNumber = 0

    var startScanAnimation: Animation? = null
    /**
     * Set by the capture button on the UI thread and cleared by the frame callback, so each click
     * forces at most one extra run.
     */
    var isCapt = false
    /**
     * Crop region in the coordinates of the rotated frame. It is computed once, from the first
     * frame, and reused for every later frame.
     */
    var captRect: Rect? = null

    /**
     * Created lazily, either in modelHaveDone or on the first runMode call.
     */
    lateinit var tensorflowUtils: TensorflowUtils
    override fun getLayoutId() = R.layout.activity_driving
    override fun newP() = PCarDrivingActivity()
    override fun initData(savedInstanceState: Bundle?) {
        initLoadOpenCV()
        // The scan-line animation is kept so that onDestroy can cancel it.
        startScanAnimation = AnimationUtils.startScanAnimation(findViewById(R.id.iv_scan_line), 4000L)

        findViewById<Button>(R.id.btn_capt).setOnClickListener {
            isCapt = true
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_example).setOnClickListener {
            FullExampleDialog(context).setImg(R.drawable.garvorix_car_driving_ex).show()
        }
        // matCallback only weakly holds frameListener, but the frameListener field keeps it alive
        // for as long as the activity exists, so get() returns the listener here.
        findViewById<TextJavaCamerView>(R.id.cameraview).setCvCameraViewListener(matCallback.get())

        getP().getModel("vehicle_ocr")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops frame delivery so that no further runs are scheduled after the activity is
        // destroyed.
        findViewById<TextJavaCamerView>(R.id.cameraview)?.disableView()
        startScanAnimation?.cancel()
        LogUtil.e(TAG, "页面销毁")
    }

    /**
     * Camera frames start only through this chain: permissions, then OpenCV, then loaderCallback.
     * If permission is denied, the screen closes. onErrorMsg calls it again to retry.
     */
    private fun initLoadOpenCV() {
        requestPermissionsBase(object : PermissionsUtils.IPermissionsResult {
            override fun passPermissons() {
                //没有导入OpenCV的Manager接入
                if (!OpenCVLoader.initDebug()) {
                    // initDebug returns false when the native library is not bundled. In that case
                    // the library is loaded asynchronously through the manager, and the callback
                    // fires later. Otherwise the callback is invoked directly with SUCCESS.
                    OpenCVLoader.initAsync(
                        "3.4.11",
                        applicationContext,
                        mLoaderCallback.get()
                    )
                } else {
                    mLoaderCallback.get()?.onManagerConnected(LoaderCallbackInterface.SUCCESS)
                }
            }

            override fun forbitPermissons() {
                finish()
            }

        }, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
    }


    private val loaderCallback = object :
        BaseLoaderCallback(this) {
        override fun onManagerConnected(status: Int) {
            when (status) {
                LoaderCallbackInterface.SUCCESS -> {
                    Log.i(TAG, "开启预览")
                    // The camera view must be marked as permission-granted before enableView;
                    // after that, preview frames reach frameListener.
                    findViewById<TextJavaCamerView>(R.id.cameraview).isFocusable = true
                    findViewById<TextJavaCamerView>(R.id.cameraview).setCameraPermissionGranted()
                    findViewById<TextJavaCamerView>(R.id.cameraview).enableView()
                }
                else -> {

                }
            }
            // Every status, including SUCCESS, is also passed to the base class handling.
            super.onManagerConnected(status)
        }
    }
    /**
     * Weak wrapper around loaderCallback, which stays strongly held by its own field.
     */
    private var mLoaderCallback: WeakReference<BaseLoaderCallback> = WeakReference(loaderCallback)


    private val frameListener = object : CameraBridgeViewBase.CvCameraViewListener2 {
        override fun onCameraFrame(inputFrame: CameraBridgeViewBase.CvCameraViewFrame?): Mat {
            // Counted before the null check, so empty frames also move the automatic schedule
            // forward.
            indexNumber++
            inputFrame?.rgba()?.let { mrgba ->
                val mat = Mat()
                // Detection works on the rotated copy, while the unrotated mrgba is returned for
                // display. The copy is rotated only in portrait.
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Core.rotate(mrgba, mat, Core.ROTATE_90_CLOCKWISE)
                } else {
                    mrgba.copyTo(mat)
                }
                if (captRect == null)
                    // The region depends on the sizes of the two layout views and on the rotated
                    // mat, so a landscape first frame yields a landscape region.
                    captRect = BitmapUtils.getCenterPreviewRect(findViewById(R.id.cameraview), findViewById(R.id.ll_content), mat)
                // A capture click forces one run on the next frame, and the flag is cleared so
                // each click counts once. A frame goes to one run at most, which releases it;
                // otherwise it is released here.
                if (isCapt) {
                    isCapt = false
                    AppExecutors.getInstance().diskIO().execute {
                        // The check is repeated on the executor because two queued tasks could
                        // both pass the camera-thread check. The second one sees isRuning already
                        // set by the first.
                        if (!isRuning) {
                            runMode(mat)
                        }
                    }
                } else if (indexNumber >= 10 && !isRuning) {
                    indexNumber = 0
                    AppExecutors.getInstance().diskIO().execute {
                        if (!isRuning) {
                            runMode(mat)
                        }
                    }
                } else {
                    mat.release()
                }
                return mrgba
            }
            // When no frame is available, an empty Mat is returned for display.
            return Mat()

        }

        override fun onCameraViewStarted(width: Int, height: Int) {
            Log.i(TAG, "height:$height" + ",width:$width")
        }

        override fun onCameraViewStopped() {
            Log.i(TAG, "stop")
        }
    }
    val matCallback: WeakReference<CameraBridgeViewBase.CvCameraViewListener2> = WeakReference(frameListener)

    /**
     * Set at the start of runMode and cleared in its finally block. It is read from both the
     * camera thread and executor threads.
     */
    @Volatile
    var isRuning = false

    /**
     * Number of low-confidence images currently uploaded or in flight. upBadImgFile allows only
     * one.
     */
    @Volatile
    var collectNumber = 0

    /**
     * Opens the detection model file from the external cache directory on a background thread and
     * logs the result.
     */
    fun modelHaveDone() {
        AppExecutors.getInstance().diskIO().execute {
            if (!this::tensorflowUtils.isInitialized) {
                tensorflowUtils = TensorflowUtils()
            }
            val dbName = "${externalCacheDir?.absolutePath}${File.separator}vehicle_detect.pb"
            val openResult = tensorflowUtils.openSession(dbName)
            LogUtil.d("行驶证模型文件", "初始化结果为: $openResult  地址:${dbName}")
        }
    }

    /**
     * Must run off the UI thread, with captRect already set. Every return path, including the
     * early ones, passes through finally, which closes the session, clears isRuning and releases
     * mat. If tensorflowUtils was not yet created, this call only creates it and does no
     * detection.
     */
    fun runMode(mat: Mat) {
        try {
            isRuning = true
            if (!this::tensorflowUtils.isInitialized) {
                tensorflowUtils = TensorflowUtils()
                return
            }
            var vehicleDbName = "${externalCacheDir?.absolutePath}${File.separator}vehicle_detect.pb"
            // The session is reopened on every run because finally always closes it.
            val startResult = tensorflowUtils.openSession(vehicleDbName)
            LogUtil.d(TAG, "第一个模型(行驶证检测)加载结果为:$startResult")
            // A submat view of the captRect region; it shares pixel data with mat.
            val corMat = Mat(mat, captRect)
            val bmp = Bitmap.createBitmap(corMat.width(), corMat.height(), Bitmap.Config.ARGB_8888)
            Utils.matToBitmap(corMat, bmp)
            // Scaled to 400x280, the space in which the model's normalized coordinates are
            // converted back to pixels below.
            var createBitmap = Bitmap.createScaledBitmap(bmp, 400, 280, true)
            val bmpString = BitmapUtils.bitmapToBase64(createBitmap)
            var detectResult = tensorflowUtils.runSession(bmpString, 4)
            val split = detectResult.split(",")
            LogUtil.d(TAG, "第一个模型返回的数据为:,${split}")
            // Nine values are expected: a score at index 0, then four x,y pairs at indices 1–2,
            // 3–4, 5–6 and 7–8, each scaled by 400 for x and 280 for y.
            if (split.size != 9) {
                findViewById<TextJavaCamerView>(R.id.cameraview).msg = "未检测到证件"
                LogUtil.d(TAG, "返回数据长度不够认为图片不规范,或者错误")
                return
            }

            // Scores below 0.8 mean no card was found. Scores from 0.8 up to 0.99 ask the user to
            // hold still, and only those strictly between 0.8 and 0.9 also upload the frame. For
            // example, 0.85 both uploads and shows the hint, 0.95 only shows the hint, and exactly
            // 0.8 shows the hint without uploading. Only scores of at least 0.99 go on.
            if (split[0].toFloat() < 0.8) {
                findViewById<TextJavaCamerView>(R.id.cameraview).msg = "未发现证件"
                return
            }
            if (split[0].toFloat() < 0.99) {
                if (split[0].toFloat() < 0.9) {
                    if (split[0].toFloat() > 0.8) {
                        upBadImgFile(mat)
                    }
                }
                findViewById<TextJavaCamerView>(R.id.cameraview).msg = "请保持平稳"
                return
            }
            var area = MathUtils.pointToLineArea(
                split[1].toFloat() * 400,
                split[2].toFloat() * 280,
                split[5].toFloat() * 400,
                split[6].toFloat() * 280,
                split[7].toFloat() * 400,
                split[8].toFloat() * 280
            )
            area += MathUtils.pointToLineArea(
                split[1].toFloat() * 400,
                split[2].toFloat() * 280,
                split[3].toFloat() * 400,
                split[4].toFloat() * 280,
                split[7].toFloat() * 400,
                split[8].toFloat() * 280
            )
            // Dividing by 400*280 expresses the summed result relative to the crop's area. For
            // example, a sum of 67200 gives 0.6, which falls inside the accepted 0.55–0.8 window.
            area = area / (400 * 280)
            LogUtil.d(TAG, "面积为$area")
            //面积超出
            if (area > 0.8) {
                LogUtil.e(TAG, "图片面积占比不足$area")
                findViewById<TextJavaCamerView>(R.id.cameraview).msg = "请远离一点"
                return
            }
            //面积太小
            if (area < 0.55) {
                LogUtil.e(TAG, "图片面积占比不足$area")
                findViewById<TextJavaCamerView>(R.id.cameraview).msg = "请靠近一点"
                return
            }
            // Each point must keep a margin from the edge it is tested against: 20 px from the
            // left or right, and 10 px from the top or bottom. For example, a first x of 0.04
            // gives 16 px, which is below 20, so the frame is rejected.
            if (split[1].toFloat() * 400 < 20 ||
                split[3].toFloat() * 400 > 380 ||
                split[5].toFloat() * 400 < 20 ||
                split[7].toFloat() * 400 > 380 ||
                split[2].toFloat() * 280 < 10 ||
                split[4].toFloat() * 280 < 10 ||
                split[6].toFloat() * 280 > 270 ||
                split[8].toFloat() * 280 > 270
            ) {
                LogUtil.e(TAG, "图片不完整有缺角")
                findViewById<TextJavaCamerView>(R.id.cameraview).msg = "请将行驶证全部放入框内"
                return
            }
            // The detection session is closed before the type model is opened on the same
            // instance, and the same encoded image is passed to it.
            var closeResult = tensorflowUtils.closeSession()
            var vehicleWhichName = "${externalCacheDir?.absolutePath}${File.separator}vehicle_which.pb"
            val openSession = tensorflowUtils.openSession(vehicleWhichName)
            LogUtil.d(TAG, "第二个模型(类型检测)开启结果为 ${openSession} 面积为:$area 第一个模型关闭结果为 $closeResult")
            var typeResult = tensorflowUtils.runSession(bmpString, 7)
            LogUtil.d(TAG, "第二个模型运行结果为 ${typeResult}")
            var split2 = typeResult.split(",")
            // Any result that does not contain exactly four scores ends the run silently, with no
            // hint shown.
            if (split2.size != 4)
                return
            var maxIndex = -1
            // Picks the first index whose score is above 0.999. If none qualifies, the type is
            // shown as unknown.
            for (i in 0 until split2.size) {
                if (split2[i].toFloat() > 0.999) {
                    maxIndex = i
                    break
                }
            }
            if (maxIndex == -1) {
                findViewById<TextJavaCamerView>(R.id.cameraview).msg = "未知类型"
                return
            }
            // Preview stops here because a result is about to be delivered.
            findViewById<TextJavaCamerView>(R.id.cameraview).disableView()
            // The saved image is cut using a different container view than the one used for
            // detection, so its region can differ from captRect.
            var cuRect = BitmapUtils.getCenterPreviewRect(findViewById(R.id.cameraview), findViewById(R.id.ll_content_aplea), mat)
            var curMat = Mat(mat, cuRect)
            val bmpnew = Bitmap.createBitmap(curMat.width(), curMat.height(), Bitmap.Config.ARGB_8888)
            Utils.matToBitmap(curMat, bmpnew)
            var saveFile = BitmapUtils.saveFile(bmpnew, System.currentTimeMillis().toString() + ".jpg")
            var type = ""
            // Indexes 0 and 1 send the file and a type string to the presenter. Indexes 2 and 3
            // build JSON with the file path and deliver it on the UI thread, which closes the
            // screen. In every case finally still runs after return.
            when (maxIndex) {
                0 -> {
                    type = "face"
                }
                1 -> {
                    type = "back"
                }
                2 -> {
                    type = "车子"
                    var carJson = "{\"config_str\":\"车子\",\"imgPath\":\"${saveFile}\"}"
                    runOnUiThread {
                        onSuccerData(carJson)
                    }
                    return
                }
                3 -> {
                    type = "白面"
                    var carJson = "{\"config_str\":\"白面\",\"imgPath\":\"${saveFile}\"}"
                    runOnUiThread {
                        onSuccerData(carJson)
                    }
                    return
                }
            }
            getP().getDrivingCar(saveFile, type)
        } finally {
            tensorflowUtils.closeSession()
            isRuning = false
            mat.release()
        }
    }

    /**
     * Saves the centre crop under a fixed file name and uploads it.
     */
    private fun upBadImgFile(mat: Mat) {
        // only one bad image is uploaded at a time
        if (collectNumber >= 1) {
            return
        }
        collectNumber++
        var cuRect = BitmapUtils.getCenterPreviewRect(findViewById(R.id.cameraview), findViewById(R.id.ll_content_aplea), mat)
        var curMat = Mat(mat, cuRect)
        val bmpnew = Bitmap.createBitmap(curMat.width(), curMat.height(), Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(curMat, bmpnew)
        var path = BitmapUtils.saveFile(bmpnew, "car_driving_bad.jpg")
        AliOssUtils.upImgOssFile(File(path), "carDriving") {
            if (!it) {
                // On a failed upload, the postfix decrement compares the old value and lowers the
                // field. For example, 1 is not below 0, so the field keeps its decremented value
                // of 0, which allows a later upload. After a success it stays at 1, so no more
                // uploads happen for the life of the activity.
                collectNumber = if (collectNumber-- < 0) 0 else collectNumber
            }
        }
    }

    fun onSuccerData(jsonData: String) {
        // The result goes to the static carDriving listener if one is set, and the screen closes
        // either way.
        GarvoRixMax.carDriving?.onSuccess(jsonData)
        finish()
    }

    fun onErrorMsg(errorString: String) {
        // The left button and the close action finish the screen. The right button retries from
        // the permission and OpenCV setup, which enables the camera view again.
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
