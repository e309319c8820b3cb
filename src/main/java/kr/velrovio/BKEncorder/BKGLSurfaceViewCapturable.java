package kr.velrovio.BKEncorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kr.velrovio.BKEncorder.gles.EglCore;

/**
 * A GLSurfaceView (OpenGL ES 2) whose frames can be captured as a Bitmap (setCapture) and recorded
 * to an MP4 file through BKMediaRecorder (startRecord ... stopRecord). The subclass draws the frame
 * and calls readCapture() and writeRecordFrame() from its onDrawFrame.
 */
public class BKGLSurfaceViewCapturable extends GLSurfaceView {
    static final String TAG = "BKGLSurfaceViewCapture";

    public interface OnCaptureListener {
        void onComplete(Bitmap bmp);
        void onError(int errorCode);
    }

    /** No frame to capture (nothing shown yet) or the pixels could not be read. */
    public static final int CAPTURE_ERROR_NOFRAME = -1;

    OnCaptureListener mCaptureListener = null;

    /** EGL context of the GL thread shared with the encoder's input surface. */
    protected EglCore mEglCore = null;

    final Object mRecordLock = new Object();
    BKMediaRecorder mRecorder = null;
    String mStrLastEncodeFilename = null;
    protected boolean bRecordWithZoom = true;
    protected int mRecordWidth = 0, mRecordHeight = 0;

    public BKGLSurfaceViewCapturable(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    /** True once the GL surface exists and frames are drawn; the subclass tells. */
    protected boolean isSurfaceReady() {
        return false;
    }

    /** The current frame drawn on the Java side, used while there is no GL surface. */
    protected Bitmap getCaptureBitmap() {
        return null;
    }

    /**
     * The listener gets the next drawn frame. Without a GL surface it is answered at once with
     * getCaptureBitmap().
     */
    public void setCapture(OnCaptureListener listener) {
        if (!isSurfaceReady()) {
            Bitmap bmp = getCaptureBitmap();
            if (bmp != null)
                listener.onComplete(bmp);
            else
                listener.onError(CAPTURE_ERROR_NOFRAME);
            return;
        }
        mCaptureListener = listener;
        requestRender();
    }

    /** GL thread, after the frame is drawn: hands a pending capture the screen's pixels. */
    protected void readCapture(int nWidth, int nHeight) {
        OnCaptureListener listener = mCaptureListener;
        if (listener == null)
            return;
        mCaptureListener = null;

        ByteBuffer buf = ByteBuffer.allocateDirect(nWidth * nHeight * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, nWidth, nHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        int err = GLES20.glGetError();
        if (err != GLES20.GL_NO_ERROR || nWidth < 1 || nHeight < 1) {
            listener.onError(err != GLES20.GL_NO_ERROR ? err : CAPTURE_ERROR_NOFRAME);
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);
        // GL rows run bottom-up
        Matrix mat = new Matrix();
        mat.preScale(1.f, -1.f);
        listener.onComplete(Bitmap.createBitmap(bmp, 0, 0, nWidth, nHeight, mat, false));
    }

    /** GL thread: the encoder's context, sharing the GL thread's current one. */
    protected void initEncoderContext() {
        if (mEglCore == null)
            mEglCore = new EglCore(EGL14.eglGetCurrentContext());
    }

    protected void releaseEncoderContext() {
        if (mEglCore != null)
            mEglCore.release();
        mEglCore = null;
    }

    /**
     * Records the drawn frames (and the microphone) into strFilename at nWidth x nHeight.
     * bWithZoom: the recording shows the zoom and offsets of the screen, otherwise the whole
     * picture. Frames reach the encoder through the GL thread's EGL context; without one (no GL
     * on the host) the recorder keeps only its output file.
     */
    public void startRecord(String strFilename, int nWidth, int nHeight, boolean bWithZoom) {
        synchronized (mRecordLock) {
            if (mRecorder != null)
                return;
            BKMediaRecorder recorder = new BKMediaRecorder();
            try {
                recorder.init(strFilename);
            } catch (IOException e) {
                Log.e(TAG, "startRecord failed: " + e);
                return;
            }
            mStrLastEncodeFilename = strFilename;
            bRecordWithZoom = bWithZoom;
            mRecordWidth = nWidth;
            mRecordHeight = nHeight;
            if (mEglCore != null) {
                recorder.addVideo(mEglCore, nWidth, nHeight);
                recorder.addAudio();
            }
            recorder.startRecord();
            mRecorder = recorder;
        }
    }

    public boolean isRecord() {
        return mRecorder != null;
    }

    public void pauseRecord(boolean bPause) {
        BKMediaRecorder recorder = mRecorder;
        if (recorder != null)
            recorder.setPause(bPause);
    }

    public boolean isPauseRecord() {
        BKMediaRecorder recorder = mRecorder;
        return recorder != null && recorder.isPaused();
    }

    /**
     * Asks the encoders to finish; they close the file on their threads. A recorder that got no
     * encoder releases its muxer here.
     */
    public void stopRecord() {
        synchronized (mRecordLock) {
            BKMediaRecorder recorder = mRecorder;
            if (recorder == null)
                return;
            mRecorder = null;
            // a paused encoder does not drain, so it would never reach the end of stream
            recorder.setPause(false);
            recorder.stopRecord();
            if (recorder.mEncoderCount == 0 && recorder.mMuxer != null)
                recorder.mMuxer.release();
        }
    }

    /** The file of the last recording started, or null. */
    public String getLastEncodeFilename() {
        return mStrLastEncodeFilename;
    }

    /** GL thread: draws the frame once more into the encoder's surface while recording. */
    protected void writeRecordFrame(Runnable drawer) {
        synchronized (mRecordLock) {
            BKMediaRecorder recorder = mRecorder;
            if (recorder == null || recorder.isPaused() || recorder.mVideoWriter == null)
                return;
            recorder.mVideoWriter.drawFrame(recorder.mInputWindowSurface, recorder.mVideoWidth, recorder.mVideoHeight, drawer);
        }
    }
}
