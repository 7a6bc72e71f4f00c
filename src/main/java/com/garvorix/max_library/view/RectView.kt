/*
 * A RelativeLayout that fills up to four rectangles, each drawn only when its field is non-null.
 * Each rectangle gets a digit label at its top-left corner in white bold text. Every block sets
 * the shared paint's colour before drawing, so the initial grey fill lasts only until the first
 * non-null block runs. The first block also draws a fixed square with its own label. onLayout and
 * onMeasure only delegate to the superclass.
 */
package com.garvorix.max_library.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.RelativeLayout

import com.garvorix.max_library.util.LogUtil

class RectView : RelativeLayout {
    val TAG = "RectView"

    val paint = Paint()
    val whitePaint = Paint()
    var radius = 0f
    private var left_top: RectF? = null
    private var right_top: Rect? = null
    private var left_buttom: Rect?=null
    private var right_buttom: Rect?=null

    init {
        // Converts 50 dp to pixels, so a density of 2.0 gives 100 px.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics)
        // The CC alpha byte is 204 of 255, so the fill is about 80% opaque.
        paint.color = Color.parseColor("#CC575757")
        paint.style = Paint.Style.FILL

        whitePaint.color = Color.parseColor("#ffffff")
        // The size is raw pixels, not scaled by density or font settings.
        whitePaint.textSize = 20f
        whitePaint.isFakeBoldText = true
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs, 0)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        //left_top
        left_top.let {
            // left_top is a RectF, so it goes straight to drawRect and its edges are already
            // floats. The other three fields are integer Rects and convert left and top for
            // drawText.
            if (it != null) {
                paint.color = Color.parseColor("#ff0000")
                canvas?.drawRect(it, paint)
                // drawText takes y as the baseline, so the digit sits just above the rectangle's
                // top edge.
                canvas?.drawText("1",it.left,it.top,whitePaint)
                // This fixed square spans (100,100) to (150,150) and is drawn in the same red
                // whenever left_top is non-null.
                canvas?.drawRect(android.graphics.Rect(100,100,150,150), paint)
                canvas?.drawText("1",100f,100f,whitePaint)

                LogUtil.i(TAG, "绘制左上角坐标$it")
            }
        }
        right_top.let {
            it?.let {
                // The paint colour set here persists after the block, so the last block that runs
                // decides the colour until the next reassignment.
                paint.color = Color.parseColor("#00ff00")
                canvas?.drawRect(it, paint)
                canvas?.drawText("2",it.left.toFloat(),it.top.toFloat(),whitePaint)
                LogUtil.i(TAG, "绘制左上角坐标$it")
            }
        }
        left_buttom.let {
            it?.let {
                paint.color = Color.parseColor("#0000ff")
                canvas?.drawRect(it, paint)
                canvas?.drawText("3",it.left.toFloat(),it.top.toFloat(),whitePaint)
                LogUtil.i(TAG, "绘制左上角坐标$it")
            }
        }

        right_buttom.let {
            it?.let {
                paint.color = Color.parseColor("#FFEB3B")
                canvas?.drawRect(it, paint)
                canvas?.drawText("4",it.left.toFloat(),it.top.toFloat(),whitePaint)
                LogUtil.i(TAG, "绘制左上角坐标$it")
            }
        }

    }
}
