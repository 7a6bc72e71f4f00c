// Stand-in for OpenCV's org.opencv.android.JavaCameraView, in the modified form this project calls
// (public mCamera and releaseCamera(), openFlash(boolean)): the Android module is not served on Maven
// Central and needs Android-only natives; written from this project's calls.
// The camera is android.hardware.Camera; its frames show a fixed, sharp test picture of its preview size.
package org.opencv.android;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class JavaCameraView extends CameraBridgeViewBase {

    public volatile Camera mCamera;
    private Mat mPicture;

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean connectCamera() {
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters params = mCamera.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(params);
        Camera.Size size = params.getPreviewSize();
        mFrameWidth = size.width;
        mFrameHeight = size.height;
        mPicture = testPicture(mFrameWidth, mFrameHeight);
        mCamera.startPreview();
        return true;
    }

    @Override
    protected void disconnectCamera() {
        releaseCamera();
    }

    @Override
    protected Mat nextFrame() {
        return mCamera == null ? null : mPicture.clone();
    }

    public synchronized void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Torch on or off. */
    public void openFlash(boolean open) {
        Camera camera = mCamera;
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(params);
    }

    /** Black grid, frame, blocks and text on white, landscape RGBA. */
    private static Mat testPicture(int w, int h) {
        Mat m = new Mat(h, w, CvType.CV_8UC4, new Scalar(255, 255, 255, 255));
        Scalar black = new Scalar(0, 0, 0, 255);
        for (int x = 0; x < w; x += Math.max(8, w / 16)) {
            Imgproc.line(m, new Point(x, 0), new Point(x, h), black, 1);
        }
        for (int y = 0; y < h; y += Math.max(8, h / 12)) {
            Imgproc.line(m, new Point(0, y), new Point(w, y), black, 1);
        }
        Imgproc.rectangle(m, new Point(w * 0.1, h * 0.1), new Point(w * 0.9, h * 0.9), black, 6);
        Imgproc.rectangle(m, new Point(w * 0.15, h * 0.2), new Point(w * 0.35, h * 0.45), black, -1);
        Imgproc.rectangle(m, new Point(w * 0.65, h * 0.2), new Point(w * 0.85, h * 0.45), black, -1);
        Imgproc.putText(m, "TEST 0123456789", new Point(w * 0.15, h * 0.7), Imgproc.FONT_HERSHEY_SIMPLEX, w / 400.0, black, 2);
        return m;
    }
}
