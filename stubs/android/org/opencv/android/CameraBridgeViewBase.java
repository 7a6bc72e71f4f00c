// Stand-in for OpenCV's org.opencv.android.CameraBridgeViewBase: the Android module is not served on
// Maven Central and needs Android-only natives; written from this project's calls.
// Once enabled, with permission granted, it connects the camera, reports onCameraViewStarted and then,
// from a worker thread, hands the listener a fresh RGBA frame about every 30 ms and draws what the
// listener returns (when there is a surface to draw on).
package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends SurfaceView implements SurfaceHolder.Callback {

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        /** Returns the Mat to show in the view. */
        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    /**
     * Offers only rgba() here; OpenCV's frame interface also has gray().
     */
    public interface CvCameraViewFrame {
        Mat rgba();
    }

    protected CvCameraViewListener2 mListener;
    protected int mFrameWidth;
    protected int mFrameHeight;
    private boolean mEnabled;
    private boolean mPermissionGranted;
    private boolean mStarted;
    private volatile Thread mWorker;
    private Bitmap mCacheBitmap;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    public void setCameraPermissionGranted() {
        synchronized (this) {
            mPermissionGranted = true;
        }
        checkCurrentState();
    }

    public void enableView() {
        synchronized (this) {
            mEnabled = true;
        }
        checkCurrentState();
    }

    /** Stops the frames, releases the camera and reports onCameraViewStopped. */
    public void disableView() {
        Thread worker;
        synchronized (this) {
            mEnabled = false;
            if (!mStarted) {
                return;
            }
            mStarted = false;
            worker = mWorker;
            mWorker = null;
        }
        if (worker != null && worker != Thread.currentThread()) {
            try {
                worker.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        disconnectCamera();
        if (mListener != null) {
            mListener.onCameraViewStopped();
        }
    }

    private synchronized void checkCurrentState() {
        // Visibility is never checked here; OpenCV's view also requires the view to be VISIBLE
        // before it starts the camera.
        if (!mEnabled || !mPermissionGranted || mStarted || !connectCamera()) {
            return;
        }
        mStarted = true;
        if (mListener != null) {
            mListener.onCameraViewStarted(mFrameWidth, mFrameHeight);
        }
        mWorker = new Thread(this::deliverFrames, "CameraBridgeViewBase frames");
        mWorker.setDaemon(true);
        mWorker.start();
    }

    /** Opens the camera and sets mFrameWidth and mFrameHeight; false when it cannot be opened. */
    protected abstract boolean connectCamera();

    protected abstract void disconnectCamera();

    /** The camera's next RGBA frame, a new Mat each time; null once the camera is released. */
    protected abstract Mat nextFrame();

    private void deliverFrames() {
        while (mWorker == Thread.currentThread()) {
            // As on a device, the preview runs once the view has been laid out with a size.
            Mat rgba = getWidth() > 0 && getHeight() > 0 ? nextFrame() : new Mat();
            if (rgba == null) {
                return;
            }
            try {
                if (!rgba.empty()) {
                    deliverAndDrawFrame(new Frame(rgba));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void deliverAndDrawFrame(CvCameraViewFrame frame) {
        Mat modified = mListener != null ? mListener.onCameraFrame(frame) : frame.rgba();
        SurfaceHolder holder = getHolder();
        Surface surface = holder.getSurface();
        if (modified == null || modified.empty() || getWidth() == 0 || getHeight() == 0
                || surface == null || !surface.isValid()) {
            return;
        }
        if (mCacheBitmap == null || mCacheBitmap.getWidth() != modified.cols() || mCacheBitmap.getHeight() != modified.rows()) {
            mCacheBitmap = Bitmap.createBitmap(modified.cols(), modified.rows(), Bitmap.Config.ARGB_8888);
        }
        Utils.matToBitmap(modified, mCacheBitmap);
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            // Stretches the frame over the whole view; OpenCV's view draws it centred at its own
            // size unless a scale is set.
            canvas.drawBitmap(mCacheBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    // Frames wait for the view's size, not for the surface; drawing is skipped while there is none.
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private static class Frame implements CvCameraViewFrame {
        private final Mat mRgba;

        Frame(Mat rgba) {
            mRgba = rgba;
        }

        @Override
        public Mat rgba() {
            return mRgba;
        }
    }
}
