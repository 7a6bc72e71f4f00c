/*
 * Guides the user through capturing both sides of an identity card from an OpenCV camera preview,
 * then sends the two crops for recognition and hands the merged result back as JSON. Every tenth
 * preview frame is copied, rotated and passed to runMode on a worker thread. runMode crops the
 * region under the on-screen frame, scores it with the TensorFlow session and stores a sharp front
 * image first, then a back image. The worker and UI threads coordinate through the volatile flags
 * isFace, isAnimatRunning, renxiangALL and guohuiAll. No frame is processed until modelHaveDone
 * has opened the session and set modeIsDone.
 */
package com.garvorix.max_library.idcard

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.dorravan.tf.TensorflowUtils
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.util.AliOssUtils
import com.garvorix.max_library.util.AppExecutors
import com.garvorix.max_library.util.BitmapUtils
import com.garvorix.max_library.util.DialogUtils
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.PermissionsUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_id_card.*
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.CameraBridgeViewBase
import org.opencv.android.JavaCameraView
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Rect

class IdCardActivity : BaseActivity<PIdCard>() {
    val TAG="IdCardActivity"
    /**
     * Counts preview frames since the last one sent to a worker; it also keeps counting while
     * frames are held back, so the first frame after the gate opens is sent at once.
     */
    var frame_index = 0//帧数
    /**
     * True while the front is expected; runMode sets it false after the front is stored, which
     * unlocks the back branch, and the retry button in succerData sets it true again.
     */
    @Volatile
    var isFace: Boolean = true//是否是正面
    var isFrontSuccer: Boolean = false//正面模型识别成功
    var isBackSuccer: Boolean = false//背面模型识别成功
    /**
     * Collects the front fields from the type "0" response and the back fields from the type "1"
     * response before it is serialized.
     */
    var currentData = DataBean()
    var renxiangBitmap: Bitmap? = null
    var guohuiBitmap: Bitmap? = null

    /**
     * Path of the saved front crop; empty means the front has not been captured yet, and a
     * non-empty value stops further front captures.
     */
    @Volatile
    var renxiangALL: String = ""
    @Volatile
    var guohuiAll: String = ""

    private var modelCode: String = ""

    /**
     * Set on the worker thread once openSession returns; onCameraFrame sends no frames to runMode
     * until it is true.
     */
    var modeIsDone = false
    lateinit var tensorflowUtils: TensorflowUtils

    override fun getLayoutId(): Int {
        return R.layout.activity_id_card
    }

    override fun newP(): PIdCard {
        return PIdCard()
    }

    override fun initData(savedInstanceState: Bundle?) {
        camera.setCvCameraViewListener(cvCameraViewListener)
        p.getModel("idcard_api_v3")
        iv_close.setOnClickListener {
            finish()
        }

        // The camera view is enabled only through initLoadOpenCV, after the permissions are
        // granted and OpenCV has loaded.
        initLoadOpenCV()
    }

    //相机预览回调
    private val cvCameraViewListener: CameraBridgeViewBase.CvCameraViewListener2 =
        object : CameraBridgeViewBase.CvCameraViewListener2 {
            override fun onCameraViewStarted(width: Int, height: Int) {
                Log.i(TAG,"height:$height,width:$width")
            }

            override fun onCameraViewStopped() {
                Log.i(TAG,"stop")
            }

            override fun onCameraFrame(inputFrame: CameraBridgeViewBase.CvCameraViewFrame?): Mat {
                frame_index++
                val mRgba = inputFrame?.rgba() ?: Mat()
                // For example, frames 1 to 9 only advance the counter, and frame 10 is sent if no
                // animation is running and the model is loaded.
                if (frame_index >= 10 && !isAnimatRunning && modeIsDone)  {
                    frame_index = 0
                    LogUtil.d(TAG,"相机数据回调")
                    // The frame is cloned here because the camera may reuse mRgba once this
                    // callback returns. The worker thread works on its own copy.
                    var frameCopy = mRgba.clone()
                    AppExecutors.getInstance().networkIO().execute {
                        var  correctMat =  Mat()
                        // The crop rectangles in runMode are computed against this rotated Mat, so
                        // both must use the same orientation.
                        Core.rotate(frameCopy, correctMat, Core.ROTATE_90_CLOCKWISE)
                        // The copy can be released here because the rotation wrote into
                        // correctMat; runMode copies the pixels it needs into bitmaps before
                        // correctMat is released.
                        frameCopy.release()

                        runMode(correctMat)
                        correctMat.release()
                    }
                }
                // The original frame is returned unchanged so the preview shows the live image.
                return mRgba
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        if (camera != null) {
            camera.disableView()
            camera.releaseCamera()
        }
        // tensorflowUtils is assigned only on the worker in modelHaveDone, so it may not exist if
        // the activity closes before a model arrives.
        if (this::tensorflowUtils.isInitialized){
            var closeSession = tensorflowUtils.closeSession()
            LogUtil.d(TAG,"释放模型资源"+closeSession)
        }
    }

