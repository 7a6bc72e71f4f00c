/*
 * Draws an overlay that fills everything outside a centred circle with the configured colour,
 * leaving the circle see-through, and adds a hint bar with text and a one-shot outline of the
 * mouth on top. The fill colour and radius come from XML attributes in the constructor, and
 * onMeasure then clamps the radius to fit the smaller side. onDraw builds the ring path through
 * tangentCircleHorn, which uses Path.addArc on API 21 and up and four Bezier curves below that.
 * Setting msg or calling drawMouth schedules a redraw, and the mouth outline is cleared after it
 * is drawn once.
 */
package com.garvorix.max_library.livecheck.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.View.MeasureSpec.getSize
import androidx.annotation.RequiresApi
import com.garvorix.max_library.R
import com.garvorix.max_library.util.LogUtil
import kotlin.math.min

class RoundView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    val TAG = "RoundView"
    //圆形的半径，在构造函数中从属性读取
    var radius: Float = 0f
    /**
     * Copied into outSidePaint once by initPaint, so assigning it later does not change what is
     * drawn.
     */
    var colorFill: Int = 0

    //拿到控件的高度和宽度，此处在构造函数中无法获得，将会执行onMeasure方法，Measure的流程
    var mWidth = 0
    /**
     * Both come from the measure spec and are only used to clamp radius; drawing uses width and
     * height instead.
     */
    var mHeight = 0

    //声明一个笔，里面时图层的颜色和形状
    val paint = Paint()
    private val outSidePaint = Paint()

    private val textPaint = Paint()
    var msg = "" //提示信息
        //setter判断发现值有变化的时候，重绘
        set(value) {
            if (field == value) return
            field = value
            postInvalidate() //重绘
        }

    init {
        val obtainStyledAttributes: TypedArray? =
            context?.obtainStyledAttributes(attrs, R.styleable.RoundView)
        // White is used when the attribute is missing; radius defaults to 0, which onMeasure
        // replaces with half the smaller side.
        colorFill = obtainStyledAttributes?.getColor(R.styleable.RoundView_colorFill, Color.WHITE)!!
        radius = obtainStyledAttributes?.getFloat(R.styleable.RoundView_radius, 0f)!!
        // The TypedArray must be recycled after reading and must not be used afterwards.
        obtainStyledAttributes.recycle()
        LogUtil.d(TAG, "三个参数的 color=${colorFill} radius=${radius}")

        // Must run after colorFill is read, since outSidePaint takes its value here.
        initPaint()

    }

    private fun initPaint() {
        outSidePaint.color = colorFill
        outSidePaint.isAntiAlias = true
        outSidePaint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#CC575757")
        paint.style = Paint.Style.FILL

        //文字提示
        textPaint.color = Color.parseColor("#FEFEFE")
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, resources.displayMetrics) //设置默认字体大小
        textPaint.textAlign = Paint.Align.CENTER
    }

    /**
     * 测量控件宽高，并把半径限制在宽高中较小值的一半以内
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //拿到控件的宽高
        mWidth = getSize(widthMeasureSpec)
        mHeight = getSize(heightMeasureSpec)
        val minSize = min(mWidth, mHeight)
        // The clamped value replaces the attribute value for later measures; in a 300x500 view, a
        // radius of 0 or 200 becomes 150, while 100 stays 100.
        if (radius <= 0 || radius >= minSize / 2f) {
            //如果半径小于等于0或者不小于宽高中最小值的一半，半径就取该值的一半
            radius = minSize / 2f
        }

    }

    /**
     * 用于个性化绘制带View或者ViewGroup执行onDraw
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The ring is drawn before the hint bar, so the bar and its text show on top of the outer
        // fill. The canvas must be non-null here.
        tangentCircleHorn(canvas!!)
        //背景
        if (msg.isNotBlank()) {
            canvas?.apply {
                drawRect(
                    0f, 0f, this@RoundView.width.toFloat(), TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 38f, resources.displayMetrics
                    ), paint
                )
            }
            canvas?.apply {
                drawText(
                    msg, this@RoundView.width.toFloat() / 2, TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 26f, resources.displayMetrics
                    ), textPaint
                )
            }
        }

        //测试嘴巴绘制
        if (mouthPath != null) {
            val paint = Paint()
            paint.style = Paint.Style.STROKE
            paint.color = Color.RED
            // mouthPath is a mutable property, so it cannot be smart-cast and needs the assertion;
            // clearing it after drawing means the outline shows for one draw pass only.
            canvas.drawPath(mouthPath!!, paint)
            mouthPath = null
        }
    }

    //人脸嘴巴的路径Path
    var mouthPath: Path? = null

    /**
     * Takes four corners in view coordinates and builds a closed quadrilateral through them in the
     * given order, replacing any outline not yet drawn.
     */
    fun drawMouth(
        x: Float, y: Float, x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float
    ) {
        mouthPath = Path()
        mouthPath?.apply {
            moveTo(x, y)
            lineTo(x1, y1)
            lineTo(x2, y2)
            lineTo(x3, y3)
            lineTo(x, y)
            close()
        }
        LogUtil.d(
            "嘴的坐标为:",
            "${x}:\n${y}:\n$x1\n$y1\n$x2\n$y2\n$x3\n$y3"
        )


        postInvalidate() //重新执行onDraw
    }

    /**
     * 绘制圆形镂空
     * 5.0以上使用Path的内置函数，否则使用贝塞尔曲线
     */
    fun tangentCircleHorn(canvas: Canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawApiCircle(canvas)
        } else {
            drawBesselCircle(canvas)
        }
    }

    //贝赛尔曲线画图
    private fun drawBesselCircle(canvas: Canvas) {
        LogUtil.d(TAG, "使用贝塞尔绘制")
        //参数表
        val mData = FloatArray(8)//前两位是起始点的X Y坐标，第二个是结束点，一直到循环回到起点
        // 任意连续的4个元素4组数据，组成一个顶点和两个控制点
        // 如果需要闭合，则需要使结束的一组顶点数据和起始顶点重合
        val mCtrl = FloatArray(16)
        //贝塞尔常量，估算绘制圆形的
        val C = 0.5522848F //半径的倍数

        //x 坐标，角开始右端点 顺时针旋转
        mData[0] = (1f * width / 2 + radius)
        //y 坐标
        mData[1] = (1f * height / 2)
        //x坐标，角开始下端点
        mData[2] = (1f * width / 2)
        //y坐标
        mData[3] = (1f * height / 2 + radius)
        //x坐标，基础左端点
        mData[4] = (1f * width / 2 - radius)
        //y坐标
        mData[5] = (1f * height / 2)
        //x坐标，角开始上端点
        mData[6] = (1f * width / 2)
        //y坐标
        mData[7] = (1f * height / 2 - radius)

        //C是常量，用贝塞尔曲线近似圆时一般取0.5522848
        val mDifference = C * radius

        //控制点坐标计算：x + C * R * cosΘ，y + C * R * sinΘ
        mCtrl[0] = mData[0]//起始点，x不变
        // Each quarter arc has its two control points offset by C times radius along the tangents
        // at its end points. For radius 100 the offset is about 55.2, so the first arc runs from
        // the right point, via control points at y+55.2 and x+55.2, to the bottom point.
        mCtrl[1] = mData[1] + mDifference//y增加
        mCtrl[2] = mData[2] + mDifference//x点增加
        mCtrl[3] = mData[3]//y不变

        mCtrl[4] = (mData[2] - mDifference)//x减少
        mCtrl[5] = mData[3]//y不变
        mCtrl[6] = mData[4]//x不变
        mCtrl[7] = (mData[5] + mDifference)//y增加

        mCtrl[8] = mData[4]//x坐标不变
        mCtrl[9] = (mData[5] - mDifference)//y坐标减少
        mCtrl[10] = (mData[6] - mDifference)//x坐标减少
        mCtrl[11] = mData[7]//y坐标不变

        mCtrl[12] = (mData[6] + mDifference)//x坐标增加
        mCtrl[13] = mData[7]//y坐标不变
        mCtrl[14] = mData[0]//x坐标不变
        mCtrl[15] = (mData[1] - mDifference)//y坐标减少


        //构造
        val path = Path()
        // The four curves go right, bottom, left, top and back, which is clockwise on screen.
        path.moveTo(mData[0], mData[1])//第一个参数坐标
        path.cubicTo(
            mCtrl[0],
            mCtrl[1],
            mCtrl[2],
            mCtrl[3],
            mData[2],
            mData[3]
        )//两个控制点及目标点
        path.cubicTo(
            mCtrl[4],
            mCtrl[5],
            mCtrl[6],
            mCtrl[7],
            mData[4],
            mData[5]
        )
        path.cubicTo(
            mCtrl[8],
            mCtrl[9],
            mCtrl[10],
            mCtrl[11],
            mData[6],
            mData[7]
        )
        path.cubicTo(
            mCtrl[12],
            mCtrl[13],
            mCtrl[14],
            mCtrl[15],
            mData[0],
            mData[1]
        )//最后一个点，和第一个重合闭合


        //闭合的弧形和矩形合起来
        path.lineTo(width.toFloat(), 0f)
        // The outer rectangle is traced from the top-right corner anticlockwise on screen,
        // opposite to the circle. Under the path's default winding fill, the circle's inside sums
        // to zero and stays unpainted, while the area between the circle and the rectangle is
        // filled.
        path.lineTo(0f, 0f)
        path.lineTo(0f, height.toFloat())//添加一条直线
        path.lineTo(width.toFloat(), height.toFloat())//添加一条直线
        path.lineTo(width.toFloat(), 0f)//添加一条直线

        // Closing returns to the circle's start point on the right, so the joining segment is
        // traced out and back and adds no area.
        path.close()//弧形和直线路径闭合
        //圆形内部透明，外部填充colorFill颜色
        canvas.drawPath(path, outSidePaint)
    }

    //5.0之上使用Path的API绘制
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun drawApiCircle(canvas: Canvas) {
        LogUtil.d(TAG, "使用5.0的API绘制")
        val path = Path()
        // addArc begins its own contour at angle 0, the same right-hand point, and its positive
        // sweep runs clockwise on screen, matching the Bezier version.
        path.moveTo(1f * width / 2 + radius, (1f * height / 2).toFloat())
        path.addArc(
            (1f * width / 2 - radius),
            1f * height / 2 - radius,
            (1f * width / 2 + radius),
            1f * height / 2 + radius,
            0f,
            360f
        )

        //闭合的弧形和矩形合起来
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(0f, 0f)
        path.lineTo(0f, height.toFloat())//添加一条直线
        path.lineTo(width.toFloat(), height.toFloat())//添加一条直线
        path.lineTo(width.toFloat(), 0f)//添加一条直线
        path.close()//弧形和直线路径闭合

        //当5.0的时候，使用Path内置函数直接就可以画圆，不用自己写贝赛尔了
        //圆形内部透明，外部填充colorFill颜色
        canvas.drawPath(path, outSidePaint)
    }


}
