/*
 * Plane geometry helpers: pointToLine gives the distance from (x0,y0) to the line through (x1,y1)
 * and (x2,y2) as twice the triangle's Heron area divided by the base length.
 */
package com.garvorix.max_library.util

class MathUtils {
    companion object {
        fun pointToLine(x1: Float, y1: Float, x2: Float, y2: Float, x0: Float, y0: Float): Float {
            val s = pointToLineArea(x1, y1, x2, y2, x0, y0)
            val a = lineSpace(x1, y1, x2, y2)
            // Example: line (0,0)-(4,0) and point (0,3) give a=4, b=3, c=5, p=6,
            // s=sqrt(6*2*3*1)=6, so the distance is 2*6/4=3. If both line points coincide, a and s
            // are 0 and the result is NaN.
            return 2 * s / a
        }

        /**
         * 点到直线的面积
         */
        fun pointToLineArea(
            x1: Float,
            y1: Float,
            x2: Float,
            y2: Float,
            x0: Float,
            y0: Float
        ): Float {
            val a = lineSpace(x1, y1, x2, y2)// 线段的长度
            val b = lineSpace(x1, y1, x0, y0)// (x1,y1)到点的距离
            val c = lineSpace(x2, y2, x0, y0)// (x2,y2)到点的距离
            val p = (a + b + c) / 2 // 半周长
            val s = Math.sqrt((p * (p - a) * (p - b) * (p - c)).toDouble()).toFloat() // 海伦公式求面积
            return s
        }

        /**
         * 线段的长度
         */
        fun lineSpace(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            val lineLength = Math.sqrt(
                (x1 - x2) * (x1 - x2) + (y1 - y2).toDouble() * (y1 - y2)
            )
            return lineLength.toFloat()
        }
    }
}
