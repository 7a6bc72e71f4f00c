/*
 * A custom AppCompatImageView that paints a solid color over everything outside a centered circle,
 * plus an optional filled patch that rounds the top-left corner. The constructors read the fill
 * color and both radii from XML attributes and then build the fill paint. onMeasure limits the
 * circle radius to half the smaller side. onDraw paints the circle mask and then the corner patch.
 * The mask is one path that joins a clockwise circle to a counter-clockwise view rectangle, so the
 * default winding fill leaves the inside of the circle unpainted; Android 5.0 and later build the
 * circle with addArc, and older versions build it from four cubic Bézier segments.
 */
package com.garvorix.max_library.livecheck.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatImageView
import com.garvorix.max_library.R
import com.garvorix.max_library.util.LogUtil

/**
 * 在圆形区域之外填充颜色的视图，并可单独绘制左上角的圆角
 */
class RoundView2 : AppCompatImageView {

    val TAG = "RoundView2"

    /**
     * Circle radius in pixels. onMeasure turns a negative value into half the smaller measured
     * side and lowers any larger value to that half; zero stays zero, and tangentCircleHorn then
     * draws no mask.
     */
    var radius = 0f
    /**
     * Top-left corner radius in dp, converted to pixels in onDraw; the corner patch is drawn
     * whenever this is zero or more.
     */
    var radius_left_top = 0f

    /**
     * ARGB color for the area outside the circle and for the corner patch; initPaint copies it
     * into outSidePaint.
     */
    var colorFill = 0

    var outSidePaint = Paint()

    /**
     * Spec sizes saved by onMeasure; the drawing methods read width and height instead.
     */
    var mWidth = 0
    var mHeight = 0

    /**
     * Delegates to the two-argument constructor, so this path also reads the attributes and builds
     * the paint.
     */
    constructor(context: Context?) : this(context, null) {
        LogUtil.d(TAG, "一个参数的")

    }

