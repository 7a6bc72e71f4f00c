/*
 * Runs a camera preview that looks for an invoice in the frames, crops it to a fixed preview
 * rectangle and hands the saved image to getP().getReceiptData. initData installs the frame
 * listener, starts OpenCV (which asks for permissions and then enables the preview) and asks
 * getP() for the "multiple_invoice" model. modelHaveDone opens the TensorFlow session, and only
 * after that does automatic detection run. Each frame either serves a manual capture or, every
 * tenth frame, runs detection on a background executor, which shows a hint until size and
 * confidence checks pass. succerData, succerCheckReceipt and errorCheckReceipt add imgPath to the
 * JSON result, pass it to GarvoRixMax.receiptLinstener and finish.
 */
package com.garvorix.max_library.receipt

import android.Manifest
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.view.View

import com.dorravan.tf.TensorflowUtils
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.util.AppExecutors
import com.garvorix.max_library.util.BitmapUtils
import com.garvorix.max_library.util.DialogUtils
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.MathUtils
import com.garvorix.max_library.util.PermissionsUtils
import com.garvorix.max_library.view.TextJavaCamerView

import jmvp.utils.ToastUtilsShargoo

import kotlinx.android.synthetic.main.activity_receipt_sacn.*

import org.json.JSONObject
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.CameraBridgeViewBase
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Rect

/**
 *  发票扫描
 */
