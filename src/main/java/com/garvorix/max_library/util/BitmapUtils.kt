/*
 * Picture helpers for the camera screens: a blur test, JPEG saving and base64 encoding, and
 * mapping between on-screen views and OpenCV Mats. getPreviewRect and getCenterPreviewRect turn
 * view geometry into pixel rectangles of the Mat, both kept inside it by inside.
 * doPerspectiveTransform warps a quadrilateral to a fixed size. saveFile needs
 * GarvoRixMax.application to be set.
 */
package com.garvorix.max_library.util

import android.graphics.Bitmap
import android.util.Base64
import android.view.View
import com.garvorix.max_library.base.GarvoRixMax
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfDouble
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Rect
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class BitmapUtils {

    /**
     * 判断图片是否模糊: the variance of the Laplacian of the grey picture is below 100, the usual
     * rule-of-thumb limit for 8-bit pictures (sharp edges give large second derivatives).
     */
    fun checkImagVague(bitmap: Bitmap): Boolean {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        // Grey is luma with integer weights of 299, 587 and 114 per 1000; pure red 255 gives 255 *
        // 299 / 1000 = 76.
        val grey = ByteArray(w * h) {
            val p = pixels[it]
            ((((p shr 16) and 0xff) * 299 + ((p shr 8) and 0xff) * 587 + (p and 0xff) * 114) / 1000).toByte()
        }
        // Values above 127 turn negative as Kotlin bytes, but CV_8UC1 reads them as unsigned, so
        // 0..255 comes through unchanged.
        val greyMat = Mat(h, w, CvType.CV_8UC1)
        greyMat.put(0, 0, grey)
        val laplacian = Mat()
        // A 64-bit float output keeps negative second derivatives that an 8-bit output would clip
        // to zero.
        Imgproc.Laplacian(greyMat, laplacian, CvType.CV_64F)
        val mean = MatOfDouble()
        val stdDev = MatOfDouble()
        Core.meanStdDev(laplacian, mean, stdDev)
        // The variance is the standard deviation squared: a deviation of 8 gives 64, which is
        // under 100 and counts as blurry, while 12 gives 144 and counts as sharp.
        val sd = stdDev.get(0, 0)[0]
        // Mats hold native memory, which only release frees.
        greyMat.release()
        laplacian.release()
        return sd * sd < 100
    }

    companion object {

        /**
         * Saves the bitmap as JPEG under fileName in the app's external cache dir and returns the
         * file's absolute path.
         */
        @JvmStatic
        fun saveFile(bitmap: Bitmap?, fileName: String): String {
            val file = File(GarvoRixMax.application!!.externalCacheDir, fileName)
            // A null bitmap still creates an empty file and returns its path.
            FileOutputStream(file).use { bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            return file.absolutePath
        }

        @JvmStatic
        fun bitmapToBase64(bitmap: Bitmap?): String {
            if (bitmap == null) return ""
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            // NO_WRAP leaves out line breaks, so the text travels as one unbroken form value.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        }

        /**
         * The frame view's on-screen area, relative to the camera view, mapped onto mat (the
         * camera picture turned upright), scaled per axis and kept inside mat.
         */
        @JvmStatic
        fun getCenterPreviewRect(cameraView: View, frameView: View, mat: Mat): Rect {
            val cameraLoc = IntArray(2)
            val frameLoc = IntArray(2)
            cameraView.getLocationOnScreen(cameraLoc)
            frameView.getLocationOnScreen(frameLoc)
            // Each axis is scaled on its own: a 1080-wide mat under a 540-wide view gives sx 2, so
            // a frame 50 px right of the camera view maps to x 100.
            val sx = mat.width().toDouble() / cameraView.width
            val sy = mat.height().toDouble() / cameraView.height
            return inside(
                (frameLoc[0] - cameraLoc[0]) * sx, (frameLoc[1] - cameraLoc[1]) * sy,
                frameView.width * sx, frameView.height * sy, mat
            )
        }

        /**
         * The part of mat the camera view shows: the largest centred area with the view's aspect
         * ratio.
         */
        @JvmStatic
        fun getPreviewRect(cameraView: View, mat: Mat): Rect {
            val viewRatio = cameraView.width.toDouble() / cameraView.height
            var w = mat.width().toDouble()
            var h = mat.height().toDouble()
            // The wider side is cut to match the view. Example: a 1920x1080 mat under a 1080x1920
            // view (ratio 0.5625) keeps 607x1080, starting at x 656.
            if (w / h > viewRatio) w = h * viewRatio else h = w / viewRatio
            return inside((mat.width() - w) / 2, (mat.height() - h) / 2, w, h, mat)
        }

        /**
         * Straightens the quadrilateral points (top-left, top-right, bottom-right, bottom-left)
         * of mat into a picture of size.
         */
        @JvmStatic
        fun doPerspectiveTransform(points: List<Point>, mat: Mat, size: Size): Mat {
            // The points must come in the stated order, because they pair one-to-one with the dst
            // corners; any other order mirrors or twists the result. getPerspectiveTransform needs
            // exactly four.
            val src = MatOfPoint2f(*points.toTypedArray())
            val dst = MatOfPoint2f(
                Point(0.0, 0.0), Point(size.width, 0.0),
                Point(size.width, size.height), Point(0.0, size.height)
            )
            val transform = Imgproc.getPerspectiveTransform(src, dst)
            val result = Mat()
            Imgproc.warpPerspective(mat, result, transform, size)
            return result
        }

        private fun inside(x: Double, y: Double, w: Double, h: Double, mat: Mat): Rect {
            // The origin is clamped into the mat and the size to at least 1 and at most what is
            // left. Example: width 100, x 90, w 30 gives left 90 and width 10; a negative x moves
            // left to 0 without shrinking w.
            val left = x.toInt().coerceIn(0, mat.width() - 1)
            val top = y.toInt().coerceIn(0, mat.height() - 1)
            return Rect(
                left, top,
                w.toInt().coerceIn(1, mat.width() - left),
                h.toInt().coerceIn(1, mat.height() - top)
            )
        }
    }
}
