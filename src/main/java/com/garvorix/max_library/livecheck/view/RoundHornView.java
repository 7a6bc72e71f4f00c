/*
 * Draws four corner brackets, each made of two filled bars, in grey, and paints any corner flagged
 * through setSelectCornerBox in green over the grey. onSizeChanged stores the view size and builds
 * the eight corner rectangles, onLayout builds the two paints, and onDraw saves the canvas in
 * mCanvas before drawAllRect paints every bar grey and then the flagged ones green. A change of
 * selection or size only schedules a redraw, and all painting happens inside onDraw.
 */
package com.garvorix.max_library.livecheck.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 四个角方框的view
 */

public class RoundHornView extends View {

    int hornMargin = 10;//牛角与view的边界距离
    int recWidth = 60;//牛角边长
    float recPop = 0.3f;//牛角环绕view 的长度与view总长度的比值
    int baseLine = 0;//与顶部或底部间隔

    /**
     * Like recWidth, this is in dp; dp2px converts it whenever the rectangles and paints are
     * built.
     */
    int lineWidth = 10;//线条粗细
    //牛角矩形
    private Rect leftTopRect1;
    private Rect leftTopRect2;
    private Rect rightTopRect1;
    private Rect rightTopRect2;
    private Rect leftBottomRect1;
    private Rect leftBottomRect2;
    private Rect rightBottomRect1;
    private Rect rightBottomRect2;


    private int parentW;
    private int parentH;
    private int defColor;
    private int selectColor;
    private Paint defaultPaint;
    private Paint selectPaint;
    /**
     * Canvas of the draw pass in progress, saved by onDraw so that drawDefaultLines and
     * drawAllRect can paint on it without taking a parameter.
     */
    private Canvas mCanvas;
    /**
     * Corner flags set through setSelectCornerBox; each corner that is true gets its two bars
     * painted again in the select colour.
     */
    private boolean leftTop;

    private boolean rightTop;
    private boolean leftBottom;
    private boolean rightBottom;


    public RoundHornView(Context context) {
        super(context);
    }

    public RoundHornView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundHornView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, so both paints are rebuilt each time; layout comes before
        // drawing, so the paints exist when onDraw uses them.
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init() {
        defColor = Color.parseColor("#666666");
        selectColor = Color.parseColor("#05AA5E");
        defaultPaint = new Paint();
        defaultPaint.setColor(defColor);
        defaultPaint.setStyle(Paint.Style.FILL);
        defaultPaint.setAntiAlias(true);
        defaultPaint.setStrokeWidth(dp2px(lineWidth));
        selectPaint = new Paint();
        selectPaint.setColor(selectColor);
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setAntiAlias(true);
        selectPaint.setStrokeWidth(dp2px(lineWidth));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept for initDefaultRect, which anchors the right and bottom bars to these sizes.
        parentW = w;
        parentH = h;
        //按当前尺寸初始化四个角的矩形
        initDefaultRect();


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        //正式画线
        drawAllRect();

    }


    /**
     * Each corner is two bars flush with the view edges: one recWidth dp long and lineWidth dp
     * thick, and one the other way round. At density 2, 60 dp is 120 px and 10 dp is 20 px, so the
     * top-left bars are (0,0,120,20) and (0,0,20,120).
     */
    private void initDefaultRect() {
        leftTopRect1 = new Rect(0, 0, dp2px(recWidth), dp2px(lineWidth));
        leftTopRect2 = new Rect(0, 0, dp2px(lineWidth), dp2px(recWidth));
        // Right-hand bars start one bar length in from the right edge so they end flush with it;
        // with a width of 1080 px and a 120 px bar, the left edge is 960.
        rightTopRect1 = new Rect(parentW - dp2px(recWidth), 0, parentW, dp2px(lineWidth));
        rightTopRect2 = new Rect(parentW - dp2px(lineWidth), 0, parentW, dp2px(recWidth));

        leftBottomRect1 = new Rect(0, parentH - dp2px(lineWidth), dp2px(recWidth), parentH);
        leftBottomRect2 = new Rect(0, parentH - dp2px(recWidth), dp2px(lineWidth), parentH);
        rightBottomRect1 = new Rect(parentW - dp2px(recWidth), parentH - dp2px(lineWidth), parentW, parentH);
        rightBottomRect2 = new Rect(parentW - dp2px(lineWidth), parentH - dp2px(recWidth), parentW, parentH);


        // Schedules a redraw so the rectangles built for the new size are painted.
        postInvalidate();

    }


    /**
     * Paints on the canvas saved by the current onDraw, so it belongs inside a draw pass that runs
     * after onSizeChanged has built the rectangles.
     */
    public void drawDefaultLines() {
        //四个角默认框
        mCanvas.drawRect(leftTopRect1, defaultPaint);
        mCanvas.drawRect(leftTopRect2, defaultPaint);
        mCanvas.drawRect(rightTopRect1, defaultPaint);
        mCanvas.drawRect(rightTopRect2, defaultPaint);
        mCanvas.drawRect(leftBottomRect1, defaultPaint);
        mCanvas.drawRect(leftBottomRect2, defaultPaint);
        mCanvas.drawRect(rightBottomRect1, defaultPaint);
        mCanvas.drawRect(rightBottomRect2, defaultPaint);
    }

    /**
     * The flags stay set until the next call; postInvalidate only queues a redraw, and drawAllRect
     * reads the flags during that redraw.
     */
    public void setSelectCornerBox(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.leftTop = leftTop;
        this.rightTop = rightTop;
        this.leftBottom = leftBottom;
        this.rightBottom = rightBottom;
        postInvalidate();
    }

    private void drawAllRect() {

        //普通组
        drawDefaultLines();

        // Uses the same rectangles as the grey pass, so the green fully covers the grey for a
        // selected corner.
        if (leftTop) {
            mCanvas.drawRect(leftTopRect1, selectPaint);
            mCanvas.drawRect(leftTopRect2, selectPaint);
        }
        if (rightTop) {
            mCanvas.drawRect(rightTopRect1, selectPaint);
            mCanvas.drawRect(rightTopRect2, selectPaint);
        }
        if (leftBottom) {
            mCanvas.drawRect(leftBottomRect1, selectPaint);
            mCanvas.drawRect(leftBottomRect2, selectPaint);
        }
        if (rightBottom) {
            mCanvas.drawRect(rightBottomRect1, selectPaint);
            mCanvas.drawRect(rightBottomRect2, selectPaint);
        }

    }

    /**
     * applyDimension multiplies by the screen density, and adding 0.5 before the int cast rounds
     * to the nearest pixel; at density 2.625, 10 dp gives 26.25 + 0.5 = 26.75, which becomes 26.
     */
    private int dp2px(int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics()) + 0.5);
    }


}
