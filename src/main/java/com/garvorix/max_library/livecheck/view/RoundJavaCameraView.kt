/*
 * Shows the OpenCV camera preview clipped, on API 21 and up, to a rounded outline whose corner
 * radius is half the width from the measure spec, so a square view appears as a circle. Over the
 * preview it paints a hint bar with text and an optional face rectangle. onMeasure sets radius,
 * which the outline provider and the hint bar width read when they run. surfaceCreated turns
 * drawing back on so onDraw runs, and setFaceRECTDate stores a rectangle and schedules a redraw.
 */
package com.garvorix.max_library.livecheck.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.SurfaceHolder
import android.view.View
import android.view.View.MeasureSpec.getSize
import android.view.ViewOutlineProvider
import org.opencv.android.JavaCameraView

class RoundJavaCameraView(context: Context?, attrs: AttributeSet?) : JavaCameraView(context, attrs) {

    /**
     * Zero until the first measure, so before then the outline is a plain rectangle.
     */
    var radius = 0f
    val paint = Paint()
    val TAG = "RoundJavaCameraView"

    val textPaint = Paint()
    var msg = "" //提示信息
    /**
     * Only set by setFaceRECTDate and never cleared here, so once set it stays drawn.
     */
    var faceRect: Rect? = null //人脸范围框

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上才支持圆角裁剪
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // With radius at half the width, a 400x400 view gets corners of 200 and clips
                    // to a full circle.
                    val rect = Rect(0, 0, view.measuredWidth, view.measuredHeight)
                    outline.setRoundRect(rect, radius)
                    clipToOutline = true
                }
            }
        }
        paint.color = Color.parseColor("#CC575757")
        paint.style = Paint.Style.FILL

        //文字提示
        textPaint.color = Color.parseColor("#FEFEFE")
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, resources.displayMetrics) //设置默认字体大小
        textPaint.textAlign = Paint.Align.CENTER
    }

    /**
     * Keeps the caller's Rect reference rather than a copy; postInvalidate lets this be called
     * from a non-UI thread.
     */
    fun setFaceRECTDate(faceRect: Rect) {
        this.faceRect = faceRect
        postInvalidate() //重绘
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Taken from the spec size, so a 600px exact width gives a radius of 300.
        radius = getSize(widthMeasureSpec) / 2f

    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        super.surfaceCreated(holder)
        //允许自定义View重写onDraw方法。
        //默认情况下，SurfaceView会被设置为不执行onDraw
        //我们改这个标志为false，就是告诉Android framework这个view需要执行onDraw方法。
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        //背景
        if (msg.isNotBlank()) {
            canvas?.apply {
                // The bar spans x from 0 to twice radius, which is the measured width, and is 38dp
                // tall.
                drawRect(
                    0f,
                    0f,
                    radius * 2f,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        38f,
                        resources.displayMetrics
                    ), paint
                )
            }
            canvas?.apply {
                // The x is the view centre, and textAlign CENTER centres the string on it; 26dp is
                // the baseline, which falls inside the 38dp bar.
                drawText(
                    msg,
                    this@RoundJavaCameraView.width.toFloat() / 2,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        26f,
                        resources.displayMetrics
                    ), textPaint
                )
            }
        }
        faceRect?.let {
            canvas?.apply {
                drawRect(it,paint)
            }
        }
    }


}
