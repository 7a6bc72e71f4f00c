/*
 * Draws a red stroked quadrilateral from eight coordinates scaled by the view's width and height.
 * It also draws an optional yellow message centred in the view and rotated 90 degrees.
 * setRectPoints and the msg setter store new state and post an invalidate so onDraw repaints from
 * it.
 */
package com.garvorix.max_library.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.garvorix.max_library.util.LogUtil

class Rect3 : View {
    lateinit var points:  FloatArray
    lateinit var rect: Rect
    lateinit var mPaint: Paint

    private val textPaint: Paint = Paint()
    private fun initPaint() {
        textPaint.color = Color.rgb(0xff, 0xf5, 0x02)
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, resources.displayMetrics)
        textPaint.textAlign = Paint.Align.CENTER
    }

    var msg: String = ""
        set(value) {
            // Assigning the current text again returns early and skips the redraw.
            if (field == value){
                return
            }
            field = value
            postInvalidate()
        }

    /**
     * The array is stored by reference, not copied. Each value is multiplied by the view size, so
     * 0.5 on a 400 px wide view gives x = 200.
     */
    fun setRectPoints(points: FloatArray) {
        this.points = points
        postInvalidate()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs, 0) {
        initPaint()
        points = FloatArray(8)
        rect = Rect()
        mPaint = Paint()
        mPaint.color = Color.RED
        mPaint.strokeWidth = 5f
        mPaint.style = Paint.Style.STROKE
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val path = Path()
        // Arrays shorter than eight skip the outline, and only the first eight values are used.
        if (points.size >= 8) {
            path.moveTo(points[0] * width, points[1] * height)
            path.lineTo(points[0] * width, points[1] * height)
            path.lineTo(points[2] * width, points[3] * height)
            // The path visits pair index 3 (values 6 and 7) before pair index 2 (values 4 and 5).
            // close() then joins the last point back to the first.
            path.lineTo(points[6] * width, points[7] * height)
            path.lineTo(points[4] * width, points[5] * height)
            path.close()
            canvas?.drawPath(path, mPaint)
        }

        if (msg.isNotEmpty()) {
            canvas?.save()
            // Moving the origin to the centre makes the rotation and the centre-aligned text pivot
            // on the view's middle. The text baseline sits on that centre point.
            canvas?.translate(width/2f,height/2f)
            canvas?.rotate(90F)
            canvas?.drawText(msg, 0F, 0F, textPaint)
            canvas?.restore()
            LogUtil.d("Rect3","绘制完成")
        }
    }
}
