/*
 * Extends OpenCV's JavaCameraView to overlay a message at the view centre, rotated by
 * msgTextRotate degrees. surfaceCreated clears the will-not-draw flag so onDraw runs for the
 * overlay. Changing msg posts an invalidate.
 */
package com.garvorix.max_library.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.SurfaceHolder

import org.opencv.android.JavaCameraView

class TextJavaCamerView(context: Context, attrs: AttributeSet) : JavaCameraView(context, attrs) {
    var msgTextRotate: Int = 0
    private val textPaint: Paint = Paint()
    private fun initPaint() {
        textPaint.color = Color.rgb(0xff, 0xf5, 0x02)
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, resources.displayMetrics)
        textPaint.textAlign = Paint.Align.CENTER
    }

    var msg: String = ""
        set(value) {
            if (field == value) {
                return
            }
            field = value
            postInvalidate()
        }

    //rotate文字方向
    fun setTextAngle(angle: Int) {
        // No redraw is posted here, so a new angle shows only on the next draw.
        msgTextRotate = angle
    }

    init {
        initPaint()
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        super.surfaceCreated(holder)
        // Without this flag the view skips onDraw and the text never appears.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (msg.isNotEmpty()) {
            canvas.save()
            canvas.translate(width / 2f, height / 2f)
            canvas.rotate(msgTextRotate.toFloat())
            canvas.drawText(msg, 0F, 0F, textPaint)
            canvas.restore()
        }
    }

    /**
     * Unlike the msg setter alone, this always posts an invalidate, even when the text is
     * unchanged.
     */
    fun setMsgHorizontal(msg:String){
        this.msg = msg
        postInvalidate()
    }
}