class ReceiptSacnActivity :BaseActivity<PReceiptSacnActivity>(){
    val TAG ="ReceiptSacnActivity"
    var infoImagePath=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextJavaCamerView>(R.id.cameraview).setTextAngle(90)
        iv_close.setOnClickListener {
            finish()
        }
       ll_capt.setOnClickListener {
           isCapt=true
       }
        ll_flash.setOnClickListener {
            openFlash()
        }
        // The capture button stays hidden until the countdown started with 7f reports it has
        // finished, so manual capture is only possible after that.
        startDonwTime(7f) { time, isFinish -> if (isFinish) ll_capt.visibility = View.VISIBLE }

    }
    override fun getLayoutId(): Int {
        return  R.layout.activity_receipt_sacn
    }

    override fun onPause() {
        super.onPause()
        // Only the flash icon and label are reset to the off look here; the camera's flash mode is
        // not changed in this method.
        iv_flash.setImageResource(R.mipmap.shargoo_close_flash)
        tv_flash.setTextColor(resources.getColor(R.color.garvorix_white))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<TextJavaCamerView>(R.id.cameraview)!= null) {
            findViewById<TextJavaCamerView>(R.id.cameraview).disableView()
            findViewById<TextJavaCamerView>(R.id.cameraview).releaseCamera()
        }
        // The TensorFlow session is closed whether or not modelHaveDone ever opened it
        // successfully.
        tensorflowUtils.closeSession()
    }



    @Volatile
     var isCapt=false
     var tensorflowUtils = TensorflowUtils()
     /**
      * Counts frames since the last detection; it keeps counting while the model is loading, so
      * detection can start on the first frame after modeIsDone becomes true.
      */
     var frame_index: Int = 0
     private var modeIsDone = false
     var retryTimes = 0

     /**
      * Computed once from the first frame and then reused for every crop, so it assumes the
      * preview and frame size do not change afterwards.
      */
     var captRect: Rect?=null


    private var mLoaderCallback: BaseLoaderCallback = object : BaseLoaderCallback(this@ReceiptSacnActivity) {
        override fun onManagerConnected(status: Int) {
            // The preview is enabled only after the camera and storage permissions are granted.
            if (status == LoaderCallbackInterface.SUCCESS) {
                requestPermissionsBase(

                    object : PermissionsUtils.IPermissionsResult {
                        override fun passPermissons() {
                            Log.i(TAG, "开启预览")
                            findViewById<TextJavaCamerView>(R.id.cameraview).isFocusable = true
                            findViewById<TextJavaCamerView>(R.id.cameraview).setCameraPermissionGranted()
                            findViewById<TextJavaCamerView>(R.id.cameraview).enableView()
                        }

                        override fun forbitPermissons() {
                            this@ReceiptSacnActivity.finish()
                        }

                    }, arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                )
            }
            // The base class still receives every status, including the non-success ones that skip
            // the permission request above.
            super.onManagerConnected(status)
        }
    }
    /**
     * Runs on the UI thread. Return values 0 and 1 count as success. After a failure it retries
     * while retryTimes is below 3, so the fourth failure in a row (retryTimes already 3) shows a
     * toast and closes the screen.
     */
    fun modelHaveDone(path: String?) {
        runOnUiThread(Runnable {
            val initFlag = tensorflowUtils.openSession(path)
            LogUtil.d(TAG, "发票模型初始化结果"+initFlag)
            if (initFlag == 1 || initFlag==0)
                modeIsDone=true
        else {
                if (retryTimes >= 3) {
                    ToastUtilsShargoo.show(this@ReceiptSacnActivity, "模型初始化失败,请重试")
                    finish()
                } else {
                    retryTimes++
                    modelHaveDone(path)
                }
            }
        })
    }



    override fun newP(): PReceiptSacnActivity {
        return PReceiptSacnActivity()
    }

    override fun initData(savedInstanceState: Bundle?) {

        findViewById<TextJavaCamerView>(R.id.cameraview).setCvCameraViewListener(object :
            CameraBridgeViewBase.CvCameraViewListener2 {

            override fun onCameraViewStarted(width: Int, height: Int) {
                Log.i(TAG, "height:$height,width:$width")
            }

            override fun onCameraViewStopped() {
                Log.i(TAG, "stop")
            }

            // The original mat is returned for display; only the portrait-rotated copy correctMat
            // is cropped and analysed.
            override fun onCameraFrame(inputFrame: CameraBridgeViewBase.CvCameraViewFrame?): Mat {
                frame_index++
                val mat = inputFrame?.rgba() ?: return Mat()

                val correctMat = Mat()

                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

                    Core.rotate(mat, correctMat, Core.ROTATE_90_CLOCKWISE)
                }

                // The rectangle is derived from the view and the rotated frame, so crops line up
                // with what the user sees in the preview.
                if (captRect== null) {
                    captRect = BitmapUtils.getPreviewRect(findViewById<TextJavaCamerView>(R.id.cameraview),correctMat)
                }


                // A manual capture takes priority over detection. The background task becomes the
                // owner of correctMat and releases it; in the last branch it is released here so
                // the native memory is not leaked.
                if (isCapt){
                    isCapt=false
                    AppExecutors.getInstance().networkIO().execute { captRequestDate(correctMat) }
                }else if (modeIsDone&&frame_index >= 10) {
                    frame_index=0
                    AppExecutors.getInstance().networkIO().execute { imgJumpNext(correctMat) }
                }else {
                    correctMat.release()
                }
                return mat
            }
        })


        // OpenCV loading and the model download both start here; detection waits for modelHaveDone
        // to set modeIsDone.
        initLoadOpenCV()
        //下载模型
        getP().getModel("multiple_invoice")

    }
    /**
     * 拍照识别函数
     */
    fun  captRequestDate(mat: Mat){
        // Runs on the executor thread. Disabling the view first stops new frames from starting
        // another capture while this one is being saved and sent.
        findViewById<TextJavaCamerView>(R.id.cameraview).disableView()


        val bitmap_result = Bitmap.createBitmap(captRect!!.width, captRect!!.height, Bitmap.Config.ARGB_8888)
        // This crop is a view into mat, so both are released only after matToBitmap has copied the
        // pixels into the bitmap.
        val mat_temp_result=Mat(mat,captRect)
        Utils.matToBitmap(mat_temp_result,bitmap_result)
        mat_temp_result.release()
        mat.release()
        infoImagePath = BitmapUtils.saveFile(bitmap_result,System.currentTimeMillis().toString()+".jpg")

        getP().getReceiptData(infoImagePath)
    }
    /**
     * 图片检测模型跳转函数  用于直接跳转
     */
    private fun imgJumpNext(mat: Mat){
        // The bitmap has the full captRect size; the 300x390 copy below is used only as model
        // input, while all size checks and the saved file use this full-size bitmap.
        val bitmap_result = Bitmap.createBitmap(captRect!!.width, captRect!!.height, Bitmap.Config.ARGB_8888)
        val mat_temp_result=Mat(mat,captRect)
        Utils.matToBitmap(mat_temp_result,bitmap_result)
        mat_temp_result.release()
        mat.release()
        val  befor_capt_bitmap_resize=Bitmap.createScaledBitmap(bitmap_result, 300, 390, true)
        val multipleInvoiceBase64 = BitmapUtils.bitmapToBase64(befor_capt_bitmap_resize)
        val multipleInvoiceValue = tensorflowUtils.runSession(multipleInvoiceBase64, 8)

        LogUtil.d(TAG,"发票模型结果："+multipleInvoiceValue)
        val detList=multipleInvoiceValue!!.split(",")
        // Any result that does not split into exactly 9 values is ignored, and no hint is updated.
        if (detList.size != 9) return
        //detList[0]：发票置信度  detList[1..8]：四个角点的相对 x,y 坐标
        val x_delta = (detList[3].toFloat() - detList[1].toFloat())
        val y_delta = (detList[6].toFloat() - detList[2].toFloat())
        var max_delta_x = x_delta * bitmap_result.width
        var max_delta_y = y_delta * bitmap_result.height
        // Compares the box's pixel width with its pixel height, and this chooses which hint API is
        // used below: setMsgHorizontal when false, msg when true.
        val isVertical = max_delta_x > max_delta_y
        // 像素级物体大小系数
        val deltarea1 = MathUtils.pointToLineArea(
            detList[1].toFloat() * bitmap_result.width,
            detList[2].toFloat() * bitmap_result.height,
            detList[3].toFloat() * bitmap_result.width,
            detList[4].toFloat() * bitmap_result.height,
            detList[5].toFloat() * bitmap_result.width,
            detList[6].toFloat() * bitmap_result.height
        )
        val deltarea2 = MathUtils.pointToLineArea(
            detList[3].toFloat() * bitmap_result.width,
            detList[4].toFloat() * bitmap_result.height,
            detList[5].toFloat() * bitmap_result.width,
            detList[6].toFloat() * bitmap_result.height,
            detList[7].toFloat() * bitmap_result.width,
            detList[8].toFloat() * bitmap_result.height
        )

        // The two pointToLineArea values, taken over corners 1–3 and 2–4, are summed into one size
        // measure and compared with the bitmap area below.
        val deltarea=deltarea1+deltarea2

        if (!isVertical){
            ///横屏失败逻辑及文本提示
            //没有识别到发票区域
            if (detList[0].toFloat()<0.9){
                findViewById<TextJavaCamerView>(R.id.cameraview).setMsgHorizontal("未发现发票")
                return
            }
            if (detList[0].toFloat()<0.95){
                findViewById<TextJavaCamerView>(R.id.cameraview).setMsgHorizontal("请保持发票完整")
                return
            }
            //发票过大
            if ((max_delta_x * 1.5 > bitmap_result.width)||(max_delta_y * 1.2 > bitmap_result.height)){
                findViewById<TextJavaCamerView>(R.id.cameraview).setMsgHorizontal("请远离一些")
                return
            }
            //发票过小
            if (deltarea * 1.2 * 1.5< bitmap_result.width * bitmap_result.height *0.6){

                findViewById<TextJavaCamerView>(R.id.cameraview).setMsgHorizontal("请靠近一些")
                return
            }
            findViewById<TextJavaCamerView>(R.id.cameraview).setMsgHorizontal("完成")
        }else{
            //竖屏失败逻辑及文本提示
            //没有识别到发票区域
            if (detList[0].toFloat()<0.9){
                findViewById<TextJavaCamerView>(R.id.cameraview).msg = "未发现发票"
                return
            }
            if (detList[0].toFloat()<0.95){
                findViewById<TextJavaCamerView>(R.id.cameraview).msg = "请保持发票完整"
                return
            }
            //发票过大
            if ((max_delta_x * 1.2 > bitmap_result.width)||(max_delta_y * 1.5 > bitmap_result.height)){
                findViewById<TextJavaCamerView>(R.id.cameraview).msg = "请远离一些"
                return
            }
            //发票过小
            if (deltarea * 1.2 * 1.5< bitmap_result.width * bitmap_result.height * 0.3){

                findViewById<TextJavaCamerView>(R.id.cameraview).msg = "请靠近一些"
                return
            }
            findViewById<TextJavaCamerView>(R.id.cameraview).msg = "完成"
        }
        // This is reached only when every check has passed. The frame is saved, the preview is
        // stopped and the same request as a manual capture is sent.
        infoImagePath = BitmapUtils.saveFile(bitmap_result,System.currentTimeMillis().toString()+".jpg")
       findViewById<TextJavaCamerView>(R.id.cameraview).disableView()

        getP().getReceiptData(infoImagePath)
    }



    /**
     * If the bundled native libraries load, the callback is invoked directly with SUCCESS;
     * otherwise loading goes through the asynchronous loader with version string "3.4.11".
     */
    private fun initLoadOpenCV() {
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync("3.4.11", applicationContext, mLoaderCallback)
        } else {
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS)
        }
    }

    /**
     * Set only by succerData; succerCheckReceipt and errorCheckReceipt read it, so calling either
     * before succerData throws UninitializedPropertyAccessException.
     */
    lateinit var jsonData:JSONObject
    public fun succerData(json: String){
        jsonData=JSONObject(json)

        // Passing an empty string means no chaeck_receipt_state key is added, so the result is
        // reported and the screen closes straight away.
        succerCheckReceipt("")

    }

    public fun onErrorData(errorMsg:String){
        DialogUtils.showErrorDialog(this, 0, "失败", errorMsg,  "重试", object :
            DialogUtils.OnClickListener{
            override fun onLeftClick() {
                // The retry button runs the OpenCV start-up again, which requests permissions
                // again and re-enables the preview that was disabled before the request.
                initLoadOpenCV()
            }

            override fun onGightClick() {
            }

            override fun onClose() {
            }
        })
    }
    public fun succerCheckReceipt(json: String){
        if (json.isNotEmpty()) jsonData.put("chaeck_receipt_state",json)
        jsonData.put("imgPath",infoImagePath)
        // If no listener is registered, the result is dropped, but the activity still finishes.
        GarvoRixMax.receiptLinstener?.onSuccess(jsonData.toString())

        finish()
    }
    public fun errorCheckReceipt(){

        // A fixed failure text goes into the same JSON, and it is still delivered through
        // onSuccess.
        jsonData.put("chaeck_receipt_state","校验失败,服务器异常")
        jsonData.put("imgPath",infoImagePath)
        GarvoRixMax.receiptLinstener?.onSuccess(jsonData.toString())
        finish()
    }


    @SuppressLint("ResourceType")
    fun openFlash(){
        // The new state is the opposite of the current mode: only FLASH_MODE_OFF turns the flash
        // on. Any other mode, or no camera at all, leaves isOpen false, so the flash is turned off
        // and the icon shows off.
        var isOpen=false
        if (findViewById<TextJavaCamerView>(R.id.cameraview).mCamera!=null){
            val params = findViewById<TextJavaCamerView>(R.id.cameraview).mCamera.getParameters()

            isOpen= params.getFlashMode()==Camera.Parameters.FLASH_MODE_OFF

        }
        findViewById<TextJavaCamerView>(R.id.cameraview).openFlash(isOpen)
        if (isOpen){
            iv_flash.setImageResource(R.mipmap.shargoo_open_flash)
            tv_flash.setTextColor(resources.getColor(R.color.garvorix_title_blue))
        }else{
            iv_flash.setImageResource(R.mipmap.shargoo_close_flash)
            tv_flash.setTextColor(resources.getColor(R.color.garvorix_white))
        }
    }


}
