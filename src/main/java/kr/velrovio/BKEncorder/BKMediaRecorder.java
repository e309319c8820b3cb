/*
 * Coordinates one MPEG-4 MediaMuxer shared by a video encoder and an optional audio encoder. init
 * creates the muxer, addVideo and then addAudio build the encoders and count them in
 * mEncoderCount, and startRecord starts their capture. Each encoder calls onStartRecord once its
 * output track is added, and the muxer starts only when all counted encoders have reported;
 * encoders that reported earlier wait on this object until notifyAll. Each encoder's release calls
 * onStopRecord, and the muxer is stopped after the count falls back to zero.
 */
package kr.velrovio.BKEncorder;

import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;

import kr.velrovio.BKEncorder.gles.EglCore;
import kr.velrovio.BKEncorder.gles.WindowSurface;

public class BKMediaRecorder {
    static final String TAG = "BKMediaRecorder";

    /** Encoding을 위한 MediaMuxer 오브젝트 */
    public MediaMuxer mMuxer = null;

    /** Encoder에 전달할 Surface */
    public WindowSurface mInputWindowSurface = null;

    public BKVideoEncoder mVideoEncoder = null;
    public BKAudioEncoder mAudioEncoder = null;

    public BKVideoTextureWriter mVideoWriter = null;

    EglCore mEglCore = null;

    boolean bStartTry = false;
    boolean bStarted = false;

    int mEncoderCount = 0;
    int mStatredCount = 0;

    public int mVideoWidth = 0;
    public int mVideoHeight = 0;

    boolean bPausedMuxing = false;
    public boolean isPaused() { return bPausedMuxing; }
    /**
     * Resuming sets bReleasePause on each encoder so its next getPTSUs recomputes mTimeOffset,
     * continuing timestamps one 30fps frame after the last written sample instead of jumping
     * across the paused time.
     */
    public void setPause(boolean bPause) {
        bPausedMuxing = bPause;
        if ( mVideoEncoder != null )
            mVideoEncoder.bReleasePause = !bPause;
        if ( mAudioEncoder != null )
            mAudioEncoder.bReleasePause = !bPause;
    }

    /**
     * Must run before addVideo, which does nothing while mMuxer is null.
     */
    public void init( String strFilePath ) throws IOException
    {
        mMuxer = new MediaMuxer( strFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4 );
    }

    public void addVideo( EglCore eglcore, int width, int height )
    {
        if ( mMuxer == null )
            return;

        mEglCore = eglcore;
        mVideoEncoder = new BKVideoEncoder(this, width, height );
        // A failed codec setup leaves mEncoder null; video is then dropped without being counted,
        // so addAudio and startRecord also return early.
        if ( mVideoEncoder.mEncoder == null )
        {
            mVideoEncoder = null;
            return;
        }

        mInputWindowSurface = new WindowSurface( mEglCore, mVideoEncoder.getInputSurface(), true );
        mVideoWriter = new BKVideoTextureWriter( mVideoEncoder );
        // mEncoderCount is how many onStartRecord calls must arrive before the muxer starts.
        mEncoderCount++;    // increase videoEncoder count

        mVideoWidth = width;
        mVideoHeight = height;
    }

    public void addAudio()
    {
        // Audio is added only alongside a working video encoder.
        if ( mVideoEncoder == null || mVideoEncoder.mEncoder == null )
            return;

        try {
            mAudioEncoder = new BKAudioEncoder(this);
            mEncoderCount++;
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    public void startRecord()
    {
        if ( mVideoEncoder == null || mVideoEncoder.mEncoder == null )
            return;

        bStartTry = true;

        mInputWindowSurface.setFPSLimit( 30 );

        if ( mAudioEncoder != null)
            mAudioEncoder.startRecord();

        if ( mVideoEncoder != null )
            mVideoEncoder.startRecord();
    }

    /**
     * Only requests stops and drops references; each encoder thread then drains to end of stream
     * and releases, which calls onStopRecord.
     */
    public void stopRecord()
    {
        if ( mAudioEncoder != null )
            mAudioEncoder.stopRecord();
        mAudioEncoder = null;

        if ( mVideoEncoder != null )
            mVideoEncoder.stopRecord();
        mVideoEncoder = null;

        if ( mVideoWriter != null )
            mVideoWriter.stopRecording();
        mVideoWriter = null;

        if ( mInputWindowSurface != null ) {
            mInputWindowSurface.setFPSLimit( 0 );
            mInputWindowSurface.release();
        }
        mInputWindowSurface = null;

        bStarted = false;
    }

    public boolean isRecorderStated() {
        return bStarted;
    }

    /**
     * With video and audio, mEncoderCount is 2: the first caller gets false and waits until
     * isRecorderStated turns true, the second starts the muxer, wakes it and gets true.
     */
    public synchronized boolean onStartRecord()
    {
        mStatredCount++;
        Log.d(TAG, "onStartRecord");

        if ( mEncoderCount > 0
          && mStatredCount == mEncoderCount )
        {
            Log.d(TAG, "onStartRecord start()");
            mMuxer.start();
            bStarted = true;
            notifyAll();    // nortify to wait field
            Log.d(TAG, "onStartRecord start() finished");
        }

        return bStarted;
    }

    /**
     * The muxer is stopped and released when the count falls to zero or below. An
     * IllegalStateException from stop or release is ignored; release runs even when stop throws.
     */
    public synchronized void onStopRecord() {
        Log.d(TAG, "onStopRecord");
        // With two encoders the muxer is stopped only by the second encoder's call.
        mStatredCount--;

        if ( mEncoderCount > 0
          && mStatredCount <= 0 ) {
            try {
                Log.d( TAG, "onStopRecord  mMuxer.stop()" );
                mMuxer.stop();
            } catch (IllegalStateException e) {
            }
            try {
                Log.d( TAG, "onStopRecord  mMuxer.release()" );
                mMuxer.release();
                Log.d( TAG, "onStopRecord  mMuxer.release() finished" );
            } catch (IllegalStateException e) {
            }

            bStarted = false;
        }
    }
}