    private val mLoaderCallback: BaseLoaderCallback = object : BaseLoaderCallback(this) {

        // Only SUCCESS enables the camera; any other status is ignored and the preview stays off.
        override fun onManagerConnected(status: Int) {
            when (status) {
                LoaderCallbackInterface.SUCCESS -> {
                    super.onManagerConnected(status)
                    camera.setFocusable(true)
                    camera.setCameraPermissionGranted()
                    camera.enableView()
                }
            }
        }
    }

    /**
     * 初始化加载OpenCV
     */
    private fun initLoadOpenCV() {
        requestPermissionsBase(object : PermissionsUtils.IPermissionsResult {
            override fun passPermissons() {
                Log.i(TAG, "开启预览")
                // initDebug returning true means OpenCV is already loaded, so the callback is
                // called directly instead of waiting on the async manager.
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
     * A null or empty path does nothing, so modeIsDone stays false and no frame is ever analysed.
     * Otherwise the session opens on a worker, and an existing TensorflowUtils instance is reused.
     */
    fun modelHaveDone(path: String?, code: String) {
        if (!path.isNullOrEmpty()) {
            AppExecutors.getInstance().networkIO().execute {
                LogUtil.d(TAG,"回调了加载模型子线程")
                modelCode = code
                LogUtil.i(TAG, "开始加载身份证模型～")
                val beginTime = System.currentTimeMillis()
                if (!this::tensorflowUtils.isInitialized){
                    tensorflowUtils = TensorflowUtils()
                }
                val openSession = tensorflowUtils.openSession(path)
                val endTime = System.currentTimeMillis()
                LogUtil.i(
                    TAG,
                    "加载模型结束～" + openSession + ",耗时" + (endTime - beginTime) / 1000 + 's' + code
                )
                modeIsDone = true

            }
            // Logged on the calling thread, usually before the worker has finished opening the
            // session.
            LogUtil.d(TAG,"回调了加载模型"+path)
        }
    }


    /**
     * rectidcard is the area under iv_round that goes to the model, and saveidcard is the area
     * under iv_round_alpha that is saved and uploaded; both are computed on the first frame and
     * again if either has a non-positive size.
     */
    lateinit var rectidcard: Rect
    lateinit var saveidcard: Rect
    fun runMode(dst: Mat) {

        if (!this::rectidcard.isInitialized  || !this::saveidcard.isInitialized  ||
            rectidcard.width <= 0 || rectidcard.height <= 0 || saveidcard.width <= 0 || saveidcard.height <= 0
        ) {
            rectidcard =
                BitmapUtils.getCenterPreviewRect(camera, iv_round, dst)
            saveidcard =
                BitmapUtils.getCenterPreviewRect(camera, iv_round_alpha, dst)
        }
        // A submat that shares pixels with dst, so dst must stay alive until matToBitmap has
        // copied it.
        val checkMat = Mat(dst, rectidcard)
        val rectidBitmap = Bitmap.createBitmap(
            rectidcard.width,
            rectidcard.height,
            Bitmap.Config.ARGB_8888
        )
        Utils.matToBitmap(checkMat, rectidBitmap)
        // The crop is scaled to 400 by 240, then base64-encoded and run with mode 0.
        val newMinImg = Bitmap.createScaledBitmap(
            rectidBitmap,
            400,
            240, true
        )
        val result = tensorflowUtils.runSession(BitmapUtils.bitmapToBase64(newMinImg), 0)
        LogUtil.d(TAG,"身份证返回的数据为:"+result)
        val split = result.split(",")
        // A valid result has 13 comma-separated numbers: five scores in fields 0 to 4, then the
        // eight values checked by checkBorder. Any other count skips the frame.
        if (split.size != 13){
            LogUtil.d(TAG,"返回数据长度不够认为数据不规范:$result")
            return
        }
        val subList = split.subList(0, 5)
        // toFloat throws NumberFormatException on a field that is not a number. lastIndexOf
        // returns the last field equal to the top score, so with scores 0.1,0,0,0.8,0.1 it returns
        // 3 and the front branch runs. Indices 0 to 2 do nothing.
        var maxBy = subList.maxByOrNull { it.toFloat() }
        LogUtil.d(TAG,"条件满足条件为:${subList}  $maxBy 第几位满足：${subList.lastIndexOf(maxBy)}")
        when (subList.lastIndexOf(maxBy)) {
            3 -> {//正面
                if (checkBorder(split, dst)){
                    // The front branch does not check isFace; only the empty path keeps a second
                    // front from being stored.
                    if (renxiangALL.isEmpty()){
                        var trueImg =  Bitmap.createBitmap(saveidcard.width, saveidcard.height, Bitmap.Config.ARGB_8888)
                        Utils.matToBitmap(Mat(dst, saveidcard), trueImg)
                        //在这里过滤模糊图片
                        if (BitmapUtils().checkImagVague(trueImg)) {
                            LogUtil.d(TAG,"图片模糊")
                            return
                        }
                        renxiangBitmap = trueImg
                        renxiangALL = BitmapUtils.saveFile(trueImg, "${System.currentTimeMillis()}_all.jpg")
                        LogUtil.d(TAG, "保存的值为正面:$split")
                        runOnUiThread {
                            //1、人像面切换动画
                            startAnimation(iv_id_fount)
                            //1.1 切换到国徽面
                            switchToGuohui()
                            //1.2 左上角显示人像面
                            iv_id_fount.setImageBitmap(trueImg)
                        }
                        // The worker sleeps so the front animation, which sets isAnimatRunning and
                        // holds back new frames, can play before isFace turns false and back
                        // detections are accepted.
                        Thread.sleep(2_000)
                        frame_index = 0
                        isFace = false

                    }
                }
            }
            4 -> {//反面
                // Back detections count only after the front has been stored.
                if (!isFace) {
                    if (checkBorder(split, dst)){
                        if (guohuiAll.isEmpty()){
                            var trueImg =  Bitmap.createBitmap(saveidcard.width, saveidcard.height, Bitmap.Config.ARGB_8888)
                            Utils.matToBitmap(Mat(dst, saveidcard), trueImg)
                            LogUtil.d(TAG, "保存的值为反面:$split")
                            //在这里过滤模糊图片
                            if (BitmapUtils().checkImagVague(trueImg)) {
                                LogUtil.d(TAG,"图片模糊")
                                return
                            }
                            guohuiBitmap = trueImg
                            guohuiAll = BitmapUtils.saveFile(trueImg, "${System.currentTimeMillis()}_all.jpg")
                            runOnUiThread {
                                //替换实景底位人像照片
                                iv_id_break.setImageBitmap(trueImg)
                                // Disabling the view stops further frames, so this is the last
                                // capture until a retry calls initLoadOpenCV again.
                                camera.disableView()
                            }
                            //延迟停留
                            Thread.sleep(500)
                            //两面都已保存时再识别
                            if (renxiangALL.isNotEmpty()) {
                                // Both bitmaps are saved again under timestamp names and sent as
                                // type "0" for the front and "1" for the back, the same type
                                // strings that succerData handles.
                                if (guohuiAll.isNotEmpty() && renxiangBitmap!=null && guohuiBitmap!=null){
                                    //调用api识别
                                    var frontPath = BitmapUtils.saveFile(
                                        renxiangBitmap!!,
                                        "${System.currentTimeMillis()}.jpg"
                                    )
                                    val backPath = BitmapUtils.saveFile(guohuiBitmap!!, "${System.currentTimeMillis()}.jpg")
                                    p.getCardMsg(frontPath, "0")
                                    p.getCardMsg(backPath, "1")
                                    showLoading()
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Passes only when fields 5, 8 and 9 exceed 0.1, field 6 lies between 0.1 and 0.9, and fields
     * 7, 10, 11 and 12 lie between 0.8 and 0.9. For example, a field 7 value of 0.95 fails the
     * check. On failure the frame is sent to upBadImgFile.
     */
    private fun checkBorder(dataList: List<String>, mat: Mat): Boolean {
        if (dataList[5].toFloat() > 0.1 && //左上角x大于0.1
            dataList[6].toFloat() > 0.1 &&  //左上角y大于0.1
            dataList[6].toFloat() < 0.9 && //左下角y小于0.9
            dataList[7].toFloat() > 0.8 &&  //id1.2y左上角大于0.8
            dataList[7].toFloat() < 0.9 &&//id2.1y左上角小于0.9
            dataList[8].toFloat() > 0.1 &&  //id2.2x左上角x大于0.1
            dataList[9].toFloat() > 0.1 &&  //id2.2y左上角x大于0.1
            dataList[10].toFloat() > 0.8 && //id2.1x左下角x大于0.8
            dataList[10].toFloat() < 0.9 && //id3.1x左下角x小于0.9
            dataList[11].toFloat() > 0.8 && //id3.1y左下角Y大于0.8
            dataList[11].toFloat() < 0.9 && //id3.2y左下角Y小于0.9
            dataList[12].toFloat() > 0.8&& //id3.2x左下角x大于0.8
            dataList[12].toFloat() < 0.9//id3.2x左下角x小于0.9
        ) {
            return true
        }else{
            upBadImgFile(mat)
        }
        return false
    }

    /**
     * 失败的图片 最多两张 其他的检查
     */
    @Volatile
    var collectNumberFront = 0
    @Volatile
    var collectNumberBack = 0
    /**
     * Keeps at most one front sample and one back sample per activity instance; the counters are
     * not reset on retry. The side is chosen from isFace, the file names are fixed so each save
     * overwrites the last, and the file is uploaded under "idCard".
     */
    private fun upBadImgFile(mat: Mat){
        if (collectNumberFront >= 1 && collectNumberBack >= 1){
            return
        }
        //失败样本采集
        var trueImg =  Bitmap.createBitmap(saveidcard.width, saveidcard.height, Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(Mat(mat, saveidcard), trueImg)
        var fileAbsolutePath = ""
        if (isFace && collectNumberFront < 1){
            collectNumberFront ++
            fileAbsolutePath = BitmapUtils.saveFile(trueImg,"idcard_front.jpg")
        }else if (!isFace && collectNumberBack < 1){
            collectNumberBack++
            fileAbsolutePath = BitmapUtils.saveFile(trueImg,"idcard_back.jpg")
        }else{
            return
        }
        AliOssUtils.upImgOssFile(File(fileAbsolutePath),"idCard",{
            LogUtil.d(TAG,"负样本采集"+it)
        })
    }

    //切换显示水印
    fun switchToGuohui() {
        findViewById<ImageView>(R.id.iv_guohui).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_renxiang).visibility = View.GONE
        findViewById<TextView>(R.id.tv_msg_text).text ="请将身份证反面与边框对齐"
    }

    //请求回调
    fun succerData(res: IdCardResultBean, type: String) {
            // On a failed response, the retry button clears the captured paths and the front/back
            // flags and re-runs initLoadOpenCV to restart the preview. The model session and
            // modeIsDone are kept. Closing or cancelling the dialog finishes the activity.
            if (!res.success){
                stopLoading()
                var errorDialog = DialogUtils.showErrorDialog(context, 0, "身份证识别错误", res.message, "重新采集",
                    object : DialogUtils.OnClickListener {
                        override fun onLeftClick() {
                            renxiangALL = ""
                            guohuiAll = ""
                            isFace = true
                            isFrontSuccer = false
                            isBackSuccer = false
                            initLoadOpenCV()
                        }

                        override fun onGightClick() {
                        }
                        override fun onClose() {
                            finish()
                        }
                    })
                errorDialog.setOnCancelListener {
                    finish()
                }
                return
            }
        // An unknown type changes no fields. The result is delivered only when both sides have
        // succeeded, in either order.
        when (type) {
            "0" -> {
                isFrontSuccer = true
                currentData.id_no = res.data.id_no
                currentData.name = res.data.name
                currentData.address = res.data.address
                currentData.gender = res.data.gender
                currentData.race = res.data.race
                currentData.birth = res.data.birth
            }
            "1" -> {
                isBackSuccer = true
                currentData.valid_date = res.data.valid_date
                currentData.issued_by = res.data.issued_by
            }
        }
        Log.d(TAG, "成功了人面像为${isFrontSuccer}国徽像为:${isBackSuccer}")
        //都识别成功， 结束当前页面
        if (isFrontSuccer && isBackSuccer) {
            stopLoading()
            //结束当前页面。
            GarvoRixMax.idcard?.onSuccess(Gson().toJson(currentData))
            finish()
        }
    }


    var animatorSet: AnimatorSet? = null
    /**
     * Set by the animation listener; onCameraFrame sends no frames while it is true.
     */
    @Volatile
    var isAnimatRunning = false
    /**
     * 第一次识别成功后， 人像面xy变化。 + 位移 + 缩小
     */
    fun startAnimation(view: View) {
        animatorSet = AnimatorSet()
        val ty = ObjectAnimator.ofFloat(
            view,
            "translationY",
            -view.top.toFloat() + iv_round.top + iv_round.height / 2, 0f
        )
        val tx = ObjectAnimator.ofFloat(
            view,
            "translationX",
            -view.left.toFloat() + iv_round.left + iv_round.width / 2, 0f
        )
        val scy = ObjectAnimator.ofFloat(view, "scaleY", iv_round.height.toFloat() / view.height, 1f)
        val scx = ObjectAnimator.ofFloat(view, "scaleX", iv_round.width.toFloat() / view.width, 1f)
        animatorSet!!.playTogether(ty, tx, scx, scy)
        animatorSet!!.setDuration(1000)
        animatorSet!!.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                isAnimatRunning = true
            }
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                isAnimatRunning = false
            }
        })
        animatorSet!!.start()
    }
}