    /**
     * The three-argument constructor runs first, so initPaint below sees the colorFill read from
     * XML.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0) {
        LogUtil.d(TAG, "两个参数的")
        // 定义画笔
        initPaint()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!, attrs, defStyle
    ) {
        val array = context?.obtainStyledAttributes(
            attrs, R.styleable.RoundView2
        )
        // Opaque white is used when colorFill is not set in XML.
        colorFill = array?.getColor(R.styleable.RoundView2_colorFill, Color.WHITE)!!
        // Read with getFloat, so the attribute is a plain number that the drawing code uses
        // directly as pixels.
        radius = array.getFloat(
            R.styleable.RoundView2_radius, 0f
        )
        //控制 左上角圆角是否显示
        radius_left_top = array.getFloat(
            R.styleable.RoundView2_radius_left_top, 0f
        )
        // Recycled only after all three reads, because the array must not be used once recycled.
        array.recycle()

        LogUtil.d(TAG, "三个参数的 color=$colorFill radius=$radius")
    }

    /**
     * Replaces outSidePaint with a new anti-aliased fill paint. A later change to colorFill does
     * not reach the paint unless this runs again.
     */
    fun initPaint() {

        outSidePaint = Paint()
        outSidePaint.color = colorFill
        outSidePaint.isAntiAlias = true
        outSidePaint.style = Paint.Style.FILL

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Example: a 200 x 100 spec gives minSize 100, so a radius of 60, or any negative radius,
        // becomes 50, while 30 stays 30.
        val minSize = Math.min(mWidth, mHeight).toFloat()
        // 半径不能超过宽高较小值的一半
        if (radius < 0 || radius >= minSize / 2) {
            radius = minSize / 2
        }
    }



    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) {
            throw NullPointerException()
        }
        // The mask is painted first, so the corner patch lands on top of it.
        tangentCircleHorn(canvas)

        //自己画左上角
        if (radius_left_top>=0){
            //rx是左上角的半径
            val rx =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius_left_top, resources.displayMetrics)
            LogUtil.d("啊啊啊啊","圆角的半径为:" + rx + " view 的宽度为"+width)

            val path = Path()

            path.moveTo(rx, rx)
            // addArc starts a new contour on the oval from 0 to rx, so the arc has radius rx/2 and
            // runs from (0, rx/2) to (rx/2, 0). The line to (0, 0) and close fill the gap between
            // that arc and the corner. Example: rx = 20 px fills the corner outside a 10 px
            // quarter circle.
            path.addArc(0.0f, 0.0f, rx, rx, 180.0f, 90.0f)
            path.lineTo(0.0f, 0.0f)
            path.close()
            canvas?.drawPath(path, outSidePaint)
        }

    }

    /**
     * Nothing is drawn while radius is zero; the API level picks how the circle is built.
     */
    fun tangentCircleHorn(canvas: Canvas) {
        if (radius > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawApiCircle(canvas)
            } else {
                drawBesselCircle(canvas)
            }
        }
    }

    /**
     * 使用系统API ,对应android5以上的版本
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private fun drawApiCircle(canvas: Canvas?) {
        LogUtil.d(TAG, "使用5.0的API绘制")
        val path = Path()
        path.moveTo( width.toFloat() / 2+radius    , height.toFloat() / 2)
//顺时针绘制弧
        path.addArc(width.toFloat() / 2-radius, height.toFloat() / 2-radius, width.toFloat() / 2+radius, height.toFloat() / 2+radius,0f,360f)
        // The arc ends at the circle's rightmost point. From there the path goes to the top-right
        // corner and around the view counter-clockwise. Against the clockwise circle this gives
        // winding number 0 inside the circle, which the default WINDING fill leaves empty.
        path.lineTo(width.toFloat() , 0f)
        path.lineTo(0f, 0f)
        path.lineTo(0f, height.toFloat())
        path.lineTo(width.toFloat() , height.toFloat())
        path.lineTo(width.toFloat()  , 0f)
        //闭合区间
        path.close()
        canvas?.drawPath(path, outSidePaint)
    }

    /**
     * 使用传统的贝塞尔算法 ,四阶贝塞尔航线
     * 对应5.0以下的系统
     */
    private fun drawBesselCircle(canvas: Canvas?) {
        LogUtil.d(TAG, "使用贝塞尔绘制")

        //差值
        var mDifference = 0f
        //常量
        val C = 0.5522848.toFloat()

        //mData存储四阶贝塞尔锚点信息(八个float  两两为一对 分别表示圆形每个顶点处的  X ,Y的分位值)
        val mData = FloatArray(8)
        //mCtrl存储四阶贝塞尔控制点信息(十六个float  两两为一对 每段曲线两个控制点 ,所以共4段  每段四个float)
        val mCtrl = FloatArray(16)

        //将圆点分成左右上下四个锚点
        mData[0] = width.toFloat() / 2 + radius
        // Anchors in clockwise screen order, with y growing downward: right, bottom, left, top.
        // Example: a 200 x 100 view with radius 50 gives (150,50), (100,100), (50,50) and (100,0).
        mData[1] = height.toFloat()/ 2
        mData[2] = width / 2.0f
        mData[3] = height / 2.0f +radius
        mData[4] = width.toFloat()/ 2 - radius
        mData[5] = height / 2.0f
        mData[6] = width / 2.0f
        mData[7] = height.toFloat()/ 2 - radius

        //将每四个锚点分成一对 分别生成两个控制点(总共组成八个控制点)
        mDifference = radius * C


        //生成第一段曲线的控制点
        mCtrl[0] = mData[0] //x1
        // In each segment, the first control point leaves the start anchor along its tangent and
        // the second enters the end anchor, both offset by mDifference. With radius 50,
        // mDifference is about 27.6, so segment one uses (150, 77.6) and (127.6, 100).
        mCtrl[1] = mData[1] + mDifference //y1
        mCtrl[2] = mData[2] + mDifference //x2
        mCtrl[3] = mData[3] //y2

        //生成第二段曲线的控制点
        mCtrl[4] = mData[2] - mDifference //x1
        mCtrl[5] = mData[3] //y1
        mCtrl[6] = mData[4] //x2
        mCtrl[7] = mData[5] + mDifference //y2

        //生成第三段曲线的控制点
        mCtrl[8] = mData[4] //x1
        mCtrl[9] = mData[5] - mDifference //y1
        mCtrl[10] = mData[6] - mDifference //x2
        mCtrl[11] = mData[7] //y2

        //生成第四段曲线的控制点
        mCtrl[12] = mData[6] + mDifference //x1
        mCtrl[13] = mData[7] //y1
        mCtrl[14] = mData[0] //x2
        mCtrl[15] = mData[1] - mDifference //y2

        val path = Path()

//改变起始位置
        path.moveTo(mData[0], mData[1])

//四阶贝塞尔曲线 从第一个顶点开始  顺着 四个顶点 绘制
//顺时针绘制
        path.cubicTo(mCtrl[0], mCtrl[1], mCtrl[2], mCtrl[3], mData[2], mData[3])
        path.cubicTo(mCtrl[4], mCtrl[5], mCtrl[6], mCtrl[7], mData[4], mData[5])
        path.cubicTo(mCtrl[8], mCtrl[9], mCtrl[10], mCtrl[11], mData[6], mData[7])
        path.cubicTo(mCtrl[12], mCtrl[13], mCtrl[14], mCtrl[15], mData[0], mData[1])

        // 外围矩形
         path.lineTo(getWidth().toFloat(), 0f)
        // This is the same counter-clockwise rectangle as in drawApiCircle. It starts from the
        // right anchor where the last curve ends, so the circle is left unfilled.
        path.lineTo(0f, 0f)
        path.lineTo(0f, getHeight().toFloat())
        path.lineTo(getWidth().toFloat(), getHeight().toFloat())
        path.lineTo(getWidth().toFloat(), 0f)
        path.close()
        canvas?.drawPath(path, outSidePaint)
    }
}
